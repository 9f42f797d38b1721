// Stand-in for Minecraft (not the real class): the level view that Forge's block events carry.
package net.minecraft.world.level;

/**
 * Declares nothing beyond BlockGetter, while Minecraft's interface adds many world operations.
 */
public interface LevelAccessor extends BlockGetter {
}
