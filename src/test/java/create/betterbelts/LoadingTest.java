/*
 * Checks that the mod is wired into the game: every mixin named in betterbelts.mixins.json must
 * have been applied by MixinAgent, belt block states must carry the mod's extra properties with
 * fixed defaults, and the Forge event bus handlers must cancel some interactions and let others
 * pass. Each test first constructs a BeltWorld so the loader has run before any block or registry
 * is read.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import create.betterbelts.geometry.RampPathMode;
import create.betterbelts.geometry.RampProperties;

import host.agent.MixinAgent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void everyMixinOfTheConfigApplies() throws Exception {
        // Constructing the fixture loads the mod; the world itself is not used here.
        new BeltWorld();
        // Loading each target class with initialisation forces it through the agent now, so
        // appliedMixins covers every target and not only classes some earlier test happened to
        // touch.
        for (String target : MixinAgent.targets())
            Class.forName(target, true, ClassLoader.getSystemClassLoader());
        List<String> applied = new ArrayList<>();
        MixinAgent.appliedMixins().values().forEach(applied::addAll);
        String config;
        try (InputStream in = getClass().getResourceAsStream("/betterbelts.mixins.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Any quoted word ending in Mixin or Access counts as a listed name, so config entries
        // must keep those endings to be checked at all.
        Matcher name = Pattern.compile("\"(\\w+(Mixin|Access))\"").matcher(config);
        int listed = 0;
        while (name.find()) {
            listed++;
            assertTrue(applied.contains("create.betterbelts.mixin." + name.group(1)), name.group(1));
        }
        // The fixed count keeps the test from passing with a pattern that matches nothing, where
        // the loop's contains checks would never run.
        assertEquals(21, listed);
        assertEquals(List.of(), MixinAgent.errors());
    }

    @Test
    void beltStatesCarryTheModsPropertiesAndDefaults() {
        new BeltWorld();
        BlockState belt = AllBlocks.BELT.getDefaultState();
        assertEquals(0, belt.m_61143_(BetterBeltsProperties.SLIMED));
        assertFalse(belt.m_61143_(RampProperties.RAMP));
        assertEquals(RampPathMode.LEGACY, belt.m_61143_(RampProperties.PATH_MODE));
        assertEquals(0, belt.m_61143_(RampProperties.PHASE));
        assertFalse(belt.m_61143_(RampProperties.DESCENDING));
        assertEquals(4, belt.m_61143_(RampProperties.LENGTH));
        // Only the belt reports a dynamic shape, and the shaft's state lacks SLIMED, so the extra
        // behaviour is not spread to every block.
        assertTrue(AllBlocks.BELT.get().hasDynamicShape());
        assertFalse(AllBlocks.SHAFT.get().hasDynamicShape());
        assertFalse(AllBlocks.SHAFT.getDefaultState().m_61138_(BetterBeltsProperties.SLIMED));
    }

    @Test
    void theThreeHandlersAnswerOnTheForgeBus() {
        BeltWorld world = new BeltWorld();
        BlockPos vertical = new BlockPos(0, 64, 0);
        // A bare vertical belt state is set with no shafts or controller, so the handlers react to
        // the block state alone.
        world.level.setBlock(vertical, AllBlocks.BELT.getDefaultState().m_61124_(BeltBlock.SLOPE, BeltSlope.VERTICAL));
        PlayerInteractEvent.RightClickBlock casing = rightClick(world, vertical, AllBlocks.ANDESITE_CASING.asStack());
        // post returns true when a handler cancelled the event; getCancellationResult then holds
        // the answer it chose, FAIL for the casing and SUCCESS for the other item.
        assertTrue(MinecraftForge.EVENT_BUS.post(casing));
        assertEquals(InteractionResult.FAIL, casing.getCancellationResult());

        PlayerInteractEvent.RightClickBlock slime = rightClick(world, vertical, new ItemStack(Items.f_42518_));
        assertTrue(MinecraftForge.EVENT_BUS.post(slime));
        assertEquals(InteractionResult.SUCCESS, slime.getCancellationResult());

        BlockPos stone = new BlockPos(5, 64, 0);
        world.level.setBlock(stone, Blocks.STONE.m_49966_());
        // The same item on stone is not cancelled, so that handler acts only on belts.
        assertFalse(MinecraftForge.EVENT_BUS.post(rightClick(world, stone, new ItemStack(Items.f_42518_))));

        // Shafts three along and one up on Z make the same shape as an ordinary ramp; SUCCESS
        // confirms the ramp exists before the place events are posted.
        assertEquals(InteractionResult.SUCCESS,
                world.link(new BlockPos(10, 64, 0), new BlockPos(13, 65, 0), Direction.Axis.Z, 8));
        BlockState shaft = AllBlocks.SHAFT.getDefaultState().m_61124_(ShaftBlock.AXIS, Direction.Axis.Z);
        // (12,65,0) is right above the ramp's third segment at (12,64,0), beside the raised end at
        // (13,65,0), so a shaft there is cancelled; at (11,68,0), well clear, the same shaft
        // passes.
        assertTrue(MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(world.level, new BlockPos(12, 65, 0), shaft, world.player)));
        assertFalse(MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(world.level, new BlockPos(11, 68, 0), shaft, world.player)));
    }

    /**
     * The stack goes into the main hand first because the event is built from the player and hand
     * only, not from the stack.
     */
    private static PlayerInteractEvent.RightClickBlock rightClick(BeltWorld world, BlockPos pos, ItemStack stack) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return new PlayerInteractEvent.RightClickBlock(world.player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos));
    }
}
