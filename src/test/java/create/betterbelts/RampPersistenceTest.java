/*
 * Tests how belt block entities save and restore the mod's ramp and assembly data under the keys
 * BetterBeltsRamp and BetterBeltsAssembly. save writes a belt of the shared world into a fresh
 * tag, optionally dropping keys, and load reads such a tag into a new block entity, optionally
 * registered in the level first; ramp and assembly read the result through the access interfaces
 * the belt implements. The cases are round trips, fallback when a key is missing, rejected data, a
 * client rebuilding a ramp with a wait after failure, and legacy path positions.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.geometry.BeltAssemblyAccess;
import create.betterbelts.geometry.BeltAssemblyData;
import create.betterbelts.geometry.BeltAssemblyPlan;
import create.betterbelts.geometry.BeltLayout;
import create.betterbelts.geometry.LegacyBeltPathPosition;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RampPersistenceTest {
    /**
     * JUnit makes a new instance per test by default, so each test builds in its own world.
     */
    final BeltWorld w = new BeltWorld();

    static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /**
     * Links at speed 32 and returns the RampData naming both ends, the value every segment is
     * expected to hold.
     */
    RampData build(BlockPos a, BlockPos b) {
        w.link(a, b, Direction.Axis.Z, 32);
        return new RampData(a, b);
    }

    CompoundTag save(BlockPos pos, String... drop) {
        CompoundTag tag = new CompoundTag();
        w.belt(pos).write(tag, false);
        for (String key : drop) tag.m_128473_(key);
        return tag;
    }

    BeltBlockEntity load(BlockPos pos, CompoundTag tag, boolean inLevel) {
        BeltBlockEntity be = new BeltBlockEntity(pos, w.state(pos));
        // Registering first lets the read see the level; only the legacy test needs this.
        if (inLevel) w.level.setBlockEntity(be);
        be.read(tag, false);
        return be;
    }

    static RampData ramp(BeltBlockEntity be) {
        return ((RampDataAccess) be).betterbelts$getRampData();
    }

    static BeltAssemblyData assembly(BeltBlockEntity be) {
        return ((BeltAssemblyAccess) be).betterbelts$getAssemblyData();
    }

    @Test
    void saveAndLoadCarryRampAndAssemblyData() {
        RampData ordinary = build(p(0, 64, 0), p(3, 65, 0));
        RampData general = build(p(0, 64, 10), p(3, 66, 10));
        // The assembly data the ordinary ramp is expected to save on every segment.
        BeltAssemblyData attached = new BeltAssemblyData(new BeltAssemblyPlan.Endpoints(1,
                new BeltLayout.Cell(0, 64, 0), new BeltLayout.Cell(3, 65, 0)), .875, .3125, .3125, .5);
        // Start, a middle segment and the end all save the same ramp and assembly data.
        for (BlockPos pos : new BlockPos[] {p(0, 64, 0), p(2, 64, 0), p(3, 65, 0)}) {
            CompoundTag tag = save(pos);
            assertEquals(ordinary.save(), tag.m_128469_("BetterBeltsRamp"));
            assertEquals(attached.save(), tag.m_128469_("BetterBeltsAssembly"));
            assertEquals(attached, assembly(load(pos, tag, false)));
            // Without its ramp key, the ordinary ramp resolves from the assembly data alone.
            assertEquals(ordinary, ramp(load(pos, save(pos, "BetterBeltsRamp"), false)));
        }
        // (2,65,10) is a middle segment of the general ramp, which saves no assembly key; its ramp
        // still loads and its assembly stays null.
        CompoundTag tag = save(p(2, 65, 10));
        assertFalse(tag.m_128441_("BetterBeltsAssembly"));
        BeltBlockEntity loaded = load(p(2, 65, 10), tag, false);
        assertEquals(general, ramp(loaded));
        assertNull(assembly(loaded));

        // Keys left in a reused tag are removed when the belt has no such data.
        CompoundTag stale = save(p(0, 64, 0));
        // Reading an empty tag clears loaded's data; writing it into a tag still holding the
        // start's keys must then remove them.
        loaded.read(new CompoundTag(), false);
        loaded.write(stale, false);
        assertFalse(stale.m_128441_("BetterBeltsRamp") || stale.m_128441_("BetterBeltsAssembly"));
    }

    @Test
    void rejectedDataIsDroppedAndAssemblyIsSetOnlyOnLoadedServers() {
        build(p(0, 64, 0), p(3, 65, 0));
        CompoundTag tag = save(p(0, 64, 0));
        // Version 2 makes the assembly data unreadable; stderr is captured to check the warning
        // and restored in finally even if read throws.
        tag.m_128469_("BetterBeltsAssembly").m_128405_("Version", 2);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        BeltBlockEntity be;
        try {
            be = new BeltBlockEntity(p(0, 64, 0), w.state(p(0, 64, 0)));
            be.read(tag, true);
        } finally {
            System.setErr(err);
        }
        assertNull(assembly(be));
        assertTrue(log.toString().contains("WARN"), log.toString());
        // The boolean given to read is the one reported as packet=.
        assertTrue(log.toString().contains("BeltAssembly READ rejected pos=" + p(0, 64, 0)
                + " packet=true reason=invalid-or-unsupported-data"), log.toString());

        BeltAssemblyData data = assembly(w.belt(p(0, 64, 0)));
        // The block entity made here is in no level, so assigning assembly data throws with this
        // message; the client check shows a placed entity is refused too when its level is
        // client-side.
        String message = assertThrows(IllegalStateException.class,
                () -> ((BeltAssemblyAccess) be).betterbelts$setAssemblyData(data)).getMessage();
        assertEquals("Assembly metadata must be assigned on a loaded server level", message);
        BeltWorld client = new BeltWorld(true);
        client.level.setBlock(p(0, 64, 0), w.state(p(0, 64, 0)));
        assertThrows(IllegalStateException.class,
                () -> ((BeltAssemblyAccess) client.belt(p(0, 64, 0))).betterbelts$setAssemblyData(data));
    }

    @Test
    void clientRebuildsGeneralRampFromTheChainAndWaitsAfterFailure() {
        RampData general = build(p(0, 64, 10), p(3, 66, 10));
        BlockPos[] cells = {p(0, 64, 10), p(1, 64, 10), p(2, 65, 10), p(3, 66, 10)};
        BeltWorld client = new BeltWorld(true);
        for (BlockPos pos : cells) {
            client.level.setBlock(pos, w.state(pos));
            // Each cell is copied to a client world and read with the ramp key removed, so the
            // middle segment must rebuild the ramp from the chain of belts.
            client.belt(pos).read(save(pos, "BetterBeltsRamp"), true);
        }
        assertEquals(general, ramp(client.belt(cells[2])));

        BeltBlockEntity first = client.belt(cells[1]);
        // Removing cells[2] at game time 100 makes the lookup from cells[1] fail.
        client.level.setBlock(cells[2], Blocks.AIR.m_49966_());
        client.level.setGameTime(100);
        assertNull(ramp(first));
        client.level.setBlock(cells[2], w.state(cells[2]));
        // After a failure the lookup waits 20 ticks: at 119 it is still null though the block is
        // back, and at 120 it resolves.
        client.level.setGameTime(119);
        assertNull(ramp(first));
        client.level.setGameTime(120);
        assertEquals(general, ramp(first));
    }

    @Test
    void legacyRampsResolveFromAssemblyDataOrFiveSegments() {
        // (0,64,20) to (4,65,20) has five segments, so with both keys removed its ramp is still
        // found from the level; the four-segment ramp at z 0 is not.
        RampData four = build(p(0, 64, 20), p(4, 65, 20));
        String[] both = {"BetterBeltsRamp", "BetterBeltsAssembly"};
        assertEquals(four, ramp(load(p(2, 64, 20), save(p(2, 64, 20), both), true)));
        build(p(0, 64, 0), p(3, 65, 0));
        assertNull(ramp(load(p(1, 64, 0), save(p(1, 64, 0), both), true)));

        BeltBlockEntity start = w.belt(p(0, 64, 0)), end = w.belt(p(3, 65, 0));
        assertVec(2, 65, .5, LegacyBeltPathPosition.resolve(start, 2));
        assertVec(3, 65.5 - 1 / 6d, .5, LegacyBeltPathPosition.resolve(end, 1));
        // Past the end the path extends along its slope: 4 blocks along, 4/3 up from the start centre.
        assertVec(4.5, 64.5 + 4 / 3d, .5, LegacyBeltPathPosition.resolve(start, 4.5f));
        // NaN yields null, and the middle segment (2,64,0) yields null here as well.
        assertNull(LegacyBeltPathPosition.resolve(start, Float.NaN));
        assertNull(LegacyBeltPathPosition.resolve(w.belt(p(2, 64, 0)), 1));
    }

    static void assertVec(double x, double y, double z, Vec3 v) {
        // All three coordinates are compared in one assertion, so a failure shows the whole
        // vector.
        assertArrayEquals(new double[] {x, y, z}, new double[] {v.f_82479_, v.f_82480_, v.f_82481_}, 1e-6);
    }
}
