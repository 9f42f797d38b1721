/*
 * Drives items through ramps built by the connector: an item entity dropped near the surface is
 * taken into the controller's inventory by level ticks, carried along, and then either handed to
 * the next belt or ejected as an entity past the terminal end. Every world comes from ramp with
 * its controller at A, so inventory checks always read A's belt. System.err is captured around
 * each test and the after-each check requires ramp log lines to appear exactly when
 * BetterBeltsDebug.LOG is set; the debug test forks a JVM that runs main with the switch on.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Items on ramps: pickup from the surface, travel, hand-over and terminal eject (job 8). */
class RampItemsTest {
    /**
     * The start shaft of every ramp, and so its controller.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real stream, put back before the after-each assertion so its failure output is not
     * captured too.
     */
    private PrintStream err;

    /** Rise 1 over 3 is an ordinary ramp, rise 2 over 3 a general one; the controller is at A. */
    static BeltWorld ramp(int rise, float speed) {
        BeltWorld w = new BeltWorld();
        // The end shaft sits three blocks along x and rise blocks up, e.g. rise 1 gives (3,65,0);
        // link puts both shafts on Z, so the belt runs along x.
        BlockPos b = new BlockPos(3, 64 + rise, 0);
        assertEquals(InteractionResult.SUCCESS, w.link(A, b, Direction.Axis.Z, speed));
        return w;
    }

    static ItemEntity drop(BeltWorld w, double x, double y, double z, double up) {
        ItemEntity item = new ItemEntity(w.level, x, y, z, new ItemStack(Items.f_42416_));
        // Only vertical motion is set; a positive up makes the item rise instead of resting.
        item.m_20256_(new Vec3(0, up, 0));
        w.level.m_7967_(item);
        return item;
    }

    static List<TransportedItemStack> items(BeltWorld w, BlockPos controller) {
        return w.belt(controller).getInventory().getTransportedItems();
    }

    /** Ticks the ramp's controller, as the level does, until the item taken in is gone. */
    static void runOff(BeltWorld w) {
        // One tick always runs; after that ticking stops once A's inventory is empty or after 40
        // more ticks, so a stuck item ends the loop and the caller's checks report it.
        w.belt(A).tick();
        for (int t = 0; t < 40 && !items(w, A).isEmpty(); t++)
            w.belt(A).tick();
    }

    @BeforeEach
    void captureLog() {
        err = System.err;
        System.setErr(new PrintStream(log, true));
    }

    /** Without -Dbetterbelts.debug=true nothing of the ramp's pickup, trace or exit is logged. */
    @AfterEach
    void loggedOnlyInDebug() {
        System.setErr(err);
        // Both sides must agree: with debug off any "[Ramp" text fails the test, and with it on
        // every test must log something. The supplier builds the message only on failure.
        assertEquals(BetterBeltsDebug.LOG, log.toString().contains("[Ramp"), log::toString);
    }

