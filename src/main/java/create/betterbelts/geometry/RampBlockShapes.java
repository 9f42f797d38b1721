/*
 * Builds and caches shapes for ramp belt blocks. Legacy states get their shape from the block
 * state alone, built once per state. General states read RampData from the block entity, find the
 * block's cell on the connection and build a sliced shape from the ramp profile. Those shapes are
 * cached per facing, run, rise and index in a bounded least-recently-used map. Envelope boxes for
 * placement checks are cached the same way, and missing data or an off-path position falls back to
 * the state-only shape.
 */
package create.betterbelts.geometry;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampBlockShapes {

	/**
	 * Size limit for GENERAL and ENVELOPES each; remember evicts one entry once a map passes it.
	 */
	private static final int MAX_GENERAL_SHAPES = 1024;
	/**
	 * Returned for general states when no ramp data or cell index is available.
	 */
	private static final VoxelShape FALLBACK = Shapes.m_83048_(0.0625, 0.1875, 0.0625, 0.9375, 0.8125, 0.9375);
	private static final Map<BlockState, VoxelShape> CACHE = new ConcurrentHashMap<>();
	private record Key(Direction facing, int horizontal, int rise, int index) {}
	/**
	 * Access-ordered, so iteration starts at the least recently used key; reads reorder the map
	 * too, which is why every access holds its lock.
	 */
	private static final Map<Key, VoxelShape> GENERAL = new LinkedHashMap<>(64, .75f, true);
	private static final Map<Key, AABB> ENVELOPES = new LinkedHashMap<>(64, .75f, true);

	private RampBlockShapes() {}

	private static <T> T lookup(Map<Key, T> cache, Key key) { synchronized (cache) { return cache.get(key); } }

	/**
	 * Keeps any value already present and returns whichever value ends up stored, so threads that
	 * built the same key share one instance. Past the limit it removes the first key in access
	 * order.
	 */
	private static <T> T remember(Map<Key, T> cache, Key key, T value) {
		synchronized (cache) {
			T old = cache.get(key);
			if (old != null) return old;
			cache.put(key, value);
			if (cache.size() > MAX_GENERAL_SHAPES) {
				Iterator<Key> it = cache.keySet().iterator();
				it.next();
				it.remove();
			}
			return value;
		}
	}

	/**
	 * Null when pos is not a cell of d's path; facing throws unless the endpoints differ along one
	 * horizontal axis and in height.
	 */
	private static Key key(RampData d, BlockPos pos) {
		int i = RampConnectionLayout.index(d, pos);
		return i < 0 ? null : new Key(RampConnectionLayout.facing(d), RampConnectionLayout.horizontal(d),
				RampConnectionLayout.rise(d), i);
	}

	private static RampData data(BlockGetter world, BlockPos pos) {
		return world.m_7702_(pos) instanceof RampDataAccess access ? access.betterbelts$getRampData() : null;
	}

	public static VoxelShape get(BlockState state) {
		return RampProperties.isGeneral(state) ? FALLBACK : CACHE.computeIfAbsent(state, RampBlockShapes::legacy);
	}

	public static VoxelShape get(BlockState state, BlockGetter world, BlockPos pos) {
		if (!RampProperties.isGeneral(state)) return get(state);
		RampData d = data(world, pos);
		return d == null ? get(state) : forConnection(state, d, pos);
	}

	public static VoxelShape outline(BlockState state, BlockGetter world, BlockPos pos) {
		if (!RampProperties.isGeneral(state)) return get(state);
		RampData d = data(world, pos);
		if (d == null) return get(state);
		return forConnection(state, d, pos);
	}

	public static AABB envelope(BlockState state, BlockGetter world, BlockPos pos) {
		if (!RampProperties.isGeneral(state)) return get(state).m_83215_();
		RampData d = data(world, pos);
		return d == null ? get(state).m_83215_() : envelopeForConnection(state, d, pos);
	}

	public static AABB envelopeForConnection(BlockState state, RampData d, BlockPos pos) {
		if (!RampProperties.isGeneral(state)) return get(state).m_83215_();
		Key k = key(d, pos);
		return k == null ? get(state).m_83215_() : envelope(k);
	}

	public static VoxelShape forConnection(BlockState state, RampData d, BlockPos pos) {
		if (!RampProperties.isGeneral(state)) return get(state);
		Key k = key(d, pos);
		if (k == null) return get(state);
		VoxelShape cached = lookup(GENERAL, k);
		return cached != null ? cached : remember(GENERAL, k, buildGeneral(k));
	}

	/**
	 * A cell covers half a cell's share of the profile length on each side of its centre, except
	 * that the first starts 0.4375 before the profile and the last ends 0.4375 past it. Length 4
	 * over n = 4: index 2 covers 1.5 to 2.5, index 0 covers -0.4375 to 0.5.
	 */
	private static double from(Key k, GeneralRampProfile p, int n) {
		return k.index == 0 ? -.4375 : (k.index - .5) * p.length / n;
	}
	private static double to(Key k, GeneralRampProfile p, int n) {
		return k.index == n ? p.length + .4375 : (k.index + .5) * p.length / n;
	}

	/**
	 * Bounds the profile between s0 and s1 at offsets r0 and r1 by sampling the range ends, the
	 * profile ends and both kinks, dropping samples outside the range. It then subtracts the
	 * cell's along and up offsets so the box is relative to this cell.
	 */
	private static AABB strip(Key k, GeneralRampProfile p, double s0, double s1,
							  double r0, double r1, double across0, double across1) {
		FlexibleRampMath.Cell cell = FlexibleRampMath.cell(k.horizontal, k.rise, k.index);
		double q0 = Double.POSITIVE_INFINITY, q1 = Double.NEGATIVE_INFINITY;
		double y0 = Double.POSITIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
		for (double r : new double[]{r0, r1})
			for (double s : new double[]{s0, s1, 0, p.length, p.startKink(r), p.endKink(r)}) {
				if (s < s0 || s > s1) continue;
				GeneralRampProfile.Point point = p.at(s, r);
				q0 = Math.min(q0, point.along()); q1 = Math.max(q1, point.along());
				y0 = Math.min(y0, point.up()); y1 = Math.max(y1, point.up());
			}
		return bounds(k.facing, q0 - cell.along(), q1 - cell.along(),
				.5 + y0 - cell.up(), .5 + y1 - cell.up(), across0, across1);
	}

	/**
	 * Only used for the first and last cells; any nonzero index takes the far-end cap.
	 */
	private static AABB cap(Key k, GeneralRampProfile p, int n) {
		return k.index == 0 ? strip(k, p, -16.1 / 32, -12.1 / 32, -8 / 32.0, 8 / 32.0, 2.2 / 32, 29.8 / 32)
			: strip(k, p, p.length + 12.1 / 32, p.length + 16.1 / 32, -8 / 32.0, 8 / 32.0, 2.2 / 32, 29.8 / 32);
	}

	private static AABB shaft(Key k) { return bounds(k.facing, -4 / 32.0, 4 / 32.0, 12 / 32.0, 20 / 32.0, 0, 1); }

	/**
	 * One box over the cell's whole range rather than slices, plus cap and shaft on end cells.
	 */
	private static AABB envelope(Key k) {
		AABB cached = lookup(ENVELOPES, k);
		if (cached != null) return cached;
		int n = FlexibleRampMath.span(k.horizontal, k.rise);
		GeneralRampProfile p = GeneralRampProfile.get(k.horizontal, k.rise);
		AABB result = strip(k, p, from(k, p, n), to(k, p, n), -10 / 32.0, 10 / 32.0, 2 / 32.0, 30 / 32.0);
		if (k.index == 0 || k.index == n)
			result = result.m_82367_(cap(k, p, n)).m_82367_(shaft(k));
		return remember(ENVELOPES, k, result);
	}

	private static VoxelShape union(VoxelShape a, VoxelShape b) {
		// Skips the merge while the accumulator is still empty.
		return a.m_83281_() ? b : Shapes.m_83148_(a, b, BooleanOp.f_82695_);
	}

	private static VoxelShape buildGeneral(Key k) {
		int n = FlexibleRampMath.span(k.horizontal, k.rise);
		GeneralRampProfile p = GeneralRampProfile.get(k.horizontal, k.rise);
		double from = from(k, p, n), to = to(k, p, n);
		VoxelShape shape = Shapes.m_83040_();
		double rise = Math.abs(p.at(to, 0).up() - p.at(from, 0).up());
		// Slices follow the centreline rise at 32 per block, held to 16..32: rise 0.75 gives 24,
		// 0.2 gives 16, 1.5 gives 32.
		int slices = Math.max(16, Math.min(32, (int) Math.ceil(rise * 32)));
		for (int i = 0; i < slices; i++) {
			double a = from + (to - from) * i / slices, b = from + (to - from) * (i + 1) / slices;
			shape = union(shape, Shapes.m_83064_(strip(k, p, a, b, -10 / 32.0, 10 / 32.0, 2 / 32.0, 30 / 32.0)));
		}
		if (k.index == 0 || k.index == n) {
			shape = union(shape, Shapes.m_83064_(cap(k, p, n)));
			shape = union(shape, Shapes.m_83064_(shaft(k)));
		}
		return shape.m_83296_();
	}

	/**
	 * END is cell n; other parts take PHASE minus (4 - n), clamped to 0..n-1, so n = 3 with phase
	 * 2 is cell 1. The centreline climbs, or drops when DESCENDING, one block over n cells in 16
	 * slices per block.
	 */
	private static VoxelShape legacy(BlockState state) {
		int n = state.m_61143_(RampProperties.LENGTH);
		int index = state.m_61143_(BeltBlock.PART) == BeltPart.END ? n
			: Math.max(0, Math.min(n - 1, state.m_61143_(RampProperties.PHASE) - (4 - n)));
		int r = state.m_61143_(RampProperties.DESCENDING) ? -1 : 1;
		Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
		// Without h the end cell's centre would be 0.5 + r, a block off; at along = n it becomes
		// 0.5 + r - r = 0.5.
		double h = index == n ? r : 0;
		VoxelShape shape = Shapes.m_83040_();
		for (int i = 0; i < 16; i++) {
			double s = -.5 + i / 16.0, e = s + 1 / 16.0;
			if (index == 0) s = Math.max(s, -.4375);
			if (index == n) e = Math.min(e, .4375);
			if (e <= s) continue;
			double a = legacyCentre(index + s, r, h, n), b = legacyCentre(index + e, r, h, n);
			double low = Math.min(a, b), high = Math.max(a, b);
			shape = Shapes.m_83110_(shape, box(facing, s, e,
					low - 10 / 32.0, high + 10 / 32.0, 2 / 32.0, 30 / 32.0));
		}
		if (index == 0 || index == n) {
			double c = legacyCentre(index, r, h, n);
			shape = Shapes.m_83110_(shape, box(facing, index == 0 ? -16.1 / 32 : 12.1 / 32,
				index == 0 ? -12.1 / 32 : 16.1 / 32, c - 8 / 32.0, c + 8 / 32.0, 2.2 / 32, 29.8 / 32));
			shape = Shapes.m_83110_(shape, box(facing, -4 / 32.0, 4 / 32.0, c - 4 / 32.0, c + 4 / 32.0, 0, 1));
		}
		return shape.m_83296_();
	}

	/**
	 * Clamps along to 0..n; n = 4, rising, along 1.5 gives 0.5 + 1.5/4 = 0.875.
	 */
	private static double legacyCentre(double along, int r, double h, int n) {
		return .5 + Math.max(0, Math.min(n, along)) * r / n - h;
	}

	/**
	 * Along offsets are measured from the block centre and flip sign for negative facings. Min and
	 * max keep the box ordered, and across lies on Z for X-facing ramps and on X otherwise.
	 */
	private static AABB bounds(Direction facing, double from, double to, double y0, double y1,
							   double across0, double across1) {
		double a = .5 + facing.m_122421_().m_122540_() * from;
		double b = .5 + facing.m_122421_().m_122540_() * to;
		return facing.m_122434_() == Direction.Axis.X
			? new AABB(Math.min(a, b), y0, across0, Math.max(a, b), y1, across1)
			: new AABB(across0, y0, Math.min(a, b), across1, y1, Math.max(a, b));
	}

	private static VoxelShape box(Direction facing, double from, double to, double y0, double y1, double across0, double across1) {
		return Shapes.m_83064_(bounds(facing, from, to, y0, y1, across0, across1));
	}
}
