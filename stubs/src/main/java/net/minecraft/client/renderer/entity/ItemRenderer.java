// Stand-in for Minecraft (not the real class): gives item models and records every item it renders.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {
    public record Drawn(ItemStack stack, ItemDisplayContext context, boolean leftHand, Matrix4f pose,
                        MultiBufferSource buffers, int light, int overlay, BakedModel model) {}

    /** Every item rendered, in order, with a copy of the pose it was drawn with. */
    public final List<Drawn> drawn = new ArrayList<>();

    /** Block items get a full cube; other items a flat sheet 1/16 thick at the middle. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Builds a new box model on each call, while Minecraft looks up the item's baked model.
        if (stack.m_41720_() instanceof BlockItem)
            return new BakedModel(true, new float[] {0, 0, 0}, new float[] {1, 1, 1});
        return new BakedModel(false, new float[] {0, 0, 7.5f / 16}, new float[] {1, 1, 8.5f / 16});
    }

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return getModel(stack, level, entity, seed);
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        // Draws nothing, unlike Minecraft; it only records the call with a copy of the pose.
        drawn.add(new Drawn(stack, context, leftHand, new Matrix4f(ms.m_85850_().m_252922_()), buffers, light, overlay, model));
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack ms,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        render(stack, context, leftHand, ms, buffers, light, overlay, model);
    }
}
