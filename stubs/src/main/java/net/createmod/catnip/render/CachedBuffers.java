// Stand-in for Catnip (not the real class): hands out buffers for partial models.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public final class CachedBuffers {
    private CachedBuffers() {}

    public static SuperByteBuffer partial(PartialModel model, BlockState state) {
        return new SuperByteBuffer(model, state, new Matrix4f());
    }

    /** The model turned by the supplied pose, the one given for that direction. */
    public static SuperByteBuffer partialDirectional(PartialModel model, BlockState state, Direction dir, Supplier<PoseStack> transform) {
        // A fresh buffer is made on every call and dir goes unused; Catnip caches one buffer for
        // each model and direction.
        return new SuperByteBuffer(model, state, new Matrix4f(transform.get().m_85850_().m_252922_()));
    }
}
