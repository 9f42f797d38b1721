/*
 * Describes a straight ramp that rises rise blocks over horizontal blocks. It gives where a strand
 * offset by r bends, through the mitre factor, and the horizontal position and height reached at a
 * distance along the ramp. Instances are shared through a bounded cache.
 */
package create.betterbelts.geometry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeneralRampProfile {
	public static final double TOP = 5.0 / 16.0;

	public record Point(double along, double up) {
	}

	private record Key(int horizontal, int rise) {
	}

	/**
	 * Access order makes iteration start at the least recently used entry.
	 */
	private static final Map<Key, GeneralRampProfile> CACHE = new LinkedHashMap<>(32, 0.75f, true);

	public final int horizontal;
	public final int rise;
	public final double length;
	public final double cos;
	public final double sin;
	public final double slope;
	public final double secant;
	private final double mitre;

	public static GeneralRampProfile get(int horizontal, int rise) {
		Key key = new Key(horizontal, rise);
		synchronized (CACHE) {
			GeneralRampProfile found = CACHE.get(key);
			if (found != null) {
				return found;
			}
			GeneralRampProfile made = new GeneralRampProfile(horizontal, rise);
			CACHE.put(key, made);
			// Past 256 entries the least recently used one is evicted.
			if (CACHE.size() > 256) {
				Iterator<Key> it = CACHE.keySet().iterator();
				it.next();
				it.remove();
			}
			return made;
		}
	}

	private GeneralRampProfile(int horizontal, int rise) {
		// Rejects horizontal below 1 and zero rise; rise may be negative.
		if (horizontal < 1 || rise == 0) {
			throw new IllegalArgumentException("Invalid ramp");
		}
		this.horizontal = horizontal;
		this.rise = rise;
		length = Math.hypot(horizontal, rise);
		cos = horizontal / length;
		sin = rise / length;
		slope = (double) rise / horizontal;
		secant = 1.0 / cos;
		// Equals (cos - 1) / sin: about -0.162 for a 3-by-1 ramp, so the kink for r = TOP shifts
		// by about -0.051.
		mitre = (1.0 - secant) / slope;
	}
	public double startKink(double r) {
		return r * mitre;
	}

	public double endKink(double r) {
		return length + r * mitre;
	}

	public double startKinkX(double r) {
		return r * mitre;
	}

	public double endKinkX(double r) {
		return horizontal + r * mitre;
	}
	/**
	 * Flat before the kink, cos-scaled along the slope, then flat again; both joins are
	 * continuous, for example s = k0 + length gives horizontal + k0 from either branch.
	 */
	public double horizontalAt(double s, double r) {
		double k0 = startKink(r);
		if (s <= k0) {
			return s;
		}
		if (s >= k0 + length) {
			return horizontal + (s - length);
		}
		return k0 + (s - k0) * cos;
	}

	/**
	 * The slope line raised by r·secant, clamped between the flat heights r and rise + r; min and
	 * max keep this correct for a negative rise.
	 */
	public double heightAt(double x, double r) {
		double line = x * slope + r * secant;
		double lo = Math.min(r, rise + r);
		double hi = Math.max(r, rise + r);
		return line < lo ? lo : (line > hi ? hi : line);
	}

	public Point at(double s, double r) {
		double x = horizontalAt(s, r);
		return new Point(x, heightAt(x, r));
	}
	public Point surfacePoint(double s) {
		return at(s, TOP);
	}

	public double surfaceHeight(double x) {
		double clamped = Math.max(-0.4375, Math.min(horizontal + 0.4375, x));
		return heightAt(clamped, TOP);
	}
}
