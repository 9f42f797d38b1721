package create.betterbelts.client;

import create.betterbelts.BetterBelts;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/**
 * Partial model handles for the slime coating on belts.
 */
public final class BetterBeltsPartialModels {

    /**
     * For example, "start_bottom" resolves to betterbelts:block/slime_start_bottom.
     */
    private static PartialModel model(String name) {
        return PartialModel.of(new ResourceLocation(BetterBelts.MOD_ID, "block/slime_" + name));
    }

    /**
     * These are built when the class first loads, which the empty init() triggers from
     * BetterBeltsClient.
     */
    public static final PartialModel START = model("start");
    public static final PartialModel START_BOTTOM = model("start_bottom");
    public static final PartialModel MIDDLE = model("middle");
    public static final PartialModel MIDDLE_BOTTOM = model("middle_bottom");
    public static final PartialModel END = model("end");
    public static final PartialModel END_BOTTOM = model("end_bottom");

    public static void init() {
        // Intentionally empty: calling it loads the class and creates the handles.
    }
}
