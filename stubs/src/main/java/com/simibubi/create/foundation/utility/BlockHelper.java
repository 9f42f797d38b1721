// Stand-in for Create (not the real class): block helpers.
package com.simibubi.create.foundation.utility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockHelper {
    /** Whether a box of the block's collision shape covers its whole face on that side. */
    public static boolean hasBlockSolidSide(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        int axis = side.m_122434_().ordinal();
        // Only a single box that covers the whole face counts here; Create tests the face of the
        // full collision shape, and it also rejects leaves.
        for (AABB box : state.m_60742_(level, pos, CollisionContext.m_82749_()).toAabbs()) {
            double[] min = {box.minX, box.f_82289_, box.minZ}, max = {box.maxX, box.f_82292_, box.maxZ};
            boolean covers = side.m_122421_() == Direction.AxisDirection.POSITIVE ? max[axis] >= 1 : min[axis] <= 0;
            for (int i = 0; i < 3; i++)
                covers &= i == axis || min[i] <= 0 && max[i] >= 1;
            if (covers)
                return true;
        }
        return false;
    }
}
