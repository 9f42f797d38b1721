/*
 * Supplies the mod ID to Create's ponder system and adds two storyboards to the belt connector's
 * ponder. Each one is pinned between two of Create's belt scenes, and only the sticky-vertical
 * scene carries the LOGISTICS tag.
 */
package create.betterbelts.client.ponder;

import com.simibubi.create.AllItems;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;

import create.betterbelts.BetterBelts;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers Better Belts ponder scenes with Create's ponder API.
 */
public final class BetterBeltsPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return BetterBelts.MOD_ID;
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Both scenes are keyed to the belt connector item ID, so they join that item's existing
        // scene sequence.
        ResourceLocation belt = AllItems.BELT_CONNECTOR.getId();

        // Order the scenes among Create's own belt scenes.
        helper.addStoryBoard(belt, "belt/custom_angles", BetterBeltsPonderScenes::customAngles)
                .orderAfter("create", "belt_directions")
                .orderBefore("create", "belt_transport");
        helper.addStoryBoard(belt, "belt/sticky_vertical", BetterBeltsPonderScenes::stickyVertical,
                        AllCreatePonderTags.LOGISTICS)
                .orderAfter("create", "belt_transport")
                .orderBefore("create", "belt_casing");
    }
}
