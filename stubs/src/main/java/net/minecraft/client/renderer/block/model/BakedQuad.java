// Stand-in for Minecraft (not the real class): a quad of four vertices packed as ints (x, y, z float bits, colour, u, v, light, normal).
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    public final Direction direction;

    public BakedQuad(int[] vertices, Direction direction) {
        this.vertices = vertices;
        this.direction = direction;
    }

    public int[] m_111303_() {
        return vertices;
    }
}
