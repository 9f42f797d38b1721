// Stand-in for Minecraft (not the real class): packed light lookup for a position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        // Any getter that is not a Level gives full light here, while Minecraft reads its sky and
        // block light.
        return level instanceof Level world ? world.getLightColor(pos) : 0xF000F0;
    }

    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return getLightColor(level, pos);
    }
}
