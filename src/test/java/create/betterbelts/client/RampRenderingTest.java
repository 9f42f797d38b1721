/*
 * Tests how BeltRenderer draws belts, using a recording MultiBufferSource. It checks ramp surface
 * meshes and their slime layer offset along the normal, the pulley, slime overlay models, item
 * poses and the light each part samples. build links a belt, can coat it, and fills every block
 * around with a light value that encodes that block's position through id. It then adds ingots and
 * ticks once, so the light in the output shows which block was sampled. Further tests check that
 * BeltVisual deletes scroll instances only for ramps, and that the baked ramp mesh does not keep a
 * dropped world alive.
 */
package create.betterbelts.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;
import com.simibubi.create.*;
import com.simibubi.create.content.kinetics.belt.*;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.processing.burner.ScrollInstance;

import create.betterbelts.BeltWorld;
import create.betterbelts.geometry.*;

import dev.engine_room.flywheel.api.visualization.*;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.lang.ref.WeakReference;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;

import net.createmod.catnip.render.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.entity.ItemRenderer.Drawn;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction.Axis;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;

import org.joml.Vector3f;
import org.junit.jupiter.api.*;

class RampRenderingTest {
    /**
     * SURFACE, SOLID and CUTOUT are the buffer keys the tests look up.
     */
    static final RenderType SURFACE = RenderType.m_110458_(TextureAtlas.f_118259_), SOLID = RenderType.m_110451_(),
            CUTOUT = RenderType.m_110463_();
    /**
     * The slime layer's u values must lie within this sprite.
     */
    static final TextureAtlasSprite SLIME = TextureAtlas.BLOCKS.getSprite(
            new ResourceLocation("betterbelts", "block/slime_surface_scroll"));
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh world.
     */
    final BeltWorld w = new BeltWorld();

    @BeforeAll
    @AfterAll
    static void removeSettingsFile() throws Exception { // which drawing a ramp writes
        // Deleting before and after keeps an earlier run's settings out of the results. Deleting
        // the directory only works once it is empty.
        Files.deleteIfExists(Path.of("config", "betterbelts-ramp-visual-v3.properties"));
        Path.of("config").toFile().delete();
    }

    static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    static int id(BlockPos p) {
        // Packs x + 8, y - 56 and z + 8 into the three low bytes of the int, so every block near
        // the tests has its own value. For example, (0,64,0) gives 8 << 16 | 8 << 8 | 8.
        return (p.m_123341_() + 8) << 16 | (p.m_123342_() - 56) << 8 | p.m_123343_() + 8;
    }

    /** A belt on two turning shafts, a light in each block around, ingots joined (on a tick) at the given places. */
    BeltBlockEntity build(BlockPos a, BlockPos b, Axis axis, boolean slimed, float... items) {
        w.link(a, b, axis, 32);
        if (slimed) w.click(a, new ItemStack(Items.f_42518_));
        // Every block in the box from a - (1,1,1) to b + (2,2,1), corners included, gets its own
        // light value.
        for (BlockPos p : BlockPos.m_121940_(a.m_7918_(-1, -1, -1), b.m_7918_(2, 2, 1)))
            w.level.setLightColor(p, id(p));
        for (float p : items) {
            TransportedItemStack t = new TransportedItemStack(new ItemStack(Items.f_42416_));
            t.beltPosition = p;
            // A zero angle makes the item pose predictable.
            t.angle = 0;
            w.belt(a).getInventory().addItem(t);
        }
        w.level.tick();
        return w.belt(a);
    }

    MultiBufferSource render(BlockPos pos) {
        MultiBufferSource buffers = new MultiBufferSource();
        new BeltRenderer().render(w.belt(pos), 0, new PoseStack(), buffers, 0, 0);
        return buffers;
    }

    List<Drawn> items(BlockPos pos, int count) {
        // The item renderer's list is shared, so it is cleared before rendering and copied before
        // the next render clears it again.
        List<Drawn> drawn = Minecraft.m_91087_().itemRenderer.drawn;
        drawn.clear();
        render(pos);
        assertEquals(count, drawn.size());
        return List.copyOf(drawn);
    }

    static <T> List<T> drawn(MultiBufferSource source, RenderType type, Function<SuperByteBuffer, T> f) {
        return source.buffers.get(type).buffers.stream().map(f).toList();
    }

