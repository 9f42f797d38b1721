// Stand-in for Catnip (not the real class): a pair of block-atlas sprites, the original and the one shifted to.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SpriteShiftEntry {
    private final TextureAtlasSprite original;
    private final TextureAtlasSprite target;

    public SpriteShiftEntry(TextureAtlasSprite original, TextureAtlasSprite target) {
        this.original = original;
        this.target = target;
    }

    public TextureAtlasSprite getOriginal() {
        return original;
    }

    public TextureAtlasSprite getTarget() {
        return target;
    }
}
