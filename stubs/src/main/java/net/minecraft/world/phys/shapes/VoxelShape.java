// Stand-in for Minecraft (not the real class): a shape as a list of boxes in block coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public VoxelShape m_83216_(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList());
    }

    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::m_82367_).get();
    }

    /**
     * Returns the same shape, while Minecraft's version merges boxes into a simpler one.
     */
    public VoxelShape m_83296_() {
        return this;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
