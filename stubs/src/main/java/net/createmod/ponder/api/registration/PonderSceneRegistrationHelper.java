// Stand-in for Ponder (not the real class): records the storyboards a plugin registers.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    @FunctionalInterface
    public interface StoryBoard {
        void program(SceneBuilder scene, SceneBuildingUtil util);
    }

    /** A registered storyboard: for which component, its scene path, the function building it, tags and ordering. */
    public record Entry<T>(String modId, T component, String path, StoryBoard storyBoard, List<ResourceLocation> tags,
                           List<ResourceLocation> orderAfter, List<ResourceLocation> orderBefore) {
        public Entry<T> orderAfter(String namespace, String path) {
            orderAfter.add(new ResourceLocation(namespace, path));
            return this;
        }

        public Entry<T> orderBefore(String namespace, String path) {
            orderBefore.add(new ResourceLocation(namespace, path));
            return this;
        }
    }

    private final String modId;
    public final List<Entry<T>> entries = new ArrayList<>();

    public PonderSceneRegistrationHelper(String modId) {
        this.modId = modId;
    }

    public Entry<T> addStoryBoard(T component, String path, StoryBoard storyBoard, ResourceLocation... tags) {
        Entry<T> entry = new Entry<>(modId, component, path, storyBoard, List.of(tags), new ArrayList<>(), new ArrayList<>());
        entries.add(entry);
        return entry;
    }
}
