// Stand-in for Create (not the real class): lets a block entity take items handed over from a belt.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public class DirectBeltInputBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DirectBeltInputBehaviour> TYPE = new BehaviourType<>();

    public interface InsertionCallback {
        ItemStack apply(TransportedItemStack stack, Direction side, boolean simulate);
    }

    private final Predicate<Direction> canInsert;
    private final InsertionCallback handler;

    public DirectBeltInputBehaviour(SmartBlockEntity be, Predicate<Direction> canInsert, InsertionCallback handler) {
        super(be);
        this.canInsert = canInsert;
        this.handler = handler;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public boolean canInsertFromSide(Direction side) {
        return canInsert.test(side);
    }

    /** Inserts the stack arriving from side (its direction of travel) and returns what was not taken. */
    public ItemStack handleInsertion(TransportedItemStack stack, Direction side, boolean simulate) {
        return handler.apply(stack, side, simulate);
    }
}
