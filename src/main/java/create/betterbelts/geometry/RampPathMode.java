package create.betterbelts.geometry;

import net.minecraft.util.StringRepresentable;

public enum RampPathMode implements StringRepresentable {
	/**
	 * LEGACY states take their shape from their block state alone, without ramp data. Names are the
	 * stored property values.
	 */
	LEGACY("legacy"),
	HORIZONTAL("horizontal"),
	VERTICAL("vertical");

	private final String name;
	RampPathMode(String name) { this.name = name; }
	@Override public String m_7912_() { return name; }
}
