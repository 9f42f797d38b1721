// Stand-in for Minecraft (not the real class): the few vanilla blocks the stand-in world needs.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noShape()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    /**
     * Water here is a plain Block that only reports a water fluid state, whereas Minecraft's water
     * is a liquid block with its own behaviour.
     */
    public static final Block WATER = register("water", new Block(Properties.of().replaceable().noShape().liquid()));

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", id), block);
    }
}
