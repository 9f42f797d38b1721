/*
 * Finds the block cells touched by a belt's box-shaped envelope and the cells its centreline
 * passes through, with enter and exit distances. The box is aligned with the path tangent, roller
 * axis and surface normal. It extends endClearance past each end and is shifted along the normal
 * when above and below differ. calculate bounds a grid of candidate cells from the box's
 * world-axis extent. It tests each candidate with a separating-axis check and clips the centreline
 * against it, then sorts crossings by entry distance and then by coordinates.
 */
package create.betterbelts.geometry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Deterministic conservative OBB/AABB occupancy and exact active-span discovery for one belt. */
public final class BeltLayout {
    public record Cell(int x, int y, int z) {}
    public record Crossing(Cell cell, double enterDistance, double exitDistance) {}
    public record Result(List<Cell> reservedCells, List<Crossing> centrelineCells) {
        public Result { reservedCells = List.copyOf(reservedCells); centrelineCells = List.copyOf(centrelineCells); }
        public List<Cell> blockedCells(Predicate<Cell> isBlocked) { return reservedCells.stream().filter(isBlocked).toList(); }
    }

    /**
     * Tolerance that widens the grid bounds and the overlap tests, so a cell that only touches the
     * box within rounding still counts.
     */
    private static final double EPS = 1.0e-9;
    /**
     * Upper limit on candidate cells in the bounding grid, and also on its size along any one
     * axis.
     */
    private static final long MAX_CANDIDATES = 1_000_000;
    private final BeltPath path;
    private final BeltPath.Point[] axes;
    /**
     * Half-extents of the box along the tangent, roller axis and normal, in that order.
     */
    private final double[] half;
    private final BeltPath.Point centre;

    public BeltLayout(BeltPath path, double width, double below, double above, double endClearance) {
        if (path == null) throw new IllegalArgumentException("Path required");
        for (double v : new double[] { width, below, above, endClearance })
            if (!Double.isFinite(v) || v < 0) throw new IllegalArgumentException("Finite nonnegative dimensions required");
        // Thickness is below plus above, so either may be zero but not both; the sum is also
        // checked because it can overflow to infinity.
        if (width <= 0 || below + above <= 0 || !Double.isFinite(below + above))
            throw new IllegalArgumentException("Positive width and thickness required");
        this.path = path;
        axes = new BeltPath.Point[] { path.tangent(), path.rollerAxis(), path.surfaceNormal() };
        // A path of length 3 with endClearance 0.5, width 1, below 0.25 and above 0.75 gives
        // half-extents 2.0, 0.5 and 0.5.
        half = new double[] { path.length() / 2.0 + endClearance, width / 2.0, (below + above) / 2.0 };
        // With below 0.25 and above 0.75, the box centre moves 0.25 along the normal from the path
        // midpoint.
        centre = path.at(.5).add(axes[2].scale((above - below) / 2.0));
        for (double v : half) if (!Double.isFinite(v)) throw new IllegalArgumentException("Envelope too large");
    }

    public Result calculate() {
        double[] c = { centre.x(), centre.y(), centre.z() };
        double[] extent = new double[3];
        // Each world-axis extent sums |axis component| times half-extent over the three box axes,
        // giving the half-size of the box's axis-aligned bounding box.
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++)
            extent[i] += Math.abs(component(axes[j], i)) * half[j];

        int[] lo = new int[3], hi = new int[3];
        long count = 1;
        for (int i = 0; i < 3; i++) {
            lo[i] = floor(c[i] - extent[i] - EPS);
            hi[i] = floor(c[i] + extent[i] + EPS);
            long span = (long)hi[i] - lo[i] + 1;
            // The division test comes before the multiplication, so the running product is checked
            // against the limit without ever overflowing a long.
            if (span > MAX_CANDIDATES || count > MAX_CANDIDATES / span)
                throw new IllegalArgumentException("Layout exceeds candidate limit");
            count *= span;
        }

