// Stand-in for Create (not the real class): draws a flat round-shadow quad under an item.
package com.simibubi.create.foundation.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class ShadowRenderHelper {
    private static final RenderType SHADOW = RenderType.m_110458_(new ResourceLocation("minecraft", "textures/misc/shadow.png"));

    public static void renderShadow(PoseStack ms, MultiBufferSource buffer, float opacity, float radius) {
        VertexConsumer out = buffer.m_6299_(SHADOW);
        PoseStack.Pose pose = ms.m_85850_();
        for (int i = 0; i < 4; i++) {
            int u = i == 1 || i == 2 ? 1 : 0, v = i >= 2 ? 1 : 0;
            out.m_252986_(pose.m_252922_(), (u * 2 - 1) * radius, 0, (v * 2 - 1) * radius)
                    .m_6122_(255, 255, 255, (int) (opacity * 255)).m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                    .m_252939_(pose.m_252943_(), 0, 1, 0).m_5752_();
        }
    }
}
