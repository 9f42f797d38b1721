// Stand-in for Minecraft (not the real class): a block getter that light is read from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
