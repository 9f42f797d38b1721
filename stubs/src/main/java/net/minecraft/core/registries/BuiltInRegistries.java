// Stand-in for Minecraft (not the real class): the block and item registries, by id.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> f_257033_ = new Registry<>();

    public static final class Registry<T> {
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> keys = new HashMap<>();

        public <V extends T> V register(ResourceLocation id, V value) {
            byId.put(id, value);
            keys.put(value, id);
            return value;
        }

        public ResourceLocation m_7981_(T value) {
            // An unregistered value gives null here, unlike Minecraft's block and item registries,
            // which give their default key.
            return keys.get(value);
        }

        public T get(ResourceLocation id) {
            return byId.get(id);
        }
    }
}
