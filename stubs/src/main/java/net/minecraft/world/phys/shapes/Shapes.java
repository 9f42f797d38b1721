// Stand-in for Minecraft (not the real class): makes and combines box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = m_83048_(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * Swapped corners are reordered by AABB here, while Minecraft throws when a min exceeds its
     * max.
     */
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return m_83064_(new AABB(x0, y0, z0, x1, y1, z1));
    }

    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        return m_83148_(a, b, BooleanOp.f_82695_);
    }

    // OR keeps the boxes of both; AND keeps the overlap of every pair of boxes that share a volume.
    public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
        // Boxes are listed, never merged: OR keeps overlaps and duplicates, and AND can list one
        // overlap several times, while Minecraft computes a true voxel result; any op other than
        // OR is treated as AND.
        List<AABB> out = new ArrayList<>();
        if (op == BooleanOp.f_82695_) {
            out.addAll(a.toAabbs());
            out.addAll(b.toAabbs());
        } else {
            for (AABB p : a.toAabbs())
                for (AABB q : b.toAabbs())
                    if (p.intersects(q))
                        out.add(new AABB(Math.max(p.minX, q.minX), Math.max(p.f_82289_, q.f_82289_), Math.max(p.minZ, q.minZ),
                                Math.min(p.maxX, q.maxX), Math.min(p.f_82292_, q.f_82292_), Math.min(p.maxZ, q.maxZ)));
        }
        return new VoxelShape(out);
    }

    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        return !m_83148_(a, b, op).m_83281_();
    }
}
