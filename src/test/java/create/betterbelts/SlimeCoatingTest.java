/*
 * Tests that using the slime stack on any belt segment coats every segment of its chain. Coating
 * sets the SLIMED property to 1, uses one item, plays a sound, marks and syncs each block entity
 * once, and awards the coat_belt criterion of sticky_situation. Clicks are driven either with
 * w.click or by posting a RightClickBlock event on the Forge bus, and the results are read back
 * from states, block entity counters, block update counts and played sounds. Further tests check
 * that other clicks go on uncancelled and that a client world changes nothing. They also check
 * that the chain walk coats nothing when it finds a loop, an unloaded position or more than 1000
 * segments.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class SlimeCoatingTest {
    /**
     * The advancement id whose awarded criteria the tests read.
     */
    static final ResourceLocation STICKY = new ResourceLocation("betterbelts", "sticky_situation");

    static List<BlockPos> line(BlockPos start, int dx, int dy, int n) {
        List<BlockPos> list = new ArrayList<>();
        // Gives n positions stepping dx along x and dy along y, with z fixed.
        for (int i = 0; i < n; i++) list.add(start.m_7918_(i * dx, i * dy, 0));
        return list;
    }

    /** Builds a belt with the connector between shafts on the first and last position. */
    static List<BlockPos> build(BeltWorld w, List<BlockPos> chain, Direction.Axis axis) {
        BlockPos first = chain.get(0), last = chain.get(chain.size() - 1);
        assertEquals(InteractionResult.SUCCESS, w.link(first, last, axis, 32));
        return chain;
    }

    static int slimed(BeltWorld w, List<BlockPos> chain) {
        // Counts the positions whose SLIMED property is 1, so a full coat gives the chain length.
        return (int) chain.stream().filter(p -> w.state(p).m_61143_(BetterBeltsProperties.SLIMED) == 1).count();
    }

    static BlockState belt(BeltPart part, Direction facing) {
        // A raw belt state with a chosen part and facing. Tests place it with setBlock, without
        // link, to build chains that link would not make.
        return AllBlocks.BELT.getDefaultState().m_61124_(BeltBlock.PART, part).m_61124_(BeltBlock.HORIZONTAL_FACING, facing);
    }

    @Test
    void slimeBallCoatsTheWholeChain() {
        BeltWorld w = new BeltWorld();
        // Three chains: flat and 4 long, diagonal and 3 long on Z shafts, and vertical and 4 long
        // on X shafts.
        List<List<BlockPos>> belts = List.of(
                build(w, line(new BlockPos(0, 64, 0), 1, 0, 4), Direction.Axis.Z),
                build(w, line(new BlockPos(0, 64, 10), 1, 1, 3), Direction.Axis.Z),
                build(w, line(new BlockPos(10, 64, 0), 0, 1, 4), Direction.Axis.X));
        ItemStack slime = new ItemStack(Items.f_42518_, 5);
        for (List<BlockPos> chain : belts) {
            // The click lands on the second segment, not the controller, so the walk has to go
            // both ways to coat the whole chain.
            BlockPos clicked = chain.get(1);
            int updates = w.level.getBlockUpdates();
            // The counters are taken before the click so the test can assert exactly one change
            // and one sync per segment.
            int[] changes = chain.stream().mapToInt(p -> w.belt(p).getChanges()).toArray();
            int[] syncs = chain.stream().mapToInt(p -> w.belt(p).getSyncCount()).toArray();
            assertEquals(0, slimed(w, chain));
            assertEquals(InteractionResult.SUCCESS, w.click(clicked, slime));
            assertEquals(chain.size(), slimed(w, chain));
            for (int i = 0; i < chain.size(); i++) {
                BeltBlockEntity be = w.belt(chain.get(i));
                assertEquals(changes[i] + 1, be.getChanges());
                assertEquals(syncs[i] + 1, be.getSyncCount());
            }
            // sendData's update plus the handler's own, per segment
            assertEquals(updates + 2 * chain.size(), w.level.getBlockUpdates());
            // The sound plays at the clicked position, not at the controller.
            assertEquals(new Level.PlayedSound(null, clicked, SoundEvents.f_12392_, SoundSource.BLOCKS, 1f, 1f),
                    w.level.getPlayedSounds().get(w.level.getPlayedSounds().size() - 1));
        }
        // The stack of 5 is left with 2: one item per chain.
        assertEquals(2, slime.m_41613_());
        // One sound per chain, three in all.
        assertEquals(3, w.level.getPlayedSounds().size());
        assertEquals(Set.of("coat_belt"), w.player.m_8960_().getAwarded(STICKY));
    }

    /**
     * Forge's post returns true when the event was cancelled. So false means the handler let the
     * click go on.
     */
    static boolean post(BeltWorld w, BlockPos pos, ItemStack stack) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(w.player, InteractionHand.MAIN_HAND,
                pos, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos)));
    }

    @Test
    void otherClicksGoOnAndClientChangesNothing() {
        BeltWorld w = new BeltWorld();
        List<BlockPos> chain = build(w, line(new BlockPos(0, 64, 0), 1, 0, 3), Direction.Axis.Z);
        BlockPos shaft = new BlockPos(0, 64, 5);
        w.shaft(shaft, Direction.Axis.Z, 0);
        ItemStack slime = new ItemStack(Items.f_42518_, 3);
        // A different item, a slime click on a shaft, and a player who may not build each leave
        // the event uncancelled and change nothing.
        assertFalse(post(w, chain.get(1), new ItemStack(Items.f_42416_)));
        assertFalse(post(w, shaft, slime));
        w.player.setMayBuild(false);
        assertFalse(post(w, chain.get(1), slime));
        assertEquals(0, slimed(w, chain));
        assertEquals(3, slime.m_41613_());

        BeltWorld client = new BeltWorld(true);
        List<BlockPos> two = line(new BlockPos(0, 64, 0), 1, 0, 2);
        // The client world holds a two-segment chain placed directly.
        client.level.setBlock(two.get(0), belt(BeltPart.START, Direction.EAST));
        client.level.setBlock(two.get(1), belt(BeltPart.END, Direction.EAST));
        // On the client the click still reports SUCCESS, but it neither coats, uses the item,
        // plays a sound nor awards the criterion in either world.
        assertEquals(InteractionResult.SUCCESS, client.click(two.get(0), slime));
        assertEquals(0, slimed(client, two));
        assertEquals(3, slime.m_41613_());
        assertTrue(client.level.getPlayedSounds().isEmpty() && w.level.getPlayedSounds().isEmpty());
        assertTrue(w.player.m_8960_().getAwarded(STICKY).isEmpty());
    }

    @Test
    void chainWalkRejectsLoopsUnloadedAndLongChains() {
        BeltWorld w = new BeltWorld();
        ItemStack slime = new ItemStack(Items.f_42518_, 10);
        // Each segment's backward step leads to the next one round the square.
        List<BlockPos> loop = List.of(new BlockPos(0, 64, 0), new BlockPos(0, 64, 1), new BlockPos(1, 64, 1), new BlockPos(1, 64, 0));
        Direction[] facing = {Direction.NORTH, Direction.WEST, Direction.SOUTH, Direction.EAST};
        // Each MIDDLE segment's backward step leads round the square, so the walk never reaches an
        // end. The click reports SUCCESS but nothing is coated.
        for (int i = 0; i < 4; i++) w.level.setBlock(loop.get(i), belt(BeltPart.MIDDLE, facing[i]));
        assertEquals(InteractionResult.SUCCESS, w.click(loop.get(0), slime));
        assertEquals(0, slimed(w, loop));

        List<BlockPos> crossing = build(w, line(new BlockPos(14, 64, 20), 1, 0, 4), Direction.Axis.Z);
        // Unloading the third cell stops the walk, and no part of the chain is coated.
        w.level.setLoaded(new BlockPos(16, 64, 20), false);
        assertEquals(InteractionResult.SUCCESS, w.click(crossing.get(0), slime));
        assertEquals(0, slimed(w, crossing));

        // 1001 raw segments, clicked from either end, coat nothing and use nothing.
        List<BlockPos> longChain = line(new BlockPos(0, 64, 40), 1, 0, 1001);
        for (int i = 0; i <= 1000; i++)
            w.level.setBlock(longChain.get(i), belt(i == 0 ? BeltPart.START : i == 1000 ? BeltPart.END : BeltPart.MIDDLE, Direction.EAST));
        w.click(longChain.get(0), slime);
        w.click(longChain.get(1000), slime);
        assertEquals(0, slimed(w, longChain));
        assertEquals(10, slime.m_41613_());
        assertTrue(w.level.getPlayedSounds().isEmpty());

        // With the last block removed and position 999 made the END, the chain is 1000 long. It is
        // then coated in full, so 1000 is accepted and 1001 is refused.
        w.level.setBlock(longChain.get(1000), Blocks.AIR.m_49966_());
        w.level.setBlock(longChain.get(999), belt(BeltPart.END, Direction.EAST));
        w.click(longChain.get(999), slime);
        assertEquals(1000, slimed(w, longChain.subList(0, 1000)));
        assertEquals(9, slime.m_41613_());

        // Clicking a chain that is already coated still reports SUCCESS but uses no item, plays no
        // sound and causes no block updates.
        int updates = w.level.getBlockUpdates();
        assertEquals(InteractionResult.SUCCESS, w.click(longChain.get(0), slime));
        assertEquals(9, slime.m_41613_());
        assertEquals(1, w.level.getPlayedSounds().size());
        assertEquals(updates, w.level.getBlockUpdates());

        List<BlockPos> creative = build(w, line(new BlockPos(0, 64, 60), 1, 0, 3), Direction.Axis.Z);
        // A creative player coats the chain and hears the sound, but the stack stays at 9.
        w.player.setCreative(true);
        w.click(creative.get(2), slime);
        assertEquals(3, slimed(w, creative));
        assertEquals(9, slime.m_41613_());
        assertEquals(2, w.level.getPlayedSounds().size());
    }
}
