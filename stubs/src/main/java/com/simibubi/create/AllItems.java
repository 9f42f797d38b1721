// Stand-in for Create (not the real class): Create's items the mod uses, registered under create:<id>.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.belt.item.BeltConnectorItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AllItems {
    public static final Entry<BeltConnectorItem> BELT_CONNECTOR = new Entry<>("belt_connector", new BeltConnectorItem());

    private AllItems() {
    }

    public static final class Entry<T extends Item> {
        private final ResourceLocation id;
        private final T item;

        Entry(String id, T item) {
            this.id = new ResourceLocation("create", id);
            // Registers into the item registry as the class loads; Create's entries are registered
            // later, during the registry event.
            this.item = BuiltInRegistries.f_257033_.register(this.id, item);
        }

        public T get() {
            return item;
        }

        public ResourceLocation getId() {
            return id;
        }

        public boolean isIn(ItemStack stack) {
            return stack.m_150930_(item);
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
