// Stand-in for Create (not the real class): the belt block; segments of a chain between two shafts.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.BeltTunnelInteractionHandler;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BeltBlock extends Block implements EntityBlock {
    public static final EnumProperty<BeltSlope> SLOPE = EnumProperty.m_61587_("slope", BeltSlope.class);
    public static final EnumProperty<BeltPart> PART = EnumProperty.m_61587_("part", BeltPart.class);
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.f_61374_;

    public BeltBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(m_49966_().m_61124_(SLOPE, BeltSlope.HORIZONTAL).m_61124_(PART, BeltPart.START)
                .m_61124_(HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SLOPE, PART, HORIZONTAL_FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeltBlockEntity(pos, state);
    }

    /** Vertical and sideways belts do not carry items. */
    public static boolean canTransportObjects(BlockState state) {
        if (!AllBlocks.BELT.has(state))
            return false;
        BeltSlope slope = state.m_61143_(SLOPE);
        return slope != BeltSlope.VERTICAL && slope != BeltSlope.SIDEWAYS;
    }

    /** The next segment along the chain (forward: toward the END), or null past either end. */
    public static BlockPos nextSegmentPosition(BlockState state, BlockPos pos, boolean forward) {
        BeltPart part = state.m_61143_(PART);
        if (forward && part == BeltPart.END || !forward && part == BeltPart.START)
            return null;
        Direction facing = state.m_61143_(HORIZONTAL_FACING);
        BeltSlope slope = state.m_61143_(SLOPE);
        int step = forward ? 1 : -1;
        if (slope == BeltSlope.VERTICAL)
            return pos.m_6630_(facing.m_122421_() == Direction.AxisDirection.POSITIVE ? step : -step);
        BlockPos next = pos.m_5484_(facing, step);
        if (slope == BeltSlope.UPWARD)
            return next.m_6630_(step);
        if (slope == BeltSlope.DOWNWARD)
            return next.m_6630_(-step);
        return next;
    }

    /** The segments from the controller forward to the END. */
    public static List<BlockPos> getBeltChain(Level level, BlockPos controllerPos) {
        List<BlockPos> chain = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos pos = controllerPos; pos != null && seen.add(pos); ) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof BeltBlock))
                break;
            chain.add(pos);
            pos = nextSegmentPosition(state, pos, true);
        }
        return chain;
    }

    /**
     * Finds the chain's start and sets controller, index and length on every segment. The chain is
     * one kinetic network, so every segment runs at the chain's speed.
     */
    public static void initBelt(Level level, BlockPos pos) {
        // Create's version does nothing on the client, breaks the belt when its chain has a gap or
        // fewer than two segments, and joins segments to the kinetic network; this stub runs on
        // both sides, keeps any chain and gives every segment the first non-zero speed found.
        if (!(level.m_8055_(pos).m_60734_() instanceof BeltBlock))
            return;
        BlockPos start = pos;
        Set<BlockPos> seen = new HashSet<>();
        while (seen.add(start)) {
            BlockPos previous = nextSegmentPosition(level.m_8055_(start), start, false);
            if (previous == null || !(level.m_8055_(previous).m_60734_() instanceof BeltBlock))
                break;
            start = previous;
        }
        List<BlockPos> chain = getBeltChain(level, start);
        float speed = 0;
        for (BlockPos segment : chain)
            if (speed == 0 && level.m_7702_(segment) instanceof BeltBlockEntity be)
                speed = be.getSpeed();
        for (int i = 0; i < chain.size(); i++) {
            if (!(level.m_7702_(chain.get(i)) instanceof BeltBlockEntity be))
                continue;
            be.setController(start);
            be.index = i;
            be.beltLength = chain.size();
            be.setSpeed(speed);
            be.notifyUpdate();
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !canTransportObjects(state) || entity.m_20184_().f_82480_ > 0)
            return;
        // Only item entities go on; Create's belt also carries players and mobs along its surface.
        ItemStack stack = ItemHelper.fromItemEntity(entity);
        if (stack.m_41619_() || BeltTunnelInteractionHandler.getTunnelOnPosition(level, pos) != null)
            return;
        BeltBlockEntity segment = BeltHelper.getSegmentBE(level, pos);
        BeltBlockEntity controller = segment == null ? null : segment.getControllerBE();
        BeltInventory inventory = controller == null ? null : controller.getInventory();
        if (inventory == null || !inventory.canInsertAtFromSide(segment.index, Direction.UP))
            return;
        TransportedItemStack transported = new TransportedItemStack(stack.m_41777_());
        transported.beltPosition = segment.index + .5f;
        transported.prevBeltPosition = transported.beltPosition;
        transported.insertedAt = segment.index;
        transported.insertedFrom = Direction.UP;
        // The whole stack goes in and the entity is removed; Create's inserts through the belt's
        // item handler and leaves any part not taken in the entity.
        inventory.addItem(transported);
        entity.m_146870_();
        controller.notifyUpdate();
    }

    /** An entity that lands on a belt goes to the belt in its own cell, else to the one below that cell. */
    @Override
    public void m_5548_(BlockGetter level, Entity entity) {
        // No super call, so the landing entity keeps its vertical motion; the vanilla block, which
        // Create's belt calls first, zeroes it.
        BlockPos pos = BlockPos.m_274446_(entity.m_20182_());
        if (!AllBlocks.BELT.has(level.m_8055_(pos)))
            pos = pos.m_6630_(-1);
        BlockState belt = level.m_8055_(pos);
        if (AllBlocks.BELT.has(belt) && level instanceof Level world)
            m_7892_(belt, world, pos, entity);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(HORIZONTAL_FACING);
        BeltSlope slope = state.m_61143_(SLOPE);
        if (slope == BeltSlope.HORIZONTAL)
            return box(facing, 0, 1, 3 / 16d, 13 / 16d, 1 / 16d, 15 / 16d);
        if (slope == BeltSlope.SIDEWAYS)
            return box(facing, 0, 1, 1 / 16d, 15 / 16d, 3 / 16d, 13 / 16d);
        if (slope == BeltSlope.VERTICAL)
            return box(facing, 3 / 16d, 13 / 16d, 0, 1, 1 / 16d, 15 / 16d);
        // A 45-degree band: slices whose centre rises (or falls) one block over the block's length.
        VoxelShape shape = Shapes.m_83040_();
        for (int i = 0; i < 8; i++) {
            double centre = (i + .5) / 8;
            if (slope == BeltSlope.DOWNWARD)
                centre = 1 - centre;
            shape = Shapes.m_83110_(shape, box(facing, i / 8d, (i + 1) / 8d, Math.max(0, centre - 5 / 16d),
                    Math.min(1, centre + 5 / 16d), 1 / 16d, 15 / 16d));
        }
        return shape;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5940_(state, level, pos, context);
    }

    /** A box from along0 to along1 in the facing's direction, y0..y1 up and across0..across1 across. */
    private static VoxelShape box(Direction facing, double along0, double along1, double y0, double y1,
                                  double across0, double across1) {
        boolean positive = facing.m_122421_() == Direction.AxisDirection.POSITIVE;
        double from = positive ? along0 : 1 - along1, to = positive ? along1 : 1 - along0;
        return facing.m_122434_() == Direction.Axis.X ? Shapes.m_83048_(from, y0, across0, to, y1, across1)
                : Shapes.m_83048_(across0, y0, from, across1, y1, to);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Only casings and shafts are handled; Create's belt also takes dyes and, with an empty
        // hand, hands the belt's items to the player.
        ItemStack held = player.m_21120_(hand);
        boolean andesite = AllBlocks.ANDESITE_CASING.isIn(held);
        if (andesite || AllBlocks.BRASS_CASING.isIn(held)) {
            if (!level.f_46443_ && level.m_7702_(pos) instanceof BeltBlockEntity belt)
                belt.setCasingType(andesite ? BeltBlockEntity.CasingType.ANDESITE : BeltBlockEntity.CasingType.BRASS);
            return InteractionResult.SUCCESS;
        }
        if (AllBlocks.SHAFT.isIn(held) && state.m_61143_(PART) == BeltPart.MIDDLE) {
            if (!level.f_46443_) {
                KineticBlockEntity.switchToBlockState(level, pos, state.m_61124_(PART, BeltPart.PULLEY));
                if (!player.m_7500_())
                    held.m_41774_(1);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
