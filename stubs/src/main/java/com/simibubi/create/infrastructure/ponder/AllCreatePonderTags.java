// Stand-in for Create (not the real class): Create's ponder tags, by id.
package com.simibubi.create.infrastructure.ponder;

import net.minecraft.resources.ResourceLocation;

public class AllCreatePonderTags {
    public static final ResourceLocation LOGISTICS = new ResourceLocation("create", "logistics");
}
