// Stand-in for Flywheel (not the real class): the context visuals create their instances in; it keeps them.
package dev.engine_room.flywheel.api.visualization;

import java.util.ArrayList;
import java.util.List;

public class VisualizationContext {
    /** Every instance created in this context, in order. */
    public final List<Object> instances = new ArrayList<>();
}
