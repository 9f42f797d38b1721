/*
 * Builds a float vertex buffer for a belt ramp by bending flat template faces along a kinked path.
 * build walks the run in sections: one start cap, one or more middle pieces and one end cap. It
 * places each template face at its distance along the run and re-maps the caps' v with arcTexture.
 * It then cuts each face where the path bends and passes the pieces to emit, which slices them
 * into single texture tiles, maps them through strand and appends triangles. Every append goes to
 * one growing Out buffer, which build trims before returning.
 */
package create.betterbelts.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GeneralRampMeshBuilder {
	/**
	 * Floats per output vertex: position, u, v and normal, matching the eight values vertex
	 * writes.
	 */
	public static final int STRIDE = 8;
	/**
	 * Largest outward push map gives vertices at either end of the horizontal span; it fades to
	 * zero 0.625 blocks away.
	 */
	private static final double END_SKIN = 1.0 / 128.0;
	private GeneralRampMeshBuilder() {
	}

	/**
	 * Template vertex: x and y in 0..16 pixel units, z as distance along the run in blocks, then
	 * texture u and v.
	 */
	private record Vertex(double x, double y, double z, double u, double v) {
		Vertex lerp(Vertex b, double t) {
			return new Vertex(x + (b.x - x) * t, y + (b.y - y) * t, z + (b.z - z) * t,
					u + (b.u - u) * t, v + (b.v - v) * t);
		}
	}

	/**
	 * Growable float buffer; size counts the used slots.
	 */
	private static final class Out {
		float[] data = new float[8192];
		int size;

		void add(double... values) {
			if (size + values.length > data.length) {
				// Grows to at least double the capacity, so a long run of adds costs amortised
				// linear time.
				data = Arrays.copyOf(data, Math.max(data.length * 2, size + values.length));
			}
			for (double value : values) {
				data[size++] = (float) value;
			}
		}
	}
	/**
	 * mesh holds six face lists: indices 0..2 for the start, middle and end sections with bottom
	 * 0, and 3..5 for bottom 1. Each face is four vertices of five floats x, y, z, u, v, with z
	 * spanning 0..16 across the section.
	 */
	public static float[] build(GeneralRampProfile profile, float[][][] mesh) {
		Out out = new Out();
		// Scales v so the texture repeats a whole number of times; for a 3-by-1 ramp the length of
		// about 3.162 rounds to 3, giving a rate of about 0.949.
		double textureRate = Math.max(1, Math.round(profile.length)) / profile.length;
		double middle = profile.length - 1.0;
		// For the 3-by-1 ramp the middle 2.162 splits into three pieces of about 0.721, so the
		// five sections cover -0.5..0.5, 0.5..2.662 in three steps, and 2.662..3.662.
		int pieces = Math.max(1, (int) Math.ceil(middle));
		for (int section = 0; section < pieces + 2; section++) {
			boolean start = section == 0;
			boolean end = section == pieces + 1;
			int part = start ? 0 : (end ? 2 : 1);
			double length = start || end ? 1.0 : middle / pieces;
			double origin = start ? -0.5
					: (end ? profile.length - 0.5 : 0.5 + (section - 1) * middle / pieces);
			for (int bottom = 0; bottom < 2; bottom++) {
				for (float[] face : mesh[part + bottom * 3]) {
					List<Vertex> polygon = new ArrayList<>(4);
					// The start cap uses 0 for both face sets; elsewhere faces with bottom 0 take
					// negative offsets and faces with bottom 1 positive ones, each tied to the
					// section's origin.
					double uvOrigin = start ? 0.0
							: (end ? (bottom == 0 ? -profile.length : profile.length)
									: (bottom == 0 ? (0.5 - origin) - length : 0.5 + origin));
					for (int k = 0; k < 4; k++) {
						// Template z 0..16 becomes a distance within [origin, origin + length].
						double distance = origin + (face[k * 5 + 2] / 16.0) * length;
						double v = (uvOrigin + face[k * 5 + 4] * length) * textureRate;
						polygon.add(new Vertex(face[k * 5], face[k * 5 + 1], distance, face[k * 5 + 3], v));
					}
					// Only the caps are re-mapped, because arc returns s unchanged between 0.5 and
					// L - 0.5.
					if (start || end) {
						polygon = arcTexture(polygon, profile);
					}
					for (List<Vertex> piece : splitAtKinks(polygon, profile)) {
						emit(piece, profile, out);
					}
				}
			}
		}
		// Trims to exactly the written floats, a multiple of STRIDE.
		return Arrays.copyOf(out.data, out.size);
	}
	/**
	 * Cuts a polygon at path distances 0 and L, where strand switches between flat and sloped,
	 * giving up to three pieces in order: below 0, between, above L. It stops early once the
	 * remainder has fewer than three vertices.
	 */
	private static List<List<Vertex>> splitAtKinks(List<Vertex> polygon, GeneralRampProfile profile) {
		List<List<Vertex>> result = new ArrayList<>();
		List<Vertex> rest = polygon;
		for (double offset : new double[] {0.0, profile.length}) {
			if (rest.size() < 3) {
				break;
			}
			List<Vertex> below = clipZ(rest, offset, false);
			if (below.size() >= 3) {
				result.add(below);
			}
			rest = clipZ(rest, offset, true);
		}
		if (rest.size() >= 3) {
			result.add(rest);
		}
		return result;
	}

	/**
	 * Sutherland–Hodgman clip against the plane z = offset: upper keeps the side at or above it,
	 * otherwise the side at or below it. Vertices exactly on the plane count as inside either way.
	 */
	private static List<Vertex> clipZ(List<Vertex> input, double offset, boolean upper) {
		List<Vertex> result = new ArrayList<>();
		if (input.isEmpty()) {
			return result;
		}
		Vertex prev = input.get(input.size() - 1);
		double pv = prev.z - offset;
		boolean pin = upper ? pv >= 0.0 : pv <= 0.0;
		for (Vertex cur : input) {
			double cv = cur.z - offset;
			boolean cin = upper ? cv >= 0.0 : cv <= 0.0;
			// Near-flat edges add no crossing point, which avoids dividing by almost zero.
			if (cin != pin && Math.abs(cv - pv) > 1.0e-12) {
				result.add(prev.lerp(cur, -pv / (cv - pv)));
			}
			if (cin) {
				result.add(cur);
			}
			prev = cur;
			pv = cv;
			pin = cin;
		}
		return result;
	}
	/**
	 * The same clip on texture v: lower true keeps v >= boundary, false keeps v <= boundary.
	 */
	private static List<Vertex> clipV(List<Vertex> input, double boundary, boolean lower) {
		List<Vertex> result = new ArrayList<>();
		if (input.isEmpty()) {
			return result;
		}
		Vertex prev = input.get(input.size() - 1);
		double pv = prev.v;
		boolean pin = lower ? pv >= boundary : pv <= boundary;
		for (Vertex cur : input) {
			double cv = cur.v;
			boolean cin = lower ? cv >= boundary : cv <= boundary;
			if (cin != pin && Math.abs(cv - pv) > 1.0e-12) {
				result.add(prev.lerp(cur, (boundary - pv) / (cv - pv)));
			}
			if (cin) {
				result.add(cur);
			}
			prev = cur;
			pv = cv;
			pin = cin;
		}
		return result;
	}
	/**
	 * r is the vertex's offset from template height 8, in blocks; strand turns (z, r) into
	 * horizontal and vertical position, and template x becomes the across coordinate centred on 8.
	 */
	private static double[] map(Vertex v, GeneralRampProfile profile) {
		double r = (v.y - 8.0) / 16.0;
		double[] p = strand(v.z, r, profile);
		double x = p[0];
		double distance = Math.min(Math.abs(x), Math.abs(x - profile.horizontal));
		// Example: at either end the skin is 1/128, 0.3125 away it is 1/256, and from 0.625 on it
		// is zero. It pushes height outward by the sign of r, and pushes x outward past either
		// end.
		double skin = END_SKIN * Math.max(0.0, 1.0 - distance / 0.625);
		double height = p[1] + Math.signum(r) * skin;
		double extension = x < 0.0 ? -skin : (x > profile.horizontal ? skin : 0.0);
		return new double[] {x + extension, height, (v.x - 8.0) / 16.0};
	}
	/**
	 * Squeezes the flat stretch from -TOP to 0 so s = 0 lands on rm and s = -TOP stays put; below
	 * -TOP s passes through, and the 0.02 floor keeps the mapping increasing.
	 */
	private static double startFlat(double s, double rm) {
		double a = -GeneralRampProfile.TOP;
		if (s <= a) {
			return s;
		}
		return a + (s - a) * Math.max(0.02, (rm - a) / -a);
	}

	/**
	 * Mirror of startFlat past the far end: ds = 0 maps to rm and ds = TOP maps to TOP.
	 */
	private static double endFlat(double ds, double rm) {
		double b = GeneralRampProfile.TOP;
		if (ds >= b) {
			return ds;
		}
		return rm + ds * Math.max(0.02, (b - rm) / b);
	}

	/**
	 * Strand at offset r: flat at height r before 0, offset r perpendicular to the slope in the
	 * middle, flat at rise + r after L. The 0.5-long transitions are stretched by f and g so they
	 * join exactly. Since mitre = (cos - 1) / sin, rm(1 + cos) = -r·sin, so at s = 0.5 x = rm +
	 * (0.5 + rm)cos = 0.5cos - r·sin, matching the middle branch.
	 */
	static double[] strand(double s, double r, GeneralRampProfile profile) {
		double L = profile.length;
		double cos = profile.cos;
		double sin = profile.sin;
		double rm = profile.startKink(r);
		double f = 1.0 + 2.0 * rm;
		double g = 1.0 - 2.0 * rm;
		if (s <= 0.0) {
			return new double[] {startFlat(s, rm), r};
		}
		if (s <= 0.5) {
			double t = s * f;
			return new double[] {rm + t * cos, r + t * sin};
		}
		if (s <= L - 0.5) {
			return new double[] {s * cos - r * sin, s * sin + r * cos};
		}
		if (s <= L) {
			double t = (s - (L - 0.5)) * g;
			double b = L - 0.5;
			return new double[] {b * cos - r * sin + t * cos, b * sin + r * cos + t * sin};
		}
		return new double[] {profile.horizontal + endFlat(s - L, rm), profile.rise + r};
	}
	/**
	 * Distance actually travelled along the strand at offset r, pinned to equal s through the
	 * middle; for example s = 0 gives -rm and s = L gives L - rm.
	 */
	private static double arc(double s, double r, GeneralRampProfile profile) {
		double L = profile.length;
		double rm = profile.startKink(r);
		if (s <= 0.0) {
			return 0.5 - 0.5 * (1.0 + 2.0 * rm) - (rm - startFlat(s, rm));
		}
		if (s <= 0.5) {
			return 0.5 - (0.5 - s) * (1.0 + 2.0 * rm);
		}
		if (s >= L) {
			return L - 0.5 + 0.5 * (1.0 - 2.0 * rm) + (endFlat(s - L, rm) - rm);
		}
		if (s >= L - 0.5) {
			return L - 0.5 + (s - (L - 0.5)) * (1.0 - 2.0 * rm);
		}
		return s;
	}
	/**
	 * On a cap face whose normal is not mostly along z, fits v ≈ k0 + ks·z + kq·q by least squares
	 * (q is y for faces facing mostly along x, x otherwise). It then shifts each v by ks·(arc - z)
	 * so the texture follows the strand's real length. The face is unchanged when degenerate, when
	 * the fit is singular, or when v hardly varies with z.
	 */
	private static List<Vertex> arcTexture(List<Vertex> polygon, GeneralRampProfile profile) {
		Vertex a = polygon.get(0);
		Vertex b = polygon.get(1);
		Vertex c = polygon.get(2);
		double ex = b.x - a.x;
		double ey = b.y - a.y;
		// z goes back to pixel units so the normal test uses the same units as x and y.
		double ez = b.z * 16.0 - a.z * 16.0;
		double fx = c.x - a.x;
		double fy = c.y - a.y;
		double fz = c.z * 16.0 - a.z * 16.0;
		double nx = ey * fz - ez * fy;
		double ny = ez * fx - ex * fz;
		double nz = ex * fy - ey * fx;
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (len < 1.0e-9) {
			return polygon;
		}
		nx /= len;
		ny /= len;
		nz /= len;
		if (Math.abs(nz) > 0.3) {
			return polygon;
		}
		boolean side = Math.abs(nx) > Math.abs(ny);
		double[][] m = new double[3][3];
		double[] rhs = new double[3];
		for (Vertex p : polygon) {
			double q = side ? p.y : p.x;
			double[] row = { 1.0, p.z, q };
			for (int i = 0; i < 3; i++) {
				rhs[i] += row[i] * p.v;
				for (int j = 0; j < 3; j++) {
					m[i][j] += row[i] * row[j];
				}
			}
		}
		double[] k = solve(m, rhs);
		if (k == null) {
			return polygon;
		}
		double ks = k[1];
		if (Math.abs(ks) < 1.0e-6) {
			return polygon;
		}
		List<Vertex> result = new ArrayList<>(polygon.size());
		for (Vertex p : polygon) {
			double r = (p.y - 8.0) / 16.0;
			result.add(new Vertex(p.x, p.y, p.z, p.u,
					p.v + ks * (arc(p.z, r, profile) - p.z)));
		}
		return result;
	}

	/**
	 * Cramer's rule for the 3-by-3 system; returns null when the determinant's magnitude is below
	 * 1e-12.
	 */
	private static double[] solve(double[][] m, double[] b) {
		double d = det(m);
		if (Math.abs(d) < 1.0e-12) {
			return null;
		}
		double[] x = new double[3];
		for (int c = 0; c < 3; c++) {
			double[][] t = new double[3][];
			for (int i = 0; i < 3; i++) {
				t[i] = m[i].clone();
				t[i][c] = b[i];
			}
			x[c] = det(t) / d;
		}
		return x;
	}

	private static double det(double[][] m) {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
				- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}

	/**
	 * Slices the polygon into single-tile strips, fans each strip from its first vertex, maps the
	 * triangles and writes each one as four vertices with the last repeated. Triangles mapping to
	 * near-zero area are dropped.
	 */
	private static void emit(List<Vertex> polygon, GeneralRampProfile profile, Out out) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (Vertex v : polygon) {
			min = Math.min(min, v.v);
			max = Math.max(max, v.v);
		}
		// Example: v from 0.6 to 2.3 visits tiles 0, 1 and 2.
		for (int tile = (int) Math.floor(min); tile <= (int) Math.floor(max); tile++) {
			List<Vertex> p = clipV(clipV(polygon, tile, true), tile + 1.0, false);
			if (p.size() < 3) {
				continue;
			}
			for (int i = 1; i < p.size() - 1; i++) {
				Vertex p0 = p.get(0);
				Vertex p1 = p.get(i);
				Vertex p2 = p.get(i + 1);
				double[] w0 = map(p0, profile);
				double[] w1 = map(p1, profile);
				double[] w2 = map(p2, profile);
				double ax = w1[0] - w0[0];
				double ay = w1[1] - w0[1];
				double az = w1[2] - w0[2];
				double bx = w2[0] - w0[0];
				double by = w2[1] - w0[1];
				double bz = w2[2] - w0[2];
				double cx = ay * bz - az * by;
				double cy = az * bx - ax * bz;
				double cz = ax * by - ay * bx;
				double len = Math.sqrt(cx * cx + cy * cy + cz * cz);
				if (len < 1.0e-8) {
					continue;
				}
				// The negated cross product pairs with writing the vertices in p0, p2, p1 order.
				double nx = -cx / len;
				double ny = -cy / len;
				double nz = -cz / len;
				vertex(out, p0, w0, nx, ny, nz, tile);
				vertex(out, p2, w2, nx, ny, nz, tile);
				vertex(out, p1, w1, nx, ny, nz, tile);
				vertex(out, p1, w1, nx, ny, nz, tile);
			}
		}
	}

	private static void vertex(Out out, Vertex v, double[] p, double nx, double ny, double nz, int tile) {
		// v is made tile-relative and clamped to 0..1, so rounding from the clip cannot leave the
		// tile.
		out.add(p[0], p[1], p[2], v.u,
				Math.max(0.0, Math.min(1.0, v.v - tile)), nx, ny, nz);
	}
}
