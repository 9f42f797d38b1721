// Stand-in for Minecraft (not the real class): a block that holds a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /**
     * This is the only method here; Minecraft's interface also offers default ticker and listener
     * hooks.
     */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
