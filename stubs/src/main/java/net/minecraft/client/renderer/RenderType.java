// Stand-in for Minecraft (not the real class): a render type named by its kind and texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110451_() {
        return new RenderType("solid", null);
    }

    public static RenderType m_110463_() {
        return new RenderType("cutout", null);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity", texture);
    }
}
