// Stand-in for Create (not the real class): the block entity of a tunnel sitting on a belt.
package com.simibubi.create.content.logistics.tunnel;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BeltTunnelBlockEntity extends SmartBlockEntity {
    public BeltTunnelBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
