// Stand-in for Minecraft (not the real class): the sound category.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
