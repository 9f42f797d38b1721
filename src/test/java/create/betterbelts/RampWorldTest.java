/*
 * Tests that belts linked between shafts form correctly chained ramps and vertical belts, and that
 * ramp blocks report shapes built from the ramp geometry. Each test builds belts in a fresh
 * BeltWorld with link, then reads block states and block entities back from that world. The first
 * test checks each segment's forward and backward neighbour and its controller, index and length
 * for three ramp kinds. It then maps belt offsets to block positions and to vectors. The second
 * test compares both shape queries of ramp start cells against boxes worked out from the slope,
 * and checks the fallback box a lone segment gives in a client world.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class RampWorldTest {

    static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    static void build(BeltWorld w, BlockPos a, BlockPos b) {
        // Asserting SUCCESS here means any later failure points at the built geometry, not at a
        // rejected link. The last argument is the speed, as in the other tests.
        assertEquals(InteractionResult.SUCCESS, w.link(a, b, Direction.Axis.Z, 32));
    }

    static void assertVec(double x, double y, double z, Vec3 v) {
        assertArrayEquals(new double[] {x, y, z}, new double[] {v.f_82479_, v.f_82480_, v.f_82481_}, 1e-6);
    }

    static void assertBounds(double[] expected, VoxelShape shape) {
        AABB b = shape.m_83215_();
        // The 1e-4 tolerance leaves room for the rounded literals in the expected arrays, such as
        // 1.0158910.
        assertArrayEquals(expected, new double[] {b.minX, b.f_82289_, b.minZ, b.maxX, b.f_82292_, b.maxZ}, 1e-4);
    }

    @Test
    void navigationAndOffsetsFollowRampsAndVerticalBelts() {
        BeltWorld w = new BeltWorld();
        // The ordinary ramp rises 1 over a run of 3 and only its last cell is raised. The general
        // ramp rises 2 over the same run, one block in each of its last two cells.
        List<BlockPos> ordinary = List.of(p(0, 64, 0), p(1, 64, 0), p(2, 64, 0), p(3, 65, 0));
        List<BlockPos> general = List.of(p(0, 64, 10), p(1, 64, 10), p(2, 65, 10), p(3, 66, 10));
        // 2 along, 5 down: vertical path mode, one cell per block of fall
        List<BlockPos> steep = List.of(p(0, 70, 20), p(0, 69, 20), p(0, 68, 20), p(1, 67, 20), p(1, 66, 20), p(2, 65, 20));
        for (List<BlockPos> ramp : List.of(ordinary, general, steep)) {
            int n = ramp.size();
            build(w, ramp.get(0), ramp.get(n - 1));
            for (int i = 0; i < n; i++) {
                BlockState s = w.state(ramp.get(i));
                // The forward neighbour is the next list entry and the backward one the previous
                // entry, with null past either end, so the chain has no gaps on any ramp kind.
                assertEquals(i + 1 < n ? ramp.get(i + 1) : null, BeltBlock.nextSegmentPosition(s, ramp.get(i), true));
                assertEquals(i > 0 ? ramp.get(i - 1) : null, BeltBlock.nextSegmentPosition(s, ramp.get(i), false));
                BeltBlockEntity be = w.belt(ramp.get(i));
                // Every segment names the first position as its controller, its list index as
                // index, and the chain size as length.
                assertEquals(List.of(ramp.get(0), i, n), List.of(be.getController(), be.index, be.beltLength));
            }
        }

        BeltBlockEntity start = w.belt(ordinary.get(0)), end = w.belt(ordinary.get(3));
        assertEquals(p(3, 65, 0), BeltHelper.getPositionForOffset(start, 3));
        // Offsets past the ends extrapolate. Offset 4 from the start is one cell beyond the raised
        // top at y 65, and offset -1 lies one cell before the start at y 64.
        assertEquals(p(4, 65, 0), BeltHelper.getPositionForOffset(start, 4));
        assertEquals(p(-1, 64, 0), BeltHelper.getPositionForOffset(start, -1));
        // Offsets from the end block count backwards along the chain: 1 steps down the ramp to
        // (2,64,0), and -1 steps past the top to (4,65,0).
        assertEquals(p(2, 64, 0), BeltHelper.getPositionForOffset(end, 1));
        assertEquals(p(4, 65, 0), BeltHelper.getPositionForOffset(end, -1));
        // Offset k + .5 is the centre of cell k, so offset 1 is the boundary half a block past the
        // start's centre. On a rise of 1 over 3 that boundary is 0.5 / 3 = 1/6 above the centre
        // height of 64.5.
        assertVec(1, 64.5 + 1 / 6d, .5, BeltHelper.getVectorForOffset(start, 1));
        // Counted from the end, offset 1 is the same boundary seen from the top, 1/6 below the
        // end's centre height of 65.5.
        assertVec(3, 65.5 - 1 / 6d, .5, BeltHelper.getVectorForOffset(end, 1));
        assertEquals(p(2, 65, 10), BeltHelper.getPositionForOffset(w.belt(general.get(0)), 2));
        assertEquals(p(1, 64, 10), BeltHelper.getPositionForOffset(w.belt(general.get(3)), 2));
        // Offset 3 on the steep ramp is its fourth cell, (1,67,20), one cell per block of fall.
        assertEquals(p(1, 67, 20), BeltHelper.getPositionForOffset(w.belt(steep.get(0)), 3));
        // General ramps divide by the full span (5), not the run (2).
        assertVec(.9, 69.5, 20.5, BeltHelper.getVectorForOffset(w.belt(steep.get(0)), 1.5f));

        // Built downwards on a Z shaft: facing west, so offsets go down.
        build(w, p(0, 67, 30), p(0, 64, 30));
        BeltBlockEntity vertical = w.belt(p(0, 67, 30));
        // Offset 2 from the top at y 67 is two blocks down.
        assertEquals(p(0, 65, 30), BeltHelper.getPositionForOffset(vertical, 2));
        // Offset 2.5 is the centre of cell 2, that is, of block (0,65,30).
        assertVec(.5, 65.5, 30.5, BeltHelper.getVectorForOffset(vertical, 2.5f));
        build(w, p(0, 64, 40), p(3, 64, 40));
        // A flat belt in the same world just steps two blocks east.
        assertEquals(p(2, 64, 40), BeltHelper.getPositionForOffset(w.belt(p(0, 64, 40)), 2));
    }

    @Test
    void rampShapesComeFromTheRampGeometry() {
        BeltWorld w = new BeltWorld();
        CollisionContext ctx = CollisionContext.m_82749_();
        build(w, p(0, 64, 0), p(3, 65, 0));
        BlockState s = w.state(p(0, 64, 0));
        // Start cell of a run-3 ramp: cap reaches 16.1/32 back, slope top 1/6 up plus 10/32.
        double[] legacy = {.5 - 16.1 / 32, .1875, 0, 1, .5 + .5 / 3 + 10 / 32d, 1};
        // Both shape queries of the block state return the same ramp box.
        assertBounds(legacy, s.m_60651_(w.level, p(0, 64, 0), ctx));
        assertBounds(legacy, s.m_60742_(w.level, p(0, 64, 0), ctx));

        build(w, p(0, 64, 10), p(3, 66, 10));
        BlockPos at = p(0, 64, 10);
        // Start cell of the 3-by-2 profile, sampled at s = L/6 on both edges r = -10/32 and 10/32.
        double[] general = {.5 - 16.1 / 32, .1875, 0, 1.0158910, 1.1983176, 1};
        assertBounds(general, w.state(at).m_60651_(w.level, at, ctx));
        assertBounds(general, w.state(at).m_60742_(w.level, at, ctx));

        BeltWorld client = new BeltWorld(true);
        BlockPos lone = p(1, 64, 10);
        // Only this one segment is placed in the client world, with no chain around it, so both
        // queries fall back to a fixed box inset 1/16 on x and z.
        client.level.setBlock(lone, w.state(lone));
        double[] fallback = {.0625, .1875, .0625, .9375, .8125, .9375};
        assertBounds(fallback, w.state(lone).m_60651_(client.level, lone, ctx));
        assertBounds(fallback, w.state(lone).m_60742_(client.level, lone, ctx));

        // The belt block reports a dynamic shape, because its shape depends on the ramp it is part
        // of. The shaft does not.
        assertTrue(AllBlocks.BELT.get().hasDynamicShape());
        assertFalse(AllBlocks.SHAFT.get().hasDynamicShape());
    }
}
