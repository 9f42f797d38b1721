/*
 * Derives a ramp connection's layout from the start and end positions in RampData: run along one
 * horizontal axis, signed rise, facing and path mode. It maps between cell indices and block
 * positions through FlexibleRampMath, and index inverts position, rejecting any position that
 * doesn't round-trip.
 */
package create.betterbelts.geometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class RampConnectionLayout {

	private RampConnectionLayout() {}

	public static int horizontal(RampData d) {
		return Math.abs(d.end().m_123341_() - d.start().m_123341_())
				+ Math.abs(d.end().m_123343_() - d.start().m_123343_());
	}

	public static int rise(RampData d) { return d.end().m_123342_() - d.start().m_123342_(); }
	public static int span(RampData d) { return FlexibleRampMath.span(horizontal(d), rise(d)); }

	public static Direction facing(RampData d) {
		int dx = d.end().m_123341_() - d.start().m_123341_();
		int dz = d.end().m_123343_() - d.start().m_123343_();
		if ((dx == 0) == (dz == 0) || rise(d) == 0) throw new IllegalArgumentException("Axis-aligned nonflat endpoints required");
		return dx != 0 ? dx > 0 ? Direction.EAST : Direction.WEST : dz > 0 ? Direction.SOUTH : Direction.NORTH;
	}

	public static RampPathMode mode(RampData d) {
		// More rise than run counts as VERTICAL; equal rise and run stays HORIZONTAL.
		return Math.abs(rise(d)) > horizontal(d) ? RampPathMode.VERTICAL : RampPathMode.HORIZONTAL;
	}

	public static BlockPos position(RampData d, int index) {
		FlexibleRampMath.Cell cell = FlexibleRampMath.cell(horizontal(d), rise(d), index);
		return d.start().m_5484_(facing(d), cell.along()).m_6630_(cell.up());
	}

	public static int index(RampData d, BlockPos pos) {
		Direction facing = facing(d);
		int sign = facing.m_122421_().m_122540_();
		int along = facing.m_122434_() == Direction.Axis.X ? (pos.m_123341_() - d.start().m_123341_()) * sign
				: (pos.m_123343_() - d.start().m_123343_()) * sign;
		// VERTICAL paths number cells by height, counted downward when descending; HORIZONTAL ones
		// by distance along facing. Either guess is checked by rebuilding its position, so
		// off-path blocks give -1.
		int index = mode(d) == RampPathMode.VERTICAL
				? (pos.m_123342_() - d.start().m_123342_()) * Integer.signum(rise(d)) : along;
		return index < 0 || index > span(d) || !position(d, index).equals(pos) ? -1 : index;
	}

	public static int phase(RampData d, int index) {
		return FlexibleRampMath.phase(horizontal(d), rise(d), index);
	}

	/**
	 * True only when the state's mode, phase and descending flag agree with what d gives for this
	 * cell.
	 */
	public static boolean matches(RampData d, BlockState state, BlockPos pos) {
		int i = index(d, pos);
		return i >= 0 && RampProperties.isGeneral(state)
				&& state.m_61143_(RampProperties.PATH_MODE) == mode(d)
				&& state.m_61143_(RampProperties.PHASE) == phase(d, i)
				&& state.m_61143_(RampProperties.DESCENDING) == rise(d) < 0;
	}
}
