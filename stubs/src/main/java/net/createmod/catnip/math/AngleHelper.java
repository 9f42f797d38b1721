// Stand-in for Catnip (not the real class): angle helpers.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    private AngleHelper() {}

    /** Degrees about +Y that turn south (+Z) to the given horizontal facing; 0 for up and down. */
    public static float horizontalAngle(Direction facing) {
        float angle = (float) Math.toDegrees(Math.atan2(facing.m_122429_(), facing.m_122431_()));
        return (angle + 360) % 360;
    }
}
