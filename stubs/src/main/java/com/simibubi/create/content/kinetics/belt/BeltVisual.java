// Stand-in for Create (not the real class): the instanced belt visual, one scrolling band for the top and one for the bottom.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityVisual;
import com.simibubi.create.content.processing.burner.ScrollInstance;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.createmod.catnip.render.SpriteShiftEntry;

public class BeltVisual extends KineticBlockEntityVisual<BeltBlockEntity> {
    protected final ScrollInstance[] belts;

    public BeltVisual(VisualizationContext context, BeltBlockEntity be, float partialTick) {
        super(context, be, partialTick);
        boolean diagonal = blockState.m_61143_(BeltBlock.SLOPE).isDiagonal();
        belts = new ScrollInstance[2];
        for (int i = 0; i < belts.length; i++) {
            SpriteShiftEntry shift = BeltRenderer.getSpriteShiftEntry(be.color.orElse(null), diagonal, i == 1);
            belts[i] = setup(new ScrollInstance(context, shift));
        }
    }

    /** Scrolls the band by speed/504 of a cycle per tick; a cycle is half the target sprite's height. */
    private ScrollInstance setup(ScrollInstance instance) {
        float spriteHeight = instance.shift.getTarget().m_118412_() - instance.shift.getTarget().m_118411_();
        float step = blockState.m_61143_(BeltBlock.HORIZONTAL_FACING).m_122421_().m_122540_();
        return instance.speed(0, blockEntity.getSpeed() * step / 504f * spriteHeight * .5f);
    }
}
