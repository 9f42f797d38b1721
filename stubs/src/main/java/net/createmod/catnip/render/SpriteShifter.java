// Stand-in for Catnip (not the real class): makes (and keeps) sprite shift entries from the block atlas.
package net.createmod.catnip.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public final class SpriteShifter {
    private static final Map<String, SpriteShiftEntry> ENTRIES = new HashMap<>();

    private SpriteShifter() {}

    public static synchronized SpriteShiftEntry get(ResourceLocation original, ResourceLocation target) {
        return ENTRIES.computeIfAbsent(original + "->" + target, key -> new SpriteShiftEntry(
                TextureAtlas.BLOCKS.getSprite(original), TextureAtlas.BLOCKS.getSprite(target)));
    }
}