        List<Cell> reserved = new ArrayList<>();
        List<Crossing> crossings = new ArrayList<>();
        // Crossings are computed for every candidate, whether or not it overlaps; the plan
        // separately checks that segment cells are reserved.
        for (int x = lo[0]; x <= hi[0]; x++) for (int y = lo[1]; y <= hi[1]; y++) for (int z = lo[2]; z <= hi[2]; z++) {
            Cell cell = new Cell(x, y, z);
            if (overlaps(cell)) reserved.add(cell);
            Crossing crossing = crossing(cell);
            if (crossing != null) crossings.add(crossing);
        }
        crossings.sort(Comparator.comparingDouble(Crossing::enterDistance)
            .thenComparingInt(v -> v.cell.x).thenComparingInt(v -> v.cell.y).thenComparingInt(v -> v.cell.z));
        return new Result(reserved, crossings);
    }

    private boolean overlaps(Cell cell) {
        // Vector from the box centre to the cell centre, projected on each candidate axis below.
        BeltPath.Point d = new BeltPath.Point(cell.x + .5, cell.y + .5, cell.z + .5).subtract(centre);
        BeltPath.Point[] world = { new BeltPath.Point(1,0,0), new BeltPath.Point(0,1,0), new BeltPath.Point(0,0,1) };
        for (BeltPath.Point axis : world) if (separated(d, axis)) return false;
        for (BeltPath.Point axis : axes) if (separated(d, axis)) return false;
        // Together with the three world axes and three box axes, these nine cross products make
        // the fifteen axes of the separating axis test for two boxes.
        for (BeltPath.Point a : axes) for (BeltPath.Point b : world)
            if (separated(d, a.cross(b))) return false;
        return true;
    }

    private boolean separated(BeltPath.Point d, BeltPath.Point axis) {
        double norm = axis.length();
        // A near-zero cross product comes from parallel axes, which cannot separate the boxes.
        if (norm < 1.0e-12) return false;
        // The unit cell has half-size 0.5 on each world axis, so its projected radius is half the
        // sum of the absolute axis components; the box's projected radius is added next.
        double radius = .5 * (Math.abs(axis.x()) + Math.abs(axis.y()) + Math.abs(axis.z()));
        for (int i = 0; i < 3; i++) radius += half[i] * Math.abs(axes[i].dot(axis));
        // The tolerance is scaled by the axis length because the axis is not normalised.
        return Math.abs(d.dot(axis)) > radius + EPS * norm;
    }

    /**
     * Slab clipping of the path parameter t in [0,1] against the cell's three coordinate slabs.
     */
    private Crossing crossing(Cell cell) {
        BeltPath.Point a = path.at(0), delta = path.at(1).subtract(a);
        double enter = 0, exit = 1;
        int[] lower = { cell.x, cell.y, cell.z };
        for (int i = 0; i < 3; i++) {
            double start = component(a, i), direction = component(delta, i);
            // A line parallel to this slab never enters or leaves it, so the slab only tests
            // whether the start lies within the cell's range.
            if (Math.abs(direction) < 1.0e-12) {
                if (start < lower[i] - EPS || start > lower[i] + 1 + EPS) return null;
                continue;
            }
            double u = (lower[i] - start) / direction, v = (lower[i] + 1 - start) / direction;
            if (u > v) { double swap = u; u = v; v = swap; }
            enter = Math.max(enter, u); exit = Math.min(exit, v);
            // Slab intervals that are disjoint beyond the tolerance mean the line misses the cell.
            if (enter > exit + EPS) return null;
        }
        // Within the tolerance, a slightly reversed interval collapses to its midpoint, giving a
        // zero-length crossing at a touched edge or corner.
        if (enter > exit) enter = exit = (enter + exit) / 2.0;
        // The fraction t is converted to distance; with length 3, t from 0.25 to 0.5 gives 0.75 to
        // 1.5.
        return new Crossing(cell, enter * path.length(), exit * path.length());
    }

    private static double component(BeltPath.Point p, int i) { return i == 0 ? p.x() : i == 1 ? p.y() : p.z(); }
    private static int floor(double v) {
        // Keeps cell coordinates clear of the int limits, so the inclusive x <= hi loops can step
        // past hi without wrapping.
        if (!Double.isFinite(v) || v < -2147483646.0 || v > 2147483645.0)
            throw new IllegalArgumentException("Outside supported block grid");
        return (int)Math.floor(v);
    }
}
