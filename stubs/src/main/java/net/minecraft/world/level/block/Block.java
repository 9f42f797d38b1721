// Stand-in for Minecraft (not the real class): a block with its state definition and default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        stateDefinition = builder.create();
        registerDefaultState(stateDefinition.any());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public boolean hasDynamicShape() {
        return dynamicShape;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return m_49966_();
    }

    /** Called on the block an entity has come to rest on. */
    public void m_5548_(BlockGetter level, Entity entity) {
    }

    public String getDescriptionId() {
        return "block." + String.valueOf(BuiltInRegistries.BLOCK.m_7981_(this)).replace(':', '.');
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.m_7981_(this) + "}";
    }
}
