// Stand-in for Minecraft (not the real class): a count of one item with an optional tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return count <= 0 || item == Items.AIR;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.item == b.item && a.count == b.count && Objects.equals(a.tag, b.tag);
    }

    /** Writes id, Count and tag (if any) into the compound. */
    public CompoundTag save(CompoundTag out) {
        out.putString("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        // An int here, unlike Minecraft, which saves Count as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** Reads a stack written by save; an unknown id reads as empty. */
    public static ItemStack of(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.get(new ResourceLocation(in.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").copy();
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
