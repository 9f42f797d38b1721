/*
 * Checks that the mod adds exactly two Ponder storyboards for Create's belt connector, each placed
 * between two of Create's belt scenes with the expected tags, and that both programs run. A
 * BeltWorld is created before the index is read, and the index is filtered to this mod's entries.
 * Each program then runs against a SceneBuilder whose recorded instructions and block map are
 * inspected; the sticky scene gets a prepared map so its changes to the SLIMED value can be read
 * back.
 */
package create.betterbelts.client.ponder;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;

import create.betterbelts.BeltWorld;
import create.betterbelts.BetterBeltsProperties;

import java.util.List;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class PonderScenesTest {

    @Test
    void bothStoryboardsRegisterInOrderAndBuild() {
        new BeltWorld();
        List<PonderSceneRegistrationHelper.Entry<ResourceLocation>> boards = PonderIndex.getStoryBoards().stream()
                .filter(e -> e.modId().equals("betterbelts")).toList();
        assertEquals(List.of("belt/custom_angles", "belt/sticky_vertical"),
                boards.stream().map(PonderSceneRegistrationHelper.Entry::path).toList());
        ResourceLocation connector = new ResourceLocation("create", "belt_connector");
        assertEquals(connector, boards.get(0).component());
        assertEquals(connector, boards.get(1).component());
        // Together these place custom angles after belt_directions and before belt_transport, and
        // sticky vertical after belt_transport and before belt_casing.
        assertEquals(List.of(new ResourceLocation("create", "belt_directions")), boards.get(0).orderAfter());
        assertEquals(List.of(new ResourceLocation("create", "belt_transport")), boards.get(0).orderBefore());
        assertEquals(List.of(new ResourceLocation("create", "belt_transport")), boards.get(1).orderAfter());
        assertEquals(List.of(new ResourceLocation("create", "belt_casing")), boards.get(1).orderBefore());
        assertEquals(List.of(), boards.get(0).tags());
        assertEquals(List.of(AllCreatePonderTags.LOGISTICS), boards.get(1).tags());

        SceneBuilder custom = new SceneBuilder();
        boards.get(0).storyBoard().program(custom, new SceneBuildingUtil());
        assertEquals(new SceneBuilder.Instruction("title", List.of("belt_custom_angles", "Custom Belt Angles")),
                custom.instructions.get(0));
        assertTrue(custom.instructions.stream().anyMatch(i -> i.name().equals("attachKeyFrame")));

        SceneBuilder sticky = new SceneBuilder();
        BlockState belt = AllBlocks.BELT.getDefaultState();
        // Two belt states and a stone block are placed first; after the program only the belt at
        // (2, 3, 2) has SLIMED 1, the one at (2, 1, 3) keeps 0, and the stone is left as it was.
        BlockPos inside = new BlockPos(2, 3, 2), outside = new BlockPos(2, 1, 3), stone = new BlockPos(2, 2, 2);
        sticky.blocks.put(inside, belt);
        sticky.blocks.put(outside, belt);
        sticky.blocks.put(stone, Blocks.STONE.m_49966_());
        boards.get(1).storyBoard().program(sticky, new SceneBuildingUtil());
        assertEquals("belt_sticky_vertical", sticky.instructions.get(0).args().get(0));
        assertEquals(1, sticky.blocks.get(inside).m_61143_(BetterBeltsProperties.SLIMED));
        assertEquals(0, sticky.blocks.get(outside).m_61143_(BetterBeltsProperties.SLIMED));
        assertEquals(Blocks.STONE.m_49966_(), sticky.blocks.get(stone));
        assertTrue(sticky.instructions.stream().anyMatch(i -> i.name().equals("createItemOnBelt")));
    }
}
