// Stand-in for Create (not the real class): lookups along a belt chain, by offset from its controller.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BeltHelper {
    public static BeltBlockEntity getSegmentBE(Level level, BlockPos pos) {
        if (!level.m_46749_(pos))
            return null;
        return level.m_7702_(pos) instanceof BeltBlockEntity be ? be : null;
    }

    /** Whether the item stands upright on a belt; no item of this stand-in is marked so. */
    public static boolean isItemUpright(ItemStack stack) {
        return false;
    }

    /** The block offset segments along the chain from the controller (offset 0). */
    public static BlockPos getPositionForOffset(BeltBlockEntity controller, int offset) {
        BlockState state = controller.m_58900_();
        Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        BlockPos pos = controller.m_58899_();
        return pos.m_5484_(facing, offset).m_6630_(offset * verticality(slope));
    }

    /** The point offset along the chain: .5 is the controller's centre, one unit per segment. */
    public static Vec3 getVectorForOffset(BeltBlockEntity controller, float offset) {
        BlockState state = controller.m_58900_();
        Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        Vec3 centre = Vec3.m_82512_(controller.m_58899_());
        // The rise runs straight through and vertical belts step along their facing; Create's
        // keeps height level before .5 and past beltLength - .5, with no horizontal step for
        // vertical belts.
        double along = offset - .5;
        return centre.m_82520_(facing.m_122429_() * along, verticality(slope) * along, facing.m_122431_() * along);
    }

    private static int verticality(BeltSlope slope) {
        return slope == BeltSlope.UPWARD ? 1 : slope == BeltSlope.DOWNWARD ? -1 : 0;
    }
}
