/*
 * Models a straight ramp segment between two points that differ in height and along exactly one
 * horizontal axis; t runs from a at 0 to b at 1.
 */
package create.betterbelts.geometry;

public final class RampGeometry {

	public record Point(double x, double y, double z) {}

	private final Point a, b;
	private final double length;

	public RampGeometry(Point a, Point b) {
		double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
		if ((dx == 0) == (dz == 0) || dy == 0) throw new IllegalArgumentException("One horizontal axis and nonzero height required");
		this.a = a;
		this.b = b;
		length = Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double length() { return length; }
	public double angleDegrees() { return Math.toDegrees(Math.atan2(b.y - a.y, Math.hypot(b.x - a.x, b.z - a.z))); }

	public Point at(double t) {
		t = Math.max(0, Math.min(1, t));
		return new Point(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}

	public Point tangent() {
		return new Point((b.x - a.x) / length, (b.y - a.y) / length, (b.z - a.z) / length);
	}

	/**
	 * Unit vector perpendicular to the tangent in its vertical plane, pointing upward (y = h); h
	 * is nonzero because the constructor demands horizontal movement.
	 */
	public Point normal() {
		Point t = tangent();
		double h = Math.hypot(t.x, t.z);
		return new Point(-t.x * t.y / h, h, -t.z * t.y / h);
	}

	public Point surfaceAt(double t, double offset) {
		Point p = at(t), n = normal();
		return new Point(p.x + n.x * offset, p.y + n.y * offset, p.z + n.z * offset);
	}

	public double textureDistance(double t) { return t * length; }
}