    static PartialModel slime(String name) {
        return PartialModel.of(new ResourceLocation("betterbelts", "block/slime_" + name));
    }

    static boolean near(Vector3f v, float x, float y, float z) {
        return v.equals(new Vector3f(x, y, z), 1e-5f);
    }

    /** Ramp blocks are dark inside: the start's part takes the light above it. */
    static void assertLitAbove(List<Vertex> vertices, BlockPos start) {
        // At least one vertex takes the light of the block above the start, and none takes the
        // start block's own light.
        assertTrue(vertices.stream().anyMatch(v -> v.light == id(start.m_7494_())));
        assertTrue(vertices.stream().noneMatch(v -> v.light == id(start)));
    }

    @Test
    void legacyRampSurfaceDrawsSlimeLayerAndPulley() {
        BlockPos a = at(0, 64, 0);
        build(a, at(3, 65, 0), Axis.Z, true);
        MultiBufferSource start = render(a);
        List<Vertex> v = start.buffers.get(SURFACE).vertices;
        double top = -9;
        // The vertex list is the belt half followed by the coat half in the same order. So vertex
        // i + n is the coat over belt vertex i, moved 1/512 along its normal.
        for (int i = 0, n = v.size() / 2; i < n; i++) {
            Vertex belt = v.get(i), coat = v.get(i + n);
            assertTrue(coat.position.equals(new Vector3f(belt.normal).div(512).add(belt.position), 1e-5f));
            assertTrue(coat.u >= SLIME.u0() && coat.u <= SLIME.u1());
            top = Math.max(top, belt.position.y);
        }
        // 5/16 over a line rising 1 over 3 from the start's centre, times the secant, plus 1/128.
        assertEquals(1.5 + 5 / 16. * Math.sqrt(10 / 9.) + 1 / 128., top, 1e-5);
        assertLitAbove(v, a);
        // No band of Create's; the pulley while Flywheel's visualization is off.
        assertEquals(List.of(AllPartialModels.BELT_PULLEY), drawn(start, SOLID, s -> s.model));
        // Turning visualization on stops the renderer drawing the pulley. It is turned off again
        // straight away so the rest of the tests draw it.
        VisualizationManager.enabled = true;
        MultiBufferSource instanced = render(a);
        VisualizationManager.enabled = false;
        assertNull(instanced.buffers.get(SOLID));
        // A non-controller segment of the ramp draws nothing.
        assertTrue(render(a.m_7918_(1, 0, 0)).buffers.isEmpty());
    }

    @Test
    void generalRampSurfaceDrawsTheBakedMeshWithSlimeLayer() {
        BlockPos a = at(0, 64, 10), b = at(3, 66, 10);
        build(a, b, Axis.Z, true);
        // Each mesh vertex is 8 floats: position at 0 to 2, a u coordinate at 3 that is mapped
        // onto the slime sprite, and the normal at 5 to 7.
        float[] mesh = GeneralRampMeshBuilder.build(GeneralRampProfile.get(3, 2), RampSurfaceRenderer.MESH);
        int n = mesh.length / 8;
        MultiBufferSource start = render(a);
        List<Vertex> v = start.buffers.get(SURFACE).vertices;
        assertEquals(2 * n, v.size());
        for (int i = 0, m = 0; i < n; i++, m += 8) {
            // Mesh along, up and side run east, up and south from the start's centre.
            Vector3f p = new Vector3f(.5f + mesh[m], .5f + mesh[m + 1], .5f + mesh[m + 2]);
            Vector3f coat = new Vector3f(mesh[m + 5], mesh[m + 6], mesh[m + 7]).div(512).add(p);
            assertTrue(v.get(i).position.equals(p, 1e-5f) && v.get(i + n).position.equals(coat, 1e-5f));
        }
        assertEquals(SLIME.u0() + (SLIME.u1() - SLIME.u0()) * mesh[3], v.get(n).u, 1e-6);
        assertLitAbove(v, a);
        assertEquals(List.of(AllPartialModels.BELT_PULLEY), drawn(start, SOLID, s -> s.model));
        // The end block draws no surface of its own.
        assertNull(render(b).buffers.get(SURFACE));
        // The baked mesh does not keep a level that is dropped.
        WeakReference<Object> dropped = renderedInDroppedWorld(a, b);
        // Up to 50 collections give the weak reference time to clear.
        for (int i = 0; i < 50 && dropped.get() != null; i++) System.gc();
        assertNull(dropped.get());
    }

