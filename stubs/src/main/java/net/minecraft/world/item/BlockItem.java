// Stand-in for Minecraft (not the real class): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String m_5524_() {
        return block.getDescriptionId();
    }

    /** Places the block where the context points, unless canPlace or the Forge place event refuses. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !canPlace(place, state)) return InteractionResult.FAIL;
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        Player player = place.m_43723_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)))
            return InteractionResult.FAIL;
        // No place sound or setPlacedBy call here, unlike Minecraft.
        level.setBlock(pos, state);
        if (player == null || !player.m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.SUCCESS;
    }

    /**
     * Does not ask whether the state survives there or whether entities block it, unlike
     * Minecraft's canPlace.
     */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        return level.m_8055_(pos).m_247087_() && pos.m_123342_() >= level.m_141937_()
                && pos.m_123342_() < level.m_151558_() && level.m_6857_().m_61937_(pos);
    }
}
