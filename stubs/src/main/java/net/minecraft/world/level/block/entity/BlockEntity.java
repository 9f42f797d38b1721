// Stand-in for Minecraft (not the real class): data attached to one block of a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private int changes;

    public BlockEntity(BlockPos pos, BlockState state) {
        worldPosition = pos.m_7949_();
        blockState = state;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        blockState = state;
    }

    public BlockPos m_58899_() {
        return worldPosition;
    }

    public Level m_58904_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Marks the block entity as changed; getChanges counts the marks. */
    public void m_6596_() {
        changes++;
    }

    public int getChanges() {
        return changes;
    }

    /**
     * Minecraft's BlockEntity has no such method; ticking there goes through a ticker the block
     * supplies.
     */
    public void tick() {
    }
}
