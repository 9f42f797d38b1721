// Stand-in for Minecraft (not the real class): the vanilla items the mod and the stand-ins name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * A BlockItem in this stub, unlike Minecraft, where air is an AirItem and not a BlockItem.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR));
    public static final Item f_42518_ = register("slime_ball", new Item());
    public static final Item f_42416_ = register("iron_ingot", new Item());
    public static final Item f_42417_ = register("gold_ingot", new Item());
    public static final Item f_151052_ = register("copper_ingot", new Item());

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
    }
}
