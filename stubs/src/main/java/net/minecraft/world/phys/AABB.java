// Stand-in for Minecraft (not the real class): an axis-aligned box; minY and maxY under the names the mod reads.
package net.minecraft.world.phys;

public class AABB {
    public final double minX;
    public final double f_82289_;
    public final double minZ;
    public final double maxX;
    public final double f_82292_;
    public final double maxZ;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        minX = Math.min(x0, x1);
        f_82289_ = Math.min(y0, y1);
        minZ = Math.min(z0, z1);
        maxX = Math.max(x0, x1);
        f_82292_ = Math.max(y0, y1);
        maxZ = Math.max(z0, z1);
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(minX + x, f_82289_ + y, minZ + z, maxX + x, f_82292_ + y, maxZ + z);
    }

    // The smallest box holding both.
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(f_82289_, o.f_82289_), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(f_82292_, o.f_82292_), Math.max(maxZ, o.maxZ));
    }

    public double m_82362_() {
        return maxX - minX;
    }

    public double m_82385_() {
        return maxZ - minZ;
    }

    // True when the boxes share a positive volume.
    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && minZ < o.maxZ && maxZ > o.minZ;
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, where Minecraft uses Double.compare, so 0.0 and -0.0 match here and
        // NaN never does.
        return o instanceof AABB b && b.minX == minX && b.f_82289_ == f_82289_ && b.minZ == minZ
                && b.maxX == maxX && b.f_82292_ == f_82292_ && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {minX, f_82289_, minZ, maxX, f_82292_, maxZ});
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + f_82289_ + ", " + minZ + "] -> [" + maxX + ", " + f_82292_ + ", " + maxZ + "]";
    }
}
