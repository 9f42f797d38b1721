// Stand-in for Create (not the real class): a block entity made of behaviours, with save/load and sync.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private int syncs;

    protected SmartBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    protected void addBehaviour(BlockEntityBehaviour behaviour) {
        behaviours.put(behaviour.getType(), behaviour);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    @Override
    public void tick() {
        behaviours.values().forEach(BlockEntityBehaviour::tick);
    }

    /**
     * Empty in this stub, as is read below, unlike Create, where both pass the tag on to each
     * attached behaviour.
     */
    public void write(CompoundTag tag, boolean clientPacket) {
    }

    public void read(CompoundTag tag, boolean clientPacket) {
    }

    /** Sends this block entity's data to clients: counted, and a block update on the server. */
    public void sendData() {
        syncs++;
        if (level != null && !level.f_46443_)
            level.m_7260_(worldPosition, m_58900_(), m_58900_(), 3);
    }

    public void notifyUpdate() {
        m_6596_();
        sendData();
    }

    /** How many times sendData ran. */
    public int getSyncCount() {
        return syncs;
    }

    public boolean isVirtual() {
        // Always false in this stub, unlike Create, where a block entity that has been marked
        // virtual returns true.
        return false;
    }
}
