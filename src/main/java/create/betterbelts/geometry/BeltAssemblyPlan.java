/*
 * Splits the straight path between two endpoint cell centres into ordered segments, one for each
 * block cell the centreline passes through. The constructor computes the layout and cuts the path
 * at every cell entry and exit distance. It assigns each piece to the cell holding its midpoint
 * and merges neighbouring pieces in the same cell. It then checks that the first and last pieces
 * are the start and end cells, that no cell repeats and that every segment cell is reserved.
 * Reserved cells that own no segment become clearance-only cells.
 */
package create.betterbelts.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Ordered logical assembly plan derived from two endpoint cells. */
public final class BeltAssemblyPlan {
    public enum Role { START, MIDDLE, END }
    public record Endpoints(int version, BeltLayout.Cell start, BeltLayout.Cell end) {
        public Endpoints {
            // Equal cells are rejected because the path between their centres would have zero
            // length.
            if (version != 1 || start == null || end == null || start.equals(end))
                throw new IllegalArgumentException("Version 1 and distinct endpoint cells required");
        }
        /**
         * The path runs from centre to centre: cells (0,0,0) and (3,0,0) give a path of length 3
         * from (0.5,0.5,0.5) to (3.5,0.5,0.5).
         */
        public BeltPath path() { return new BeltPath(centre(start), centre(end)); }
        public Endpoints reversed() { return new Endpoints(version, end, start); }
    }
    public record Segment(int index, BeltLayout.Cell cell, Role role, double enterDistance, double exitDistance) {}

    private final Endpoints endpoints;
    private final BeltPath path;
    private final List<Segment> segments;
    private final List<BeltLayout.Cell> reserved;
    private final List<BeltLayout.Cell> clearance;

    public BeltAssemblyPlan(Endpoints endpoints, double width, double below, double above, double endClearance) {
        if (endpoints == null) throw new IllegalArgumentException("Endpoints required");
        this.endpoints = endpoints;
        path = endpoints.path();
        var layout = new BeltLayout(path, width, below, above, endClearance).calculate();
        reserved = layout.reservedCells();

        // The TreeSet sorts the cut distances and drops exact duplicates. Distances 0 and the full
        // length are always cuts, and crossing distances are clamped into that range.
        TreeSet<Double> events = new TreeSet<>();
        events.add(0.0); events.add(path.length());
        for (BeltLayout.Crossing crossing : layout.centrelineCells()) {
            events.add(clamp(crossing.enterDistance(), path.length()));
            events.add(clamp(crossing.exitDistance(), path.length()));
        }
        List<Double> cuts = new ArrayList<>(events);
        List<Segment> raw = new ArrayList<>();
        for (int i = 0; i + 1 < cuts.size(); i++) {
            double a = cuts.get(i), b = cuts.get(i + 1);
            // Skips near-empty pieces, such as two crossing distances that differ only by
            // rounding, or a zero-length crossing where the line touches a cell corner.
            if (b - a <= 1.0e-10) continue;
            // Sampling the midpoint avoids the ambiguity of a cut that lies exactly on a cell
            // boundary.
            BeltLayout.Cell cell = cellAt(path.atDistance((a + b) / 2.0));
            // A run of pieces in the same cell becomes one segment, keeping the first piece's
            // enter distance and the newest exit distance.
            if (!raw.isEmpty() && raw.get(raw.size() - 1).cell.equals(cell)) {
                Segment last = raw.remove(raw.size() - 1);
                raw.add(new Segment(0, cell, Role.MIDDLE, last.enterDistance, b));
            } else raw.add(new Segment(0, cell, Role.MIDDLE, a, b));
        }
        // Fewer than two segments is impossible here, because the start and end cells are distinct
        // and must both own segments.
        if (raw.size() < 2 || !raw.get(0).cell.equals(endpoints.start) || !raw.get(raw.size() - 1).cell.equals(endpoints.end))
            throw new IllegalStateException("Endpoint ownership inconsistent");

        List<Segment> result = new ArrayList<>();
        Set<BeltLayout.Cell> owned = new HashSet<>();
        for (int i = 0; i < raw.size(); i++) {
            Segment s = raw.get(i);
            // A cell that appears again after a different cell means the line re-entered it, and
            // this is rejected.
            if (!owned.add(s.cell)) throw new IllegalStateException("Repeated segment cell");
            if (!reserved.contains(s.cell)) throw new IllegalStateException("Segment outside reservation");
            // Indices are reassigned in path order: the first segment is START, the last is END
            // and all others are MIDDLE.
            result.add(new Segment(i, s.cell,
                i == 0 ? Role.START : i == raw.size() - 1 ? Role.END : Role.MIDDLE,
                s.enterDistance, s.exitDistance));
        }
        segments = List.copyOf(result);
        // Clearance keeps the reservation order and leaves out every segment cell.
        clearance = reserved.stream().filter(c -> !owned.contains(c)).toList();
    }

    public Endpoints endpoints() { return endpoints; }
    public BeltLayout.Cell controllerCell() { return endpoints.start; }
    public BeltPath path() { return path; }
    public List<Segment> segments() { return segments; }
    public List<BeltLayout.Cell> reservedCells() { return reserved; }
    public List<BeltLayout.Cell> clearanceOnlyCells() { return clearance; }

    /**
     * Binary search for the first segment whose exit distance is greater than the clamped
     * distance. With exits 1.0, 2.0 and 3.0, distance 2.0 returns the third segment. Distance 3.0
     * also ends on the last segment, and negative distances clamp to the first.
     */
    public Segment segmentAtDistance(double distance) {
        if (!Double.isFinite(distance)) throw new IllegalArgumentException("Finite distance required");
        double d = clamp(distance, path.length());
        int lo = 0, hi = segments.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (d < segments.get(mid).exitDistance) hi = mid; else lo = mid + 1;
        }
        return segments.get(lo);
    }

    public BeltPath.Point worldAtDistance(double distance) { return path.atDistance(distance); }

    private static double clamp(double d, double length) { return Math.max(0.0, Math.min(length, d)); }
    private static BeltPath.Point centre(BeltLayout.Cell cell) { return new BeltPath.Point(cell.x() + .5, cell.y() + .5, cell.z() + .5); }
    /**
     * Flooring maps a point to the cell that contains it; a coordinate exactly on an integer
     * boundary goes to the higher cell.
     */
    private static BeltLayout.Cell cellAt(BeltPath.Point p) {
        return new BeltLayout.Cell((int)Math.floor(p.x()), (int)Math.floor(p.y()), (int)Math.floor(p.z()));
    }
}
