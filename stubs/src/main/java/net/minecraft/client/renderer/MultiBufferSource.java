// Stand-in for Minecraft (not the real class): a buffer source keeping one recording consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiBufferSource {
    /** Every buffer handed out, by render type, in the order first asked for. */
    public final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

    public VertexConsumer m_6299_(RenderType type) {
        return buffers.computeIfAbsent(type, t -> new VertexConsumer());
    }
}
