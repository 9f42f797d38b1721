/*
 * Represents a straight, directed segment between two finite points and builds a local frame from
 * it: a unit tangent, a horizontal roller axis perpendicular to the tangent, and a normal equal to
 * tangent × axis. Positions can be looked up by fraction or by distance, and both are clamped to
 * the ends. Point supplies the vector arithmetic and rejects non-finite coordinates.
 */
package create.betterbelts.geometry;

/** Immutable directed centreline path with local frame helpers. */
public final class BeltPath {
    static final double EPS = 1.0e-9;

    public record Point(double x, double y, double z) {
        public Point {
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
                throw new IllegalArgumentException("Finite coordinates required");
        }
        public Point add(Point p) { return new Point(x + p.x, y + p.y, z + p.z); }
        public Point subtract(Point p) { return new Point(x - p.x, y - p.y, z - p.z); }
        public Point scale(double s) { return new Point(x * s, y * s, z * s); }
        public double dot(Point p) { return x * p.x + y * p.y + z * p.z; }
        public double length() { return Math.sqrt(dot(this)); }
        public Point cross(Point p) {
            return new Point(y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
        }
    }

    private final Point a, b, delta, tangent, axis, normal;
    private final double length, horizontal;

    public BeltPath(Point a, Point b) {
        if (a == null || b == null) throw new IllegalArgumentException("Endpoints required");
        this.a = a;
        this.b = b;
        delta = b.subtract(a);
        length = delta.length();
        // Horizontal length is measured in the XZ plane only.
        horizontal = Math.hypot(delta.x, delta.z);
        if (!Double.isFinite(length) || length < EPS) throw new IllegalArgumentException("Distinct endpoints required");
        tangent = delta.scale(1.0 / length);
        // The roller axis is the horizontal direction turned a quarter turn about Y; delta (1,0,0)
        // gives (0,0,1). A vertical path has no horizontal direction, so it uses +X.
        axis = horizontal < EPS ? new Point(1, 0, 0) : new Point(-delta.z / horizontal, 0, delta.x / horizontal);
        normal = tangent.cross(axis);
    }

    public double length() { return length; }
    public double horizontalLength() { return horizontal; }
    /**
     * Positive when the path climbs; a straight-up path gives 90.
     */
    public double inclineDegrees() { return Math.toDegrees(Math.atan2(delta.y, horizontal)); }
    /**
     * Angle from +X toward +Z; vertical paths report 0.
     */
    public double azimuthDegrees() { return horizontal < EPS ? 0 : Math.toDegrees(Math.atan2(delta.z, delta.x)); }
    public Point tangent() { return tangent; }
    public Point rollerAxis() { return axis; }
    public Point surfaceNormal() { return normal; }
    public Point at(double t) {
        finite(t);
        // t is clamped, so at(1.5) returns the end point b.
        return a.add(delta.scale(Math.max(0, Math.min(1, t))));
    }
    public Point atDistance(double distance) { finite(distance); return at(distance / length); }
    public Point surfaceAtDistance(double distance, double offset) {
        finite(offset); return atDistance(distance).add(normal.scale(offset));
    }
    /**
     * Not clamped: points behind the start project negative, and points beyond the end exceed the
     * length.
     */
    public double projectDistance(Point p) { return p.subtract(a).dot(tangent); }
    public BeltPath reversed() { return new BeltPath(b, a); }
    /**
     * True when the roller axis is aligned with neither X nor Z, that is, when the path is
     * diagonal in plan view.
     */
    public boolean requiresAngledRoller() { return Math.abs(axis.x) > EPS && Math.abs(axis.z) > EPS; }

    private static void finite(double n) {
        if (!Double.isFinite(n)) throw new IllegalArgumentException("Finite value required");
    }
}
