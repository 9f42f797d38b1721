// Stand-in for Catnip (not the real class): a partial model buffer that records its transforms, light, UV shift and where it was rendered.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class SuperByteBuffer {
    public final PartialModel model;
    public final BlockState state;
    /** Transform baked into the model (a directional partial's), applied first. */
    public final Matrix4f modelTransform;
    /** Transforms applied through this buffer, applied after the model's own. */
    public final Matrix4f transforms = new Matrix4f();
    public int light;
    public SpriteShiftEntry shift;
    public float scrollV;
    /** The full pose the model was drawn with (the render pose times the transforms), and the consumer drawn into. */
    public Matrix4f renderedPose;
    public VertexConsumer renderedInto;

    public SuperByteBuffer(PartialModel model, BlockState state, Matrix4f modelTransform) {
        this.model = model;
        this.state = state;
        this.modelTransform = modelTransform;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public SuperByteBuffer shiftUVScrolling(SpriteShiftEntry shift, float scrollV) {
        this.shift = shift;
        this.scrollV = scrollV;
        return this;
    }

    public SuperByteBuffer transform(PoseStack ms) {
        transforms.mul(ms.m_85850_().m_252922_());
        return this;
    }

    public SuperByteBuffer rotateCentered(Direction.Axis axis, float degrees) {
        Axis about = axis == Direction.Axis.X ? Axis.f_252529_ : axis == Direction.Axis.Y ? Axis.f_252436_ : Axis.f_252403_;
        transforms.translate(.5f, .5f, .5f).rotate(about.m_252977_(degrees)).translate(-.5f, -.5f, -.5f);
        return this;
    }

    /**
     * Draws no vertices, unlike Catnip, which writes the transformed model into the consumer; here
     * it only keeps the full pose and the consumer and adds itself to that consumer's list.
     */
    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        renderedPose = new Matrix4f(ms.m_85850_().m_252922_()).mul(transforms).mul(modelTransform);
        renderedInto = consumer;
        consumer.buffers.add(this);
    }
}
