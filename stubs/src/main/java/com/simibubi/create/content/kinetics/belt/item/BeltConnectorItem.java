// Stand-in for Create (not the real class): the belt connector; click two shafts to build a belt between them.
package com.simibubi.create.content.kinetics.belt.item;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.infrastructure.config.AllConfigs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BeltConnectorItem extends Item {
    /** First click stores the shaft in FirstPulley; the second builds the belt. Sneaking forgets the first. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        if (player != null && player.m_6144_()) {
            clearFirstPulley(stack);
            return InteractionResult.SUCCESS;
        }
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!ShaftBlock.isShaft(level.m_8055_(pos)))
            return InteractionResult.FAIL;
        if (level.f_46443_)
            return InteractionResult.SUCCESS;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("FirstPulley", 10)) {
            stack.getOrCreateTag().m_128365_("FirstPulley", NbtUtils.writeBlockPos(pos));
            return InteractionResult.SUCCESS;
        }
        BlockPos first = NbtUtils.m_129239_(tag.m_128469_("FirstPulley"));
        if (!first.m_123314_(pos, AllConfigs.server().kinetics.maxBeltLength.get())) {
            clearFirstPulley(stack);
            return InteractionResult.FAIL;
        }
        if (!connect(level, first, pos))
            return InteractionResult.FAIL;
        if (player == null || !player.m_7500_())
            stack.m_41774_(1);
        clearFirstPulley(stack);
        return InteractionResult.SUCCESS;
    }

    private static void clearFirstPulley(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return;
        tag.m_128473_("FirstPulley");
        if (tag.m_128456_())
            stack.m_41751_(null);
    }

    /**
     * Builds a flat, 45-degree, vertical or sideways belt from first to last, if both are shafts
     * on the axis across the belt that do not turn against each other and the cells between are free.
     */
    private static boolean connect(Level level, BlockPos first, BlockPos last) {
        BlockState a = level.m_8055_(first), b = level.m_8055_(last);
        if (first.equals(last) || !ShaftBlock.isShaft(a) || !ShaftBlock.isShaft(b))
            return false;
        Direction.Axis axis = a.m_61143_(ShaftBlock.AXIS);
        if (b.m_61143_(ShaftBlock.AXIS) != axis)
            return false;
        if (level.m_7702_(first) instanceof KineticBlockEntity ka && level.m_7702_(last) instanceof KineticBlockEntity kb
                && ka.getSpeed() != 0 && kb.getSpeed() != 0 && Math.signum(ka.getSpeed()) != Math.signum(kb.getSpeed()))
            return false;

        int dx = last.m_123341_() - first.m_123341_(), dy = last.m_123342_() - first.m_123342_(),
                dz = last.m_123343_() - first.m_123343_();
        BeltSlope slope;
        Direction facing;
        int segments, rise = 0;
        if (dx == 0 && dz == 0) {
            // Vertical: facing lies across the shaft axis, positive when the belt runs up.
            if (axis == Direction.Axis.Y)
                return false;
            slope = BeltSlope.VERTICAL;
            facing = axis == Direction.Axis.X ? (dy > 0 ? Direction.SOUTH : Direction.NORTH)
                    : (dy > 0 ? Direction.EAST : Direction.WEST);
            segments = Math.abs(dy);
        } else {
            if (dx != 0 && dz != 0)
                return false;
            facing = dx > 0 ? Direction.EAST : dx < 0 ? Direction.WEST : dz > 0 ? Direction.SOUTH : Direction.NORTH;
            segments = Math.abs(dx + dz);
            if (dy == 0 && axis == Direction.Axis.Y)
                slope = BeltSlope.SIDEWAYS;
            else if (axis != facing.m_122427_().m_122434_())
                return false;
            else if (dy == 0)
                slope = BeltSlope.HORIZONTAL;
            else if (Math.abs(dy) == segments) {
                slope = dy > 0 ? BeltSlope.UPWARD : BeltSlope.DOWNWARD;
                rise = dy > 0 ? 1 : -1;
            } else
                return false;
        }

        BlockPos[] positions = new BlockPos[segments + 1];
        for (int i = 0; i <= segments; i++) {
            positions[i] = slope == BeltSlope.VERTICAL ? first.m_6630_(dy > 0 ? i : -i)
                    : first.m_5484_(facing, i).m_6630_(i * rise);
            if (i > 0 && i < segments && (!level.m_8055_(positions[i]).m_247087_() || level.m_7702_(positions[i]) != null))
                return false;
        }
        BlockState template = AllBlocks.BELT.getDefaultState().m_61124_(BeltBlock.SLOPE, slope)
                .m_61124_(BeltBlock.HORIZONTAL_FACING, facing);
        for (int i = 0; i <= segments; i++)
            KineticBlockEntity.switchToBlockState(level, positions[i], template.m_61124_(BeltBlock.PART,
                    i == 0 ? BeltPart.START : i == segments ? BeltPart.END : BeltPart.MIDDLE));
        BeltBlock.initBelt(level, first);
        return true;
    }
}
