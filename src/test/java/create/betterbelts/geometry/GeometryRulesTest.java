/*
 * Tests the pure geometry the ramps rest on, each with small worked numbers. Checks cover the step
 * math and run phases, the block positions of a ramp between two points, the cached slope profile
 * and the mesh bent onto it. They also cover the belt layout and assembly plan, and loading stored
 * data. Each test calls the static helpers or constructors directly and also checks that bad input
 * throws IllegalArgumentException or loads as empty or null.
 */
package create.betterbelts.geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The rules the ramp geometry rests on. */
class GeometryRulesTest {

    @Test
    void flexibleMathSpansCellsAndPhases() {
        // Both cases give the larger of the two absolute values: 3 over 2, and 5 over 2.
        assertEquals(3, FlexibleRampMath.span(3, 2));
        assertEquals(5, FlexibleRampMath.span(2, -5));
        // Index 2 of the run 3, rise 2 ramp lands one up and two along; index 3 of the run 2, rise
        // -5 ramp lands three down and one along.
        assertEquals(new FlexibleRampMath.Cell(2, 1), FlexibleRampMath.cell(3, 2, 2));
        assertEquals(new FlexibleRampMath.Cell(1, -3), FlexibleRampMath.cell(2, -5, 3));
        // Up values 0, 0, 1, 2: index 1 steps next, index 2 was stepped into and steps next.
        assertEquals(List.of(0, 1, 3, 2), List.of(FlexibleRampMath.phase(3, 2, 0),
                FlexibleRampMath.phase(3, 2, 1), FlexibleRampMath.phase(3, 2, 2), FlexibleRampMath.phase(3, 2, 3)));
        // A zero in either argument is rejected, as is Integer.MIN_VALUE, which has no positive
        // int counterpart, and an index past the span of 3.
        assertThrows(IllegalArgumentException.class, () -> FlexibleRampMath.span(0, 1));
        assertThrows(IllegalArgumentException.class, () -> FlexibleRampMath.span(3, 0));
        assertThrows(IllegalArgumentException.class, () -> FlexibleRampMath.span(3, Integer.MIN_VALUE));
        assertThrows(IllegalArgumentException.class, () -> FlexibleRampMath.cell(3, 2, 4));
    }

    @Test
    void runTopologyPhasesRoundTrip() {
        assertEquals(List.of(1, 2, 3, 0), List.of(RampRunTopology.phase(0, 3), RampRunTopology.phase(1, 3),
                RampRunTopology.phase(2, 3), RampRunTopology.phase(3, 3)));
        // The loop covers every index of runs 2 to 4, the end included; index gets a flag for the
        // end cell, since phase 0 appears there.
        for (int run = 2; run <= 4; run++)
            for (int i = 0; i <= run; i++)
                assertEquals(i, RampRunTopology.index(RampRunTopology.phase(i, run), run, i == run));
        assertThrows(IllegalArgumentException.class, () -> RampRunTopology.phase(0, 5));
        assertThrows(IllegalArgumentException.class, () -> RampRunTopology.index(1, 2, false));
    }

