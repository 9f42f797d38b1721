// Stand-in for Flywheel (not the real class): a handle on a model location; every handle made is kept.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private static final Map<ResourceLocation, PartialModel> ALL = new LinkedHashMap<>();

    /**
     * Only the location is held, while Flywheel's PartialModel also gives the baked model once
     * models are loaded.
     */
    private final ResourceLocation location;

    private PartialModel(ResourceLocation location) {
        this.location = location;
    }

    public static synchronized PartialModel of(ResourceLocation location) {
        return ALL.computeIfAbsent(location, PartialModel::new);
    }

    public static synchronized Collection<PartialModel> all() {
        return List.copyOf(ALL.values());
    }

    public ResourceLocation modelLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "PartialModel[" + location + "]";
    }
}