    @Test
    void itemsFallingOnEitherRampAreTakenWhereTheyTouch() {
        BeltWorld ordinary = ramp(1, 48);
        // Rests on the end block's surface at 65.77; along 2.75 of 3 over a span of 3.
        ItemEntity onEnd = drop(ordinary, 3.25, 65.79, 0.5, 0);
        // The first tick removes the entity; the item shows up in A's inventory only after the
        // second.
        ordinary.level.tick();
        assertFalse(onEnd.m_6084_());
        assertTrue(ordinary.level.getEntities().isEmpty());
        ordinary.level.tick();
        TransportedItemStack taken = items(ordinary, A).get(0);
        // The pickup point is 2.75 along from the start centre plus the half block before it,
        // 3.25, then one tick at 48/480 = 0.1 gives 3.35.
        assertEquals(3.25f + 48 / 480f, taken.beltPosition, 1e-5);
        // Index 3 is the end segment, and UP records that the item came from above.
        assertEquals(3, taken.insertedAt);
        assertEquals(Direction.UP, taken.insertedFrom);
        assertTrue(taken.stack.m_150930_(Items.f_42416_));

        BeltWorld general = ramp(2, 48);
        // Rests at 64.8125, 0.25 before the start centre: y 0.3125..0.5625 above it, sloped 3:2.
        ItemEntity onStart = drop(general, 0.25, 64.84, 0.5, 0);
        general.level.tick();
        assertFalse(onStart.m_6084_());
        general.level.tick();
        // The item's offset from the start centre, -0.25 along x and 0.4375 up (the middle of its
        // 0.3125..0.5625 height range), is projected on the 3:2 slope: (−0.75 + 0.875)/√13 ≈
        // 0.035.
        double displacement = (3 * -0.25 + 2 * 0.4375) / Math.sqrt(13);
        // Adding the half block before the start centre and scaling the path length √13 + 1 onto
        // the belt's 4 segments gives ≈ 0.464, plus one tick of 0.1 ≈ 0.564.
        assertEquals((float) ((displacement + 0.5) * 4 / (Math.sqrt(13) + 1)) + 0.1f,
                items(general, A).get(0).beltPosition, 1e-5);
        assertEquals(0, items(general, A).get(0).insertedAt);

        // Mid-ramp the surface rises into the air cell above the segment the item rests on.
        for (int rise = 1; rise <= 2; rise++) {
            BeltWorld w = ramp(rise, 48);
            // The item starts above segment 1 at x 1.5, higher than the surface there, and may
            // fall for up to ten ticks before it is taken.
            ItemEntity middle = drop(w, 1.5, 64.5 + rise / 2.0 + 0.6, 0.5, 0);
            for (int t = 0; t < 10 && middle.m_6084_(); t++)
                w.level.tick();
            assertFalse(middle.m_6084_(), "rise " + rise);
            w.level.tick();
            assertEquals(1, items(w, A).get(0).insertedAt, "rise " + rise);
            runOff(w);
            // The only entity left after running off is the ejected item; both rises end at x 3.5,
            // so it lands 0.9 past it.
            assertEquals(4.4, w.level.getEntities().get(0).m_20182_().f_82479_, 1e-6, "ejected past the far end");
        }
    }

    @Test
    void itemsOffTheSurfaceRisingOrRefusedStayInTheWorld() {
        for (int rise = 1; rise <= 2; rise++) {
            BeltWorld w = ramp(rise, 48);
            // Kept: one beside the belt at z 1.1, one below the surface at y 64.0, and one resting
            // on it but moving upward at 0.1.
            List<ItemEntity> kept = List.of(
                    drop(w, 0.25, 64.84, 1.1, 0),
                    drop(w, 0.25, 64.0, 0.5, 0),
                    drop(w, 0.25, 64.8125, 0.5, 0.1));
            // Two items at the same spot: the first is taken into the slot at that position, so
            // the second finds it occupied and stays an entity.
            ItemEntity first = drop(w, 0.25, 64.84, 0.5, 0), second = drop(w, 0.25, 64.84, 0.5, 0);
            w.level.tick();
            w.level.tick();
            for (ItemEntity item : kept)
                assertTrue(item.m_6084_(), "rise " + rise + " item " + kept.indexOf(item));
            assertFalse(first.m_6084_());
            assertTrue(second.m_6084_(), "slot 0 is taken");
            assertEquals(1, items(w, A).size());
        }
    }

    @Test
    void itemsTravelUpTheRampAndPassToTheNextBelt() {
        BeltWorld w = ramp(1, 48);
        BlockPos next = new BlockPos(4, 65, 0), last = new BlockPos(6, 65, 0);
        w.shaft(next, Direction.Axis.Z, 48);
        w.shaft(last, Direction.Axis.Z, 48);
        assertEquals(InteractionResult.SUCCESS, w.connect(next, last));
        drop(w, 0.25, 64.84, 0.5, 0);
        // Twenty-one ticks: one to take the item at 0.25 where it landed, then twenty moves of
        // 0.1.
        for (int t = 0; t <= 20; t++)
            w.level.tick();
        TransportedItemStack item = items(w, A).get(0);
        assertEquals(0.25f + 20 * 0.1f, item.beltPosition, 1e-4);
        // 1.75 of the span of 3 from the start centre toward the end centre (3.5, 65.5, 0.5).
        Vec3 world = BeltHelper.getVectorForOffset(w.belt(A), item.beltPosition);
        assertEquals(2.25, world.f_82479_, 1e-4);
        assertEquals(64.5 + 1.75 / 3, world.f_82480_, 1e-4);
        assertEquals(0.5, world.f_82481_, 1e-9);
        // Up to twenty more ticks for the item to leave A's belt.
        for (int t = 0; t < 20 && !items(w, A).isEmpty(); t++)
            w.level.tick();
        assertTrue(items(w, A).isEmpty());
        List<TransportedItemStack> handed = items(w, next);
        assertEquals(1, handed.size());
        assertTrue(handed.get(0).stack.m_150930_(Items.f_42416_));
        // Index 0 is the next belt's start at (4,65,0), and no entity is left, so the hand-over
        // happened directly between inventories.
        assertEquals(0, handed.get(0).insertedAt, "taken by the segment just past the ramp's end");
        assertTrue(w.level.getEntities().isEmpty());
    }