    /**
     * The world lives only in this method's locals, so once it returns, nothing but the weak
     * reference points to it.
     */
    static WeakReference<Object> renderedInDroppedWorld(BlockPos a, BlockPos b) {
        BeltWorld world = new BeltWorld();
        world.link(a, b, Axis.Z, 32);
        new BeltRenderer().render(world.belt(a), 0, new PoseStack(), new MultiBufferSource(), 0, 0);
        return new WeakReference<>(world.level);
    }

    @Test
    void itemsOnGeneralRampFollowTheProfile() {
        BlockPos a = at(0, 64, 10);
        build(a, at(3, 66, 10), Axis.Z, false, 2);
        Drawn d = items(a, 1).get(0);
        // Belt position 2 of span 3 is the middle of the profile, on its straight part.
        GeneralRampProfile profile = GeneralRampProfile.get(3, 2);
        GeneralRampProfile.Point s = profile.surfacePoint(-.5 + 2 * (profile.length + 1) / 4);
        // A rise of 2 over 3 gives the slope angle, and the surface normal is (-sin, cos) of it.
        float slope = (float) Math.atan(2 / 3.), nx = -(float) Math.sin(slope), ny = (float) Math.cos(slope);
        // Contact 1/256 above the surface, centre 1/8 out along the normal, flat items 3/32 back in.
        assertTrue(near(d.pose().getColumn(3, new Vector3f()), (float) (.5 + s.along()) + nx / 32,
                (float) (.5 + s.up() + 1 / 256.) + ny / 32, .5f));
        assertTrue(near(d.pose().getColumn(2, new Vector3f()), -nx / 2, -ny / 2, 0));
        // Light is taken 3/8 out along the normal from the contact point.
        assertEquals(id(at(1, 66, 10)), d.light());
    }

    @Test
    void itemsOnOrdinaryRampsTiltAndRestOnTheSurface() {
        BlockPos a = at(0, 64, 0);
        BeltBlockEntity be = build(a, at(3, 65, 0), Axis.Z, false, 1.5f, .5f);
        TransportedItemStack cube = be.getInventory().getTransportedItems().get(0);
        // The first item becomes a shaft stack so it renders as a cube, with a side offset of .25.
        cube.stack = AllBlocks.SHAFT.asStack();
        cube.prevSideOffset = .25f;
        List<Drawn> drawn = items(a, 2);
        var pose = drawn.get(0).pose();
        double tilt = Math.atan(1 / 3.);
        // The tilt read back from the pose is atan(1/3), the ramp's slope.
        assertEquals(tilt, Math.atan2(-pose.m10(), pose.m11()), 1e-5);
        // Centred (side offset kept); model height 1/8 + blockOffset 0 along the tilted up axis.
        assertEquals(1.5 - .125 * Math.sin(tilt), pose.m30(), 1e-5);
        assertEquals(.5, pose.m32(), 1e-5);
        // Rendering leaves the side offset unchanged.
        assertEquals(.25f, cube.prevSideOffset);
        // The cube's lowest corner rests 1/1024 above the surface: 5/16 over the centre line.
        double contact = 9;
        for (int c = 0; c < 8; c++) {
            // The three low bits of c pick each corner of a unit cube centred on the origin.
            Vector3f p = pose.transformPosition(new Vector3f(c & 1, c >> 1 & 1, c >> 2 & 1).sub(.5f, .5f, .5f));
            contact = Math.min(contact, p.y - (.5 + 5 / 16. + (p.x - .5) / 3));
        }
        assertEquals(1 / 1024., contact, 1e-5);
        // The ingot at the start's centre: 1/8 + flatOffset -1/32 undoes its 3/32 drop; lit above the ramp block.
        assertEquals(.5, drawn.get(1).pose().m30(), 1e-5);
        assertEquals(id(a.m_7494_()), drawn.get(1).light());
    }

