// Stand-in for Catnip (not the real class): render time as the level's game time plus the partial tick.
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;

public final class AnimationTickHolder {
    /** The partial tick of the frame being drawn. */
    public static float partialTicks;

    private AnimationTickHolder() {}

    public static float getRenderTime(Level level) {
        // Catnip counts its own client ticks here, not game time.
        return (level == null ? 0 : level.m_46467_()) + partialTicks;
    }
}
