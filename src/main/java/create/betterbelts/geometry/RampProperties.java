/*
 * Declares the block state properties that mark a belt block as a ramp and hold its run length,
 * phase, direction and path mode.
 */
package create.betterbelts.geometry;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class RampProperties {

	public static final IntegerProperty LENGTH = IntegerProperty.m_61631_("betterbelts_ramp_length", RampRunTopology.MIN_RUN, RampRunTopology.MAX_RUN);
	public static final BooleanProperty RAMP = BooleanProperty.m_61465_("betterbelts_ramp");
	public static final IntegerProperty PHASE = IntegerProperty.m_61631_("betterbelts_ramp_phase", 0, 3);
	public static final BooleanProperty DESCENDING = BooleanProperty.m_61465_("betterbelts_ramp_descending");
	public static final EnumProperty<RampPathMode> PATH_MODE = EnumProperty.m_61587_(
			"betterbelts_ramp_path", RampPathMode.class);

	private RampProperties() {}

	public static boolean isRamp(BlockState state) {
		// The presence check comes first because reading a property a state lacks throws.
		return state.m_61138_(RAMP) && state.m_61143_(RAMP);
	}

	public static boolean isGeneral(BlockState state) {
		// Ramps without PATH_MODE, or with LEGACY, take their shape from the state alone.
		return isRamp(state) && state.m_61138_(PATH_MODE) && state.m_61143_(PATH_MODE) != RampPathMode.LEGACY;
	}
}
