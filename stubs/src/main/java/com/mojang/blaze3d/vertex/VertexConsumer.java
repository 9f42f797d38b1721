// Stand-in for Minecraft (not the real class): a vertex consumer that records every vertex drawn into it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.render.SuperByteBuffer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    /** Finished vertices, in drawing order. */
    public final List<Vertex> vertices = new ArrayList<>();
    /** Cached buffers rendered into this consumer, in order. */
    public final List<SuperByteBuffer> buffers = new ArrayList<>();
    private Vertex current;

    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        current = new Vertex();
        current.position = matrix.transformPosition(new Vector3f(x, y, z));
        return this;
    }

    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current.color = new int[] {r, g, b, a};
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        current.u = u;
        current.v = v;
        return this;
    }

    public VertexConsumer m_86008_(int overlay) {
        current.overlay = overlay;
        return this;
    }

    public VertexConsumer m_85969_(int light) {
        current.light = light;
        return this;
    }

    public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        // This stub normalizes the transformed normal; Minecraft's VertexConsumer passes the
        // transformed vector on without normalizing it.
        current.normal = matrix.transform(new Vector3f(x, y, z)).normalize();
        return this;
    }

    public void m_5752_() {
        vertices.add(current);
        current = null;
    }

    public static final class Vertex {
        public Vector3f position;
        public Vector3f normal;
        public int[] color;
        public float u;
        public float v;
        public int overlay;
        public int light;
    }
}
