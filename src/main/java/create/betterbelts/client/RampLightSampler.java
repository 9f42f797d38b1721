/*
 * Reads the light level for a world point, looking one block higher when the point falls in a
 * loaded ramp block.
 */
package create.betterbelts.client;

import create.betterbelts.geometry.RampProperties;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RampLightSampler {

    private RampLightSampler() {}

    public static BlockPos position(Level level, Vec3 point) {
        BlockPos pos = BlockPos.m_274446_(point);
        if (level.m_46749_(pos) && RampProperties.isRamp(level.m_8055_(pos))) {
            pos = pos.m_7494_();
        }
        return pos;
    }

    /**
     * A position that is not loaded returns the fallback instead of a light value read from the
     * level.
     */
    public static int sample(Level level, Vec3 point, int fallback) {
        BlockPos pos = position(level, point);
        return level.m_46749_(pos) ? LevelRenderer.m_109541_(level, pos) : fallback;
    }
}
