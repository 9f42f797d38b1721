// Stand-in for Minecraft (not the real class): a block's behaviour (shapes, use, entity contact) and its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean dynamicShape;
    private final boolean replaceable, noShape;
    private final FluidState fluid;

    protected BlockBehaviour(Properties properties) {
        dynamicShape = properties.dynamicShape;
        replaceable = properties.replaceable;
        noShape = properties.noShape;
        // The fluid comes from the liquid flag alone; in Minecraft the default fluid state is
        // always empty, and a block holds a fluid only by overriding it.
        fluid = properties.liquid ? FluidState.WATER : FluidState.EMPTY;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public FluidState fluidState() {
        return fluid;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on the noShape flag; Minecraft's default is a full block for
        // every state.
        return noShape ? Shapes.m_83040_() : Shapes.block();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision always equals the outline here, whereas Minecraft's default gives an empty
        // collision for blocks made without collision.
        return m_5940_(state, level, pos, context);
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private boolean dynamicShape, replaceable, noShape, liquid;

        public static Properties of() {
            return new Properties();
        }

        public Properties dynamicShape() {
            dynamicShape = true;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** No outline and no collision shape (air, fluids). */
        public Properties noShape() {
            noShape = true;
            return this;
        }

        public Properties liquid() {
            liquid = true;
            return this;
        }
    }
}