    @Test
    void itemsLeaveHorizontallyPastTheEndTheyRunTo() {
        BeltWorld up = ramp(1, 96);
        drop(up, 0.25, 64.84, 0.5, 0);
        up.level.tick();
        runOff(up);
        // 0.9 past the end centre (3.5, 65.5, 0.5), 0.375 up, at the belt's 96/480 per tick.
        assertEjected(up, new Vec3(4.4, 65.875, 0.5), new Vec3(96 / 480f, 0.125, 0));

        // A negative speed runs the belt backward, so the item heads for A.
        BeltWorld back = ramp(2, -24);
        drop(back, 0.25, 64.84, 0.5, 0);
        back.level.tick();
        runOff(back);
        // Running backward the start is the terminal; 24/480 is below the 0.125 floor.
        assertEjected(back, new Vec3(-0.4, 64.875, 0.5), new Vec3(-0.125, 0.125, 0));
    }

    /**
     * Exactly one entity must remain; position and motion are compared by distance within 1e-6,
     * and the pickup delay must be 10 with f_19864_ set.
     */
    static void assertEjected(BeltWorld w, Vec3 at, Vec3 motion) {
        List<Entity> entities = w.level.getEntities();
        assertEquals(1, entities.size());
        ItemEntity out = (ItemEntity) entities.get(0);
        assertTrue(out.m_32055_().m_150930_(Items.f_42416_));
        assertEquals(0, out.m_20182_().m_82554_(at), 1e-6, () -> "at " + out.m_20182_());
        assertEquals(0, out.m_20184_().m_82554_(motion), 1e-6, () -> "motion " + out.m_20184_());
        assertEquals(10, out.getPickupDelay());
        assertTrue(out.f_19864_);
    }

    @Test
    void debugSwitchLogsPickupRejectionTraceAndExit() throws Exception {
        // The child reuses this JVM's -javaagent argument so the same mixins apply; orElseThrow
        // fails the test when run without an agent.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dbetterbelts.debug=true", "-cp", System.getProperty("java.class.path"), RampItemsTest.class.getName())
                .redirectErrorStream(true).start();
        // Stderr is merged into stdout so one read collects the log; exit code 0 is required, with
        // the output as the failure message.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // Expected: an accepted pickup, inventory head and return trace lines, and an exit at
        // controller (0,64,0) running forward.
        for (String line : List.of("[RampPickup] event=accepted", "event=inventory/head", "event=inventory/return",
                "[RampExit] controller=BlockPos{x=0, y=64, z=0} forward=true"))
            assertTrue(out.contains(line), line + " in:\n" + out);
        // Refused on two ticks, logged once: one line per item and reason in 20 ticks.
        assertEquals(1, out.split("reason=outside-width", -1).length - 1, out);
    }

    /** The debug run: one item refused beside a general ramp, one taken and run off its end. */
    public static void main(String[] args) {
        // A general ramp at speed 96: the item at z 1.1 is refused as outside the width and the
        // other is taken; two level ticks make the refusal happen twice, which the fork test
        // requires to log once.
        BeltWorld w = ramp(2, 96);
        drop(w, 0.25, 64.84, 1.1, 0);
        drop(w, 0.25, 64.84, 0.5, 0);
        w.level.tick();
        w.level.tick();
        runOff(w);
    }
}