    @Test
    void connectionLayoutFollowsTheCells() {
        // This ramp climbs 2 blocks over 3 blocks toward negative z, so it faces north, counts as
        // horizontal and spans 3.
        RampData up = new RampData(new BlockPos(0, 64, 0), new BlockPos(0, 66, -3));
        assertEquals(Direction.NORTH, RampConnectionLayout.facing(up));
        assertEquals(RampPathMode.HORIZONTAL, RampConnectionLayout.mode(up));
        assertEquals(3, RampConnectionLayout.span(up));
        for (int i = 0; i <= 3; i++)
            assertEquals(i, RampConnectionLayout.index(up, RampConnectionLayout.position(up, i)));
        assertEquals(new BlockPos(0, 65, -2), RampConnectionLayout.position(up, 2));
        // (0, 64, -2) is one block below the cell at step 2, (0, 65, -2), so it is not on the
        // ramp.
        assertEquals(-1, RampConnectionLayout.index(up, new BlockPos(0, 64, -2)));
        // This ramp drops 5 blocks over 2 blocks east, so it counts as vertical; step 3 is at (6,
        // 7, 5).
        RampData steep = new RampData(new BlockPos(5, 10, 5), new BlockPos(7, 5, 5));
        assertEquals(Direction.EAST, RampConnectionLayout.facing(steep));
        assertEquals(RampPathMode.VERTICAL, RampConnectionLayout.mode(steep));
        assertEquals(new BlockPos(6, 7, 5), RampConnectionLayout.position(steep, 3));
        // A ramp with no height change is rejected, and so is one whose ends differ in both x and
        // z.
        assertThrows(IllegalArgumentException.class, () -> new RampData(BlockPos.f_121853_, new BlockPos(3, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> new RampData(BlockPos.f_121853_, new BlockPos(3, 1, 1)));
    }

    @Test
    void generalProfileHeightsAndCache() {
        // get caches by its arguments, so a second call returns the same object; the length is
        // sqrt(3² + 1²) = sqrt(10).
        GeneralRampProfile p = GeneralRampProfile.get(3, 1);
        assertSame(p, GeneralRampProfile.get(3, 1));
        assertEquals(Math.sqrt(10), p.length, 1e-9);
        assertEquals(3 / Math.sqrt(10), p.cos, 1e-9);
        assertEquals(GeneralRampProfile.TOP, p.surfaceHeight(-5), 1e-9);
        assertEquals(1 + GeneralRampProfile.TOP, p.surfaceHeight(9), 1e-9);
        assertEquals(1.5 / 3 + GeneralRampProfile.TOP * p.secant, p.surfaceHeight(1.5), 1e-9);
        GeneralRampProfile down = GeneralRampProfile.get(2, -3);
        // Past the 2-block run the height stays at the full drop of -3.
        assertEquals(-3, down.heightAt(5, 0), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> GeneralRampProfile.get(0, 1));
    }

    @Test
    void meshBuilderBendsFacesOntoTheProfile() {
        // Four vertices of five floats, all at y 16 spanning 0 to 16 in x and z, form a full-block
        // top face; it is copied into all six face slots.
        float[] face = {0, 16, 0, 0, 0, 16, 16, 0, 1, 0, 16, 16, 16, 1, 1, 0, 16, 16, 0, 1};
        float[][][] mesh = new float[6][][];
        for (int i = 0; i < 6; i++) mesh[i] = new float[][] {face};
        GeneralRampProfile profile = GeneralRampProfile.get(4, 1);
        float[] out = GeneralRampMeshBuilder.build(profile, mesh);
        assertEquals(0, out.length % GeneralRampMeshBuilder.STRIDE);
        assertTrue(out.length > 0);
        double maxY = Double.NEGATIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        // Each vertex takes STRIDE floats; the loop reads y at offset 1 and the normal at offsets
        // 5 to 7.
        for (int v = 0; v < out.length; v += GeneralRampMeshBuilder.STRIDE) {
            maxY = Math.max(maxY, out[v + 1]);
            minY = Math.min(minY, out[v + 1]);
            double normalLength = Math.sqrt(out[v + 5] * out[v + 5] + out[v + 6] * out[v + 6] + out[v + 7] * out[v + 7]);
            assertEquals(1, normalLength, 1e-3);
        }
        // The top layer follows the slope: it rises by the ramp's whole height.
        assertTrue(maxY - minY >= 1 - 1e-3, "mesh rises " + (maxY - minY));
    }

    @Test
    void layoutAndPlanOwnEveryCellOnce() {
        // A width 1 belt from (0, 0, 0) to (3, 1, 0).
        BeltAssemblyPlan.Endpoints ends = new BeltAssemblyPlan.Endpoints(1,
                new BeltLayout.Cell(0, 0, 0), new BeltLayout.Cell(3, 1, 0));
        BeltAssemblyPlan plan = new BeltAssemblyPlan(ends, 0.875, 0.3125, 0.3125, 0.5);
        List<BeltAssemblyPlan.Segment> segments = plan.segments();
        assertEquals(BeltAssemblyPlan.Role.START, segments.get(0).role());
        assertEquals(BeltAssemblyPlan.Role.END, segments.get(segments.size() - 1).role());
        assertEquals(new BeltLayout.Cell(3, 1, 0), segments.get(segments.size() - 1).cell());
        assertEquals(ends.start(), plan.controllerCell());
        // Each segment enters where the one before it exits, so the distances along the belt leave
        // no gap.
        for (int i = 1; i < segments.size(); i++)
            assertEquals(segments.get(i - 1).exitDistance(), segments.get(i).enterDistance(), 1e-9);
        // Distances before the start or at the very end fall back to the first and last segment.
        assertSame(segments.get(0), plan.segmentAtDistance(-4));
        assertSame(segments.get(segments.size() - 1), plan.segmentAtDistance(plan.path().length()));
        assertTrue(plan.reservedCells().containsAll(segments.stream().map(BeltAssemblyPlan.Segment::cell).toList()));
        assertFalse(plan.clearanceOnlyCells().isEmpty());
        // Width 2 is rejected for these ends. BeltLayout rejects zero and NaN in its constructor;
        // the 1e6 values pass it and throw only from calculate.
        assertThrows(IllegalArgumentException.class, () -> new BeltAssemblyPlan.Endpoints(2, ends.start(), ends.end()));
        assertThrows(IllegalArgumentException.class, () -> new BeltLayout(ends.path(), 0, 0.3, 0.3, 0));
        assertThrows(IllegalArgumentException.class, () -> new BeltLayout(ends.path(), 1, Double.NaN, 0.3, 0));
        assertThrows(IllegalArgumentException.class,
                () -> new BeltLayout(ends.path(), 1e6, 1e6, 1e6, 0).calculate());
    }

    @Test
    void storedDataLoadsOnlyWhenValid() {
        BeltAssemblyData data = new BeltAssemblyData(new BeltAssemblyPlan.Endpoints(1,
                new BeltLayout.Cell(0, 0, 0), new BeltLayout.Cell(0, -1, 4)), 0.875, 0.3125, 0.3125, 0.5);
        CompoundTag parent = new CompoundTag();
        data.writeTo(parent);
        assertEquals(data, BeltAssemblyData.readFrom(parent).orElseThrow());
        CompoundTag wrongVersion = data.save();
        // Each copy changes one thing and must fail to load: the version is 2, Width is stored as
        // an int, or Width is negative.
        wrongVersion.m_128405_("Version", 2);
        assertTrue(BeltAssemblyData.load(wrongVersion).isEmpty());
        CompoundTag wrongType = data.save();
        wrongType.m_128405_("Width", 1);
        assertTrue(BeltAssemblyData.load(wrongType).isEmpty());
        CompoundTag negative = data.save();
        negative.m_128347_("Width", -1);
        assertTrue(BeltAssemblyData.load(negative).isEmpty());
        CompoundTag notCompound = new CompoundTag();
        // A KEY entry that is not a compound tag gives empty rather than throwing.
        notCompound.m_128405_(BeltAssemblyData.KEY, 1);
        assertTrue(BeltAssemblyData.readFrom(notCompound).isEmpty());

        RampData ramp = new RampData(new BlockPos(1, 2, 3), new BlockPos(1, 4, 8));
        assertEquals(ramp, RampData.load(ramp.save()));
        assertNull(RampData.load(new CompoundTag()));
        CompoundTag flat = ramp.save();
        // The new End has the same y as the start, a flat ramp that the constructor rejects; load
        // returns null for it.
        flat.m_128356_("End", new BlockPos(1, 2, 8).m_121878_());
        assertNull(RampData.load(flat));
    }
}
