// Stand-in for Create (not the real class): the partial models of the belt.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public class AllPartialModels {
    public static final PartialModel BELT_PULLEY = block("belt_pulley");
    public static final PartialModel BELT_START = block("belt/start");
    public static final PartialModel BELT_MIDDLE = block("belt/middle");
    public static final PartialModel BELT_END = block("belt/end");

    private static PartialModel block(String path) {
        return PartialModel.of(new ResourceLocation("create", "block/" + path));
    }
}
