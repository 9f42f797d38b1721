// Stand-in for Minecraft (not the real class): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_12392_ = new SoundEvent(new ResourceLocation("minecraft", "block.slime_block.place"));
}
