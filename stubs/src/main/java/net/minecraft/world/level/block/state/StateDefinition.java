// Stand-in for Minecraft (not the real class): a block's properties and its canonical states, one per value map.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties) {
        this.owner = owner;
        // Keeps the properties in the order they were added, whereas Minecraft sorts them by name,
        // so toString order can differ.
        this.properties = List.copyOf(properties);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    // The state with every property at its first value.
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        return state(values);
    }

    // The one state of this definition with these values, made on first use.
    @SuppressWarnings("unchecked")
    S state(Map<Property<?>, Comparable<?>> values) {
        return (S) states.computeIfAbsent(values, v -> new BlockState((Block) owner, this, v));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) {
            // Adds without checks, while Minecraft's builder throws on a duplicate or badly formed
            // name or a property with fewer than two values.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
