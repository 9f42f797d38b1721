// Stand-in for Ponder (not the real class): the index of ponder plugins and the storyboards they registered.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderSceneRegistrationHelper.Entry<ResourceLocation>> STORY_BOARDS = new ArrayList<>();

    private PonderIndex() {}

    public static synchronized void addPlugin(PonderPlugin plugin) {
        // Runs the plugin's registration at once, while Ponder only stores the plugin and
        // registers its scenes later.
        PonderSceneRegistrationHelper<ResourceLocation> helper = new PonderSceneRegistrationHelper<>(plugin.getModId());
        plugin.registerScenes(helper);
        STORY_BOARDS.addAll(helper.entries);
    }

    /** Every storyboard registered so far, in registration order. */
    public static synchronized List<PonderSceneRegistrationHelper.Entry<ResourceLocation>> getStoryBoards() {
        return List.copyOf(STORY_BOARDS);
    }
}
