// Stand-in for Create (not the real class): an item stack riding a belt, with its place along and across it.
package com.simibubi.create.content.kinetics.belt.transport;

import java.util.Random;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class TransportedItemStack {
    private static final Random RANDOM = new Random();

    public ItemStack stack;
    public float beltPosition;
    public float sideOffset;
    public float prevBeltPosition;
    public float prevSideOffset;
    public int insertedAt;
    public Direction insertedFrom;
    public boolean locked;
    public boolean lockedExternally;
    /** How the item lies turned on the belt, in degrees. */
    public int angle = RANDOM.nextInt(360);

    public TransportedItemStack(ItemStack stack) {
        this.stack = stack;
    }

    /** Items drift toward the middle of the belt. */
    public float getTargetSideOffset() {
        // Always 0 in this stub, unlike Create, where the target side offset is worked out from
        // the item's angle.
        return 0;
    }

    public TransportedItemStack copy() {
        TransportedItemStack copy = new TransportedItemStack(stack.m_41777_());
        copy.beltPosition = beltPosition;
        copy.sideOffset = sideOffset;
        copy.prevBeltPosition = prevBeltPosition;
        copy.prevSideOffset = prevSideOffset;
        copy.insertedAt = insertedAt;
        copy.insertedFrom = insertedFrom;
        copy.locked = locked;
        copy.lockedExternally = lockedExternally;
        copy.angle = angle;
        return copy;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Item", stack.save(new CompoundTag()));
        tag.m_128347_("Pos", beltPosition);
        tag.m_128347_("PrevPos", prevBeltPosition);
        tag.m_128347_("Offset", sideOffset);
        tag.m_128347_("PrevOffset", prevSideOffset);
        tag.m_128405_("InSegment", insertedAt);
        tag.m_128405_("Angle", angle);
        if (insertedFrom != null)
            tag.m_128405_("InDirection", insertedFrom.ordinal());
        return tag;
    }

    public static TransportedItemStack read(CompoundTag tag) {
        TransportedItemStack stack = new TransportedItemStack(ItemStack.of(tag.m_128469_("Item")));
        stack.beltPosition = (float) tag.m_128459_("Pos");
        stack.prevBeltPosition = (float) tag.m_128459_("PrevPos");
        stack.sideOffset = (float) tag.m_128459_("Offset");
        stack.prevSideOffset = (float) tag.m_128459_("PrevOffset");
        stack.insertedAt = tag.m_128451_("InSegment");
        stack.angle = tag.m_128451_("Angle");
        if (tag.m_128441_("InDirection"))
            stack.insertedFrom = Direction.values()[tag.m_128451_("InDirection")];
        return stack;
    }
}
