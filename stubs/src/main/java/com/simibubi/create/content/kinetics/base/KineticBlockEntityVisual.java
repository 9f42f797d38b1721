// Stand-in for Create (not the real class): base of the instanced visuals of kinetic block entities.
package com.simibubi.create.content.kinetics.base;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlockEntityVisual<T extends KineticBlockEntity> {
    protected final VisualizationContext visualizationContext;
    protected final T blockEntity;
    protected final BlockState blockState;

    public KineticBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        // partialTick is ignored; Create's passes it to Flywheel's base visual.
        this.visualizationContext = context;
        this.blockEntity = blockEntity;
        this.blockState = blockEntity.m_58900_();
    }
}
