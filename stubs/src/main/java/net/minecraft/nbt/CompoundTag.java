// Stand-in for Minecraft (not the real class): a map of named, typed tags (int, long, double, string, compound).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    // Tag type ids: 3 int, 4 long, 6 double, 8 string, 10 compound.
    private static int typeOf(Object value) {
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        return 10;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, value);
    }

    public void m_128356_(String key, long value) {
        tags.put(key, value);
    }

    public void m_128347_(String key, double value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void m_128365_(String key, CompoundTag tag) {
        tags.put(key, tag);
    }

    // Missing keys (or keys of another type) read as 0, "" or an empty compound.
    public int m_128451_(String key) {
        return tags.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long m_128454_(String key) {
        return tags.get(key) instanceof Number n ? n.longValue() : 0;
    }

    public double m_128459_(String key) {
        return tags.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99, which in Minecraft matches any numeric tag, matches nothing in this stub.
     */
    public boolean m_128425_(String key, int type) {
        return tags.containsKey(key) && typeOf(tags.get(key)) == type;
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Gives Java map text such as {X=1}, unlike Minecraft, which gives SNBT such as {X:1}.
        return tags.toString();
    }
}
