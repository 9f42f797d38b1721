// Stand-in for Create (not the real class): a block entity that turns at a speed (RPM, the sign is the direction).
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;

    public KineticBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public float getSpeed() {
        // Always the stored speed; Create's gives 0 while the network is overstressed.
        return speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        tag.m_128347_("Speed", speed);
    }

    @Override
    public void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        speed = (float) tag.m_128459_("Speed");
    }

    /**
     * Sets a new state at pos. A block entity of the same class is kept (with the new state);
     * a new kinetic block entity takes the old one's speed, so belts run as the shafts they were
     * built on.
     */
    public static void switchToBlockState(Level level, BlockPos pos, BlockState state) {
        // Runs on the client too and only copies speed; Create's skips the client and detaches the
        // block's kinetics.
        BlockEntity old = level.m_7702_(pos);
        level.setBlock(pos, state);
        BlockEntity now = level.m_7702_(pos);
        if (old == null || now == null || now == old)
            return;
        if (now.getClass() == old.getClass()) {
            old.setBlockState(state);
            level.setBlockEntity(old);
        } else if (old instanceof KineticBlockEntity from && now instanceof KineticBlockEntity to) {
            to.setSpeed(from.getSpeed());
        }
    }
}
