// Stand-in for Minecraft (not the real class): the block atlas, placing each sprite in its own 16px cell of 1024px.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    public static final TextureAtlas BLOCKS = new TextureAtlas();
    private static final int CELLS = 64;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        // An unknown name takes the next free 1/64 cell here, where Minecraft gives its
        // missing-texture sprite.
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            float u = (i % CELLS) / (float) CELLS, v = (i / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(n, u, u + 1f / CELLS, v, v + 1f / CELLS);
        });
    }
}
