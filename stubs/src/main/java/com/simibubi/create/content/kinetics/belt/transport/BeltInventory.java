// Stand-in for Create (not the real class): the items on a belt chain, moved along it every tick.
package com.simibubi.create.content.kinetics.belt.transport;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.utility.BlockHelper;
import com.simibubi.create.foundation.utility.ServerSpeedProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BeltInventory {
    /**
     * Three endings only: Create's own belt inventory also stops an item .5 before a belt funnel,
     * and runs processing and tunnel handling as items pass, none of which happens in this stub.
     */
    private static final int EJECT = 0, INPUT = 1, BLOCKED = 2;

    private final BeltBlockEntity belt;
    // Front-most first in the direction the items move.
    private final List<TransportedItemStack> items = new ArrayList<>();
    private final List<TransportedItemStack> toInsert = new ArrayList<>();
    private final List<TransportedItemStack> toRemove = new ArrayList<>();
    private boolean beltMovementPositive;
    private TransportedItemStack lazyClientItem;

    public BeltInventory(BeltBlockEntity belt) {
        this.belt = belt;
    }

    public void tick() {
        // An item handed over on the client is still drawn for two ticks.
        if (lazyClientItem != null) {
            if (lazyClientItem.locked)
                lazyClientItem = null;
            else
                lazyClientItem.locked = true;
        }
        if (!toInsert.isEmpty() || !toRemove.isEmpty()) {
            toInsert.forEach(this::insert);
            toInsert.clear();
            items.removeAll(toRemove);
            toRemove.clear();
            belt.notifyUpdate();
        }
        if (belt.getSpeed() == 0)
            return;
        boolean positive = belt.getDirectionAwareBeltMovementSpeed() > 0;
        if (beltMovementPositive != positive) {
            beltMovementPositive = positive;
            Collections.reverse(items);
            belt.notifyUpdate();
        }

        Level level = belt.m_58904_();
        boolean onClient = level.f_46443_ && !belt.isVirtual();
        float speed = belt.getDirectionAwareBeltMovementSpeed();
        if (onClient)
            speed *= ServerSpeedProvider.get();
        Direction travel = belt.getMovementFacing();
        int ending = -1;
        TransportedItemStack ahead = null;
        for (Iterator<TransportedItemStack> iterator = items.iterator(); iterator.hasNext(); ) {
            TransportedItemStack current = iterator.next();
            current.prevBeltPosition = current.beltPosition;
            current.prevSideOffset = current.sideOffset;
            if (current.stack.m_41619_()) {
                iterator.remove();
                continue;
            }
            TransportedItemStack front = ahead;
            ahead = current;
            if (level.f_46443_ && current.locked)
                continue;
            if (current.lockedExternally) {
                current.lockedExternally = false;
                continue;
            }

            // Items keep one unit of spacing to the item ahead.
            float movement = speed;
            if (front != null) {
                float gap = Math.abs(front.beltPosition - current.beltPosition) - 1;
                if (gap <= 0)
                    continue;
                movement = positive ? Math.min(movement, gap) : Math.max(movement, -gap);
            }
            // Near the end: stop .25 before a block that takes belt input, .45 before a solid face,
            // else run to the end and drop off.
            float diffToEnd = positive ? belt.beltLength - current.beltPosition : -current.beltPosition;
            if (Math.abs(diffToEnd) < Math.abs(movement) + 1) {
                if (ending == -1)
                    ending = resolveEnding(level, positive, travel);
                float margin = ending == INPUT ? .25f : ending == BLOCKED ? .45f : 0;
                diffToEnd += positive ? -margin : margin;
            }
            float limited = positive ? Math.max(0, Math.min(movement, diffToEnd)) : Math.min(0, Math.max(movement, diffToEnd));
            current.beltPosition += limited;
            float toMiddle = current.getTargetSideOffset() - current.sideOffset;
            current.sideOffset += Mth.m_14036_(toMiddle * Math.abs(limited) * 6, -Math.abs(toMiddle), Math.abs(toMiddle));
            if (limited == movement || onClient)
                continue;

            // Cut short by the end of the belt.
            if (ending == INPUT) {
                BlockPos next = BeltHelper.getPositionForOffset(belt, positive ? belt.beltLength : -1);
                DirectBeltInputBehaviour input = BlockEntityBehaviour.get(level, next, DirectBeltInputBehaviour.TYPE);
                if (input == null || !input.canInsertFromSide(travel))
                    continue;
                ItemStack remainder = input.handleInsertion(current, travel, false);
                if (ItemStack.m_41728_(remainder, current.stack))
                    continue;
                current.stack = remainder;
                if (remainder.m_41619_()) {
                    lazyClientItem = current;
                    lazyClientItem.locked = false;
                    iterator.remove();
                    ahead = front;
                }
                belt.notifyUpdate();
            } else if (ending == EJECT) {
                eject(current);
                iterator.remove();
                ahead = front;
                belt.notifyUpdate();
            }
        }
    }

    private int resolveEnding(Level level, boolean positive, Direction travel) {
        BlockPos next = BeltHelper.getPositionForOffset(belt, positive ? belt.beltLength : -1);
        if (BlockEntityBehaviour.get(level, next, DirectBeltInputBehaviour.TYPE) != null)
            return INPUT;
        return BlockHelper.hasBlockSolidSide(level.m_8055_(next), level, next, travel.m_122424_()) ? BLOCKED : EJECT;
    }

    /** Drops the stack into the world at its place on the belt, thrown the way the belt moves. */
    public void eject(TransportedItemStack stack) {
        Level level = belt.m_58904_();
        if (level.f_46443_ || stack.stack.m_41619_())
            return;
        Vec3 position = BeltHelper.getVectorForOffset(belt, stack.beltPosition);
        Vec3 motion = Vec3.m_82528_(belt.getMovementDirection(true, true))
                .m_82490_(Math.max(Math.abs(belt.getBeltMovementSpeed()), 1 / 8d)).m_82520_(0, 1 / 8d, 0);
        ItemEntity entity = new ItemEntity(level, position.f_82479_, position.f_82480_ + 6 / 16d, position.f_82481_, stack.stack);
        entity.m_20256_(motion);
        entity.m_32060_();
        entity.f_19864_ = true;
        level.m_7967_(entity);
    }

    /** Queues the stack; it joins the belt on the next tick. */
    public void addItem(TransportedItemStack stack) {
        toInsert.add(stack);
    }

    private void insert(TransportedItemStack newStack) {
        int i = 0;
        while (i < items.size() && (beltMovementPositive ? items.get(i).beltPosition > newStack.beltPosition
                : items.get(i).beltPosition < newStack.beltPosition))
            i++;
        items.add(i, newStack);
    }

    /** False for the side the belt moves toward, and for a segment that already holds an item. */
    public boolean canInsertAtFromSide(int segment, Direction side) {
        if (belt.getMovementFacing() == side.m_122424_())
            return false;
        for (List<TransportedItemStack> list : List.of(items, toInsert))
            for (TransportedItemStack stack : list)
                if (stack.beltPosition >= segment && stack.beltPosition < segment + 1)
                    return false;
        return true;
    }

    public List<TransportedItemStack> getTransportedItems() {
        return items;
    }

    public TransportedItemStack getLazyClientItem() {
        return lazyClientItem;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        List<TransportedItemStack> all = new ArrayList<>(items);
        all.addAll(toInsert);
        tag.m_128405_("Count", all.size());
        for (int i = 0; i < all.size(); i++)
            tag.m_128365_("Item" + i, all.get(i).serializeNBT());
        tag.m_128405_("Positive", beltMovementPositive ? 1 : 0);
        return tag;
    }

    public void read(CompoundTag tag) {
        items.clear();
        toInsert.clear();
        beltMovementPositive = tag.m_128451_("Positive") == 1;
        for (int i = 0; i < tag.m_128451_("Count"); i++)
            insert(TransportedItemStack.read(tag.m_128469_("Item" + i)));
    }
}
