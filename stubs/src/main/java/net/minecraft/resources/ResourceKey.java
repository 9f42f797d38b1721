// Stand-in for Minecraft (not the real class): a typed key naming a registry entry, such as a dimension.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    /**
     * Holds only the location in this stub, unlike Minecraft, where a key also names its registry.
     */
    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + location + "]";
    }
}
