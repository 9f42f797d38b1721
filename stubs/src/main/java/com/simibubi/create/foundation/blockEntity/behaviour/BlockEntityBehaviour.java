// Stand-in for Create (not the real class): a piece of behaviour attached to a smart block entity.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity be) {
        blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    public void tick() {
    }

    /** The behaviour of that type on the smart block entity at pos, or null. */
    public static <T extends BlockEntityBehaviour> T get(BlockGetter level, BlockPos pos, BehaviourType<T> type) {
        return level.m_7702_(pos) instanceof SmartBlockEntity be ? be.getBehaviour(type) : null;
    }
}
