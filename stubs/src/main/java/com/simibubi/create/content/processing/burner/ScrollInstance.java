// Stand-in for Create (not the real class): an instanced scrolling band; records its scroll speed and deletion.
package com.simibubi.create.content.processing.burner;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.createmod.catnip.render.SpriteShiftEntry;

public class ScrollInstance {
    public final SpriteShiftEntry shift;
    public float speedU;
    public float speedV;
    public boolean deleted;

    public ScrollInstance(VisualizationContext context, SpriteShiftEntry shift) {
        this.shift = shift;
        context.instances.add(this);
    }

    public ScrollInstance speed(float u, float v) {
        speedU = u;
        speedV = v;
        return this;
    }

    public void delete() {
        deleted = true;
    }
}