    @Test
    void slimedOrdinaryBeltsDrawRimAndDiagonalSlimeFromTheController() {
        BlockPos a = at(0, 64, 20), c = at(0, 64, 30);
        build(a, at(2, 64, 20), Axis.Z, true);
        MultiBufferSource flat = render(a);
        assertEquals(List.of(slime("start"), slime("start_bottom"), slime("middle"), slime("middle_bottom"),
                slime("end"), slime("end_bottom")), drawn(flat, CUTOUT, s -> s.model));
        int a1 = id(a.m_7918_(1, 0, 0)), a2 = id(a.m_7918_(2, 0, 0));
        // On the diagonal belt each step goes one block east and one up.
        int c1 = id(c.m_7918_(1, 1, 0)), c2 = id(c.m_7918_(2, 2, 0));
        // Each part and its bottom are lit from their own cell along the flat belt.
        assertEquals(List.of(id(a), id(a), a1, a1, a2, a2), drawn(flat, CUTOUT, s -> s.light));
        assertNull(render(a.m_7918_(1, 0, 0)).buffers.get(CUTOUT));
        build(c, at(2, 66, 30), Axis.Z, true);
        MultiBufferSource diagonal = render(c);
        assertEquals(List.of(slime("diagonal_start"), slime("diagonal_middle"), slime("diagonal_end")),
                drawn(diagonal, CUTOUT, s -> s.model));
        assertEquals(List.of(id(c), c1, c2), drawn(diagonal, CUTOUT, s -> s.light));
        // A middle segment of the diagonal belt draws no overlay; only the controller does.
        assertNull(render(c.m_7918_(1, 1, 0)).buffers.get(CUTOUT));
    }

    @Test
    void verticalBeltItemsLieOnTheBeltFace() {
        BlockPos a = at(0, 64, 40);
        build(a, at(0, 66, 40), Axis.X, true, 1.5f);
        Drawn d = items(a, 1).get(0);
        // 7/16 south of the belt's middle (flat items 3/32 back in), face turned south.
        assertTrue(near(d.pose().getColumn(3, new Vector3f()), .5f, 1.5f, .84375f));
        assertTrue(near(d.pose().getColumn(2, new Vector3f()), 0, 0, -.5f));
        assertEquals(id(a.m_7494_()), d.light());
    }

    @Test
    void rampEndsEaseTheTiltAndSidewaysBeltItemsStandOnTheBeltFace() {
        build(at(0, 64, 60), at(4, 65, 60), Axis.Z, false, 2.5f, .625f);
        List<Drawn> ramp = items(at(0, 64, 60), 2);
        // Middle (drawn first): full slope; 1/8 past the start's centre: smoothstep((1/8 + 1/4) / (1/2)) = 27/32 of it.
        for (int i = 0; i < 2; i++) {
            var p = ramp.get(i).pose();
            // The item at 2.5 is drawn first, at the full slope atan(1/4). The one at .625 gets
            // 27/32 of it.
            assertEquals(Math.atan(1 / 4.) * (i == 0 ? 1 : 27 / 32.), Math.atan2(p.m01(), p.m00()), 1e-5);
        }
        BlockPos s = at(2, 64, 70);
        // The sideways belt is built from x 2 back to 0, so it runs west.
        build(s, at(0, 64, 70), Axis.Y, false, 1.5f);
        Drawn d = items(s, 1).get(0);
        // Runs west, turned 270 + 270 degrees: normal north, 7/16 out (flat items 3/32 back in), item x up.
        assertTrue(near(d.pose().getColumn(3, new Vector3f()), -.5f, .5f, .15625f));
        assertTrue(near(d.pose().getColumn(0, new Vector3f()), 0, .5f, 0));
        assertTrue(near(d.pose().getColumn(2, new Vector3f()), 0, 0, .5f));
        // The light comes from the block next to the controller along the run.
        assertEquals(id(at(1, 64, 70)), d.light());
    }

    @Test
    void beltVisualDeletesItsScrollInstancesForRamps() {
        VisualizationContext ramp = new VisualizationContext(), flat = new VisualizationContext();
        new BeltVisual(ramp, build(at(0, 64, 0), at(3, 65, 0), Axis.Z, false), 0);
        new BeltVisual(flat, build(at(0, 64, 20), at(2, 64, 20), Axis.Z, false), 0);
        ramp.instances.addAll(flat.instances);
        List<Boolean> deleted = ramp.instances.stream().map(i -> ((ScrollInstance) i).deleted).toList();
        // The ramp's two scroll instances are deleted and the flat belt's two are kept, with the
        // ramp's listed first.
        assertEquals(List.of(true, true, false, false), deleted);
    }
}
