// Stand-in for Flywheel (not the real class): whether a level draws with instanced visuals (a switch, off by default).
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.level.LevelAccessor;

public final class VisualizationManager {
    public static boolean enabled;

    private VisualizationManager() {}

    public static boolean supportsVisualization(LevelAccessor level) {
        // Off unless enabled is set; Flywheel decides by its active backend instead.
        return enabled && level != null;
    }
}
