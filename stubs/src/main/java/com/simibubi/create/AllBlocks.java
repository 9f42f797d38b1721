// Stand-in for Create (not the real class): Create's blocks the mod uses, registered under create:<id>.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    // The belt has no block item: belts are placed with the belt connector.
    public static final Entry<BeltBlock> BELT = new Entry<>("belt", new BeltBlock(Properties.of()), false);
    public static final Entry<ShaftBlock> SHAFT = new Entry<>("shaft", new ShaftBlock(Properties.of()), true);
    public static final Entry<Block> ANDESITE_CASING = new Entry<>("andesite_casing", new Block(Properties.of()), true);
    public static final Entry<Block> BRASS_CASING = new Entry<>("brass_casing", new Block(Properties.of()), true);

    private AllBlocks() {
    }

    public static final class Entry<T extends Block> {
        private final T block;
        private final Item item;

        /**
         * Here the block and item are registered straight into the registries when the class
         * loads; Create registers its entries through its Registrate during mod loading.
         */
        Entry(String id, T block, boolean withItem) {
            ResourceLocation key = new ResourceLocation("create", id);
            this.block = BuiltInRegistries.BLOCK.register(key, block);
            item = withItem ? BuiltInRegistries.f_257033_.register(key, new BlockItem(block)) : null;
        }

        public T get() {
            return block;
        }

        public BlockState getDefaultState() {
            return block.m_49966_();
        }

        public boolean has(BlockState state) {
            return state.m_60734_() == block;
        }

        public boolean isIn(ItemStack stack) {
            return item != null && stack.m_150930_(item);
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
