/*
 * Draws a general-shape ramp's belt surface as one textured mesh, plus the pulley when the level
 * has no visualization support. The mesh for each horizontal, rise and slime combination is built
 * once and kept in an access-ordered map of at most 64 entries. For each block entity, bake turns
 * that mesh into positions and normals local to the block entity and bins every vertex into a
 * block cell, caching the result weakly by block entity. Each frame, render picks the single block
 * entity that draws the whole surface, refreshes per-cell light at most every few ticks, computes
 * a texture scroll from render time and belt speed, and emits one or two layers through emit.
 */
package create.betterbelts.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;

import create.betterbelts.BetterBelts;
import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.geometry.GeneralRampMeshBuilder;
import create.betterbelts.geometry.GeneralRampProfile;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the belt surface of general-shape ramps from a baked mesh, with an
 * optional slime coating, and the pulley when no visualizer draws it.
 */
public final class GeneralRampSurfaceRenderer {

    private GeneralRampSurfaceRenderer() {}

    /**
     * The sprite pair for the slime layer, which is drawn as the second layer over slimed ramps.
     */
    private static final SpriteShiftEntry SLIME = SpriteShifter.get(
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface"),
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface_scroll"));

    /**
     * Sampled light is reused for fewer than 4 game ticks before it is read again.
     */
    private static final int LIGHT_REFRESH_TICKS = 4;
    /**
     * The slime layer is lifted 1/512 block out along each vertex normal.
     */
    private static final float COATING = 0.001953125F;

    /**
     * Meshes depend only on profile size and slime, not on the ramp's position or direction.
     */
    private record ShapeKey(int horizontal, int rise, boolean slime) {}

    /**
     * In access order the first key met in iteration is the least recently used, and shape evicts
     * that key once the map holds more than 64 entries.
     */
    private static final Map<ShapeKey, float[]> SHAPES = new LinkedHashMap<>(32, 0.75f, true);

    private static float[] shape(GeneralRampProfile profile, boolean slime) {
        ShapeKey key = new ShapeKey(profile.horizontal, profile.rise, slime);
        // The lock covers lookup, build and eviction together, since a get in an access-ordered
        // map also reorders it.
        synchronized (SHAPES) {
            float[] hit = SHAPES.get(key);
            if (hit != null) {
                return hit;
            }
            float[] mesh = GeneralRampMeshBuilder.build(profile, RampSurfaceRenderer.MESH);
            SHAPES.put(key, mesh);
            // Eviction runs after the insert, so the map is back to at most 64 entries; the new
            // entry is the most recent and is not the one removed.
            if (SHAPES.size() > 64) {
                Iterator<ShapeKey> it = SHAPES.keySet().iterator();
                it.next();
                it.remove();
            }
            return mesh;
        }
    }

    /**
     * Weak keys let a baked entry go once its block entity is no longer referenced elsewhere.
     */
    private static final Map<BeltBlockEntity, Baked> BAKED = new WeakHashMap<>();

    /**
     * Holds per-block-entity render data. mesh is the shared shape array, and position and normal
     * hold 3 floats per vertex in block-entity-local space. cells lists distinct block positions
     * as packed longs, cellOfVertex gives each vertex its cell index, and cellLight and light hold
     * packed light per cell and per vertex.
     */
    private static final class Baked {
        final RampData data;
        final BlockPos origin;
        final float[] mesh;
        final float[] position;
        final float[] normal;
        final long[] cells;
        final int[] cellOfVertex;
        final int[] cellLight;
        final int[] light;
        /**
         * level and lightTick record the last light sample; level stays null until the first one,
         * so the first call always samples.
         */
        WeakReference<Level> level;
        long lightTick = Long.MIN_VALUE;

        Baked(RampData data, BlockPos origin, float[] mesh,
                float[] position, float[] normal, long[] cells, int[] cellOfVertex) {
            this.data = data;
            this.origin = origin;
            this.mesh = mesh;
            this.position = position;
            this.normal = normal;
            this.cells = cells;
            this.cellOfVertex = cellOfVertex;
            this.cellLight = new int[cells.length];
            this.light = new int[cellOfVertex.length];
        }
    }

    /** Re-samples light once per cell, at most every LIGHT_REFRESH_TICKS game ticks. */
    private static void refreshLight(Baked baked, Level level, int fallback) {
        long now = level.m_46467_();
        // Reuse needs the same level and a current tick 0 to 3 ticks after the last sample. A
        // sample at tick 100 serves ticks 100 to 103 and is redone at 104; a clock that went
        // backwards also forces a new sample.
        if (baked.level != null && baked.level.get() == level && now >= baked.lightTick && now - baked.lightTick < LIGHT_REFRESH_TICKS) {
            return;
        }
        baked.level = new WeakReference<>(level);
        baked.lightTick = now;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int cell = 0; cell < baked.cells.length; cell++) {
            scratch.m_122188_(baked.cells[cell]);
            // A cell that is not loaded takes the fallback light handed in.
            if (!level.m_46749_(scratch)) {
                baked.cellLight[cell] = fallback;
                continue;
            }
            // Inside a ramp block the light is read from the block above instead.
            if (RampProperties.isRamp(level.m_8055_(scratch))) {
                scratch.m_122173_(Direction.UP);
            }
            // The position is checked for loading again because it may have moved up.
            baked.cellLight[cell] = level.m_46749_(scratch)
                    ? LevelRenderer.m_109541_(level, scratch) : fallback;
        }
        // Each vertex takes the light of the cell it was binned into.
        for (int vertex = 0; vertex < baked.light.length; vertex++) {
            baked.light[vertex] = baked.cellLight[baked.cellOfVertex[vertex]];
        }
    }

    /**
     * Reuses the cached bake while the ramp data and block position are unchanged; otherwise it
     * rebuilds the bake and replaces the entry.
     */
    private static Baked bake(BeltBlockEntity be, RampData data) {
        Baked hit = BAKED.get(be);
        if (hit != null && hit.data.equals(data) && hit.origin.equals(be.m_58899_())) {
            return hit;
        }
        int horizontal = RampConnectionLayout.horizontal(data);
        int rise = RampConnectionLayout.rise(data);
        GeneralRampProfile profile = GeneralRampProfile.get(horizontal, rise);
        float[] mesh = shape(profile, false);

        // origin is the ramp start's centre relative to this block entity's corner, so positions
        // share the pose stack's local space.
        Vec3 origin = Vec3.m_82512_(data.start()).m_82546_(Vec3.m_82528_(be.m_58899_()));
        Vec3 chord = Vec3.m_82512_(data.end()).m_82546_(Vec3.m_82512_(data.start()));
        double fx = chord.f_82479_ / horizontal;
        double fz = chord.f_82481_ / horizontal;
        // The side axis (sx, sz) = (-fz, fx) is forward turned 90 degrees in the horizontal plane;
        // for example, forward (1, 0) gives side (0, 1).
        double sx = -fz;
        double sz = fx;

        // Mesh vertices are 8 floats: along, up, side, u, v, normal along, normal up, normal side.
        int count = mesh.length / GeneralRampMeshBuilder.STRIDE;
        float[] position = new float[count * 3];
        float[] normal = new float[count * 3];
        int[] cellOfVertex = new int[count];
        Map<Long, Integer> cellIndex = new HashMap<>();
        BlockPos pos = be.m_58899_();
        for (int v = 0; v < count; v++) {
            int base = v * GeneralRampMeshBuilder.STRIDE;
            double along = mesh[base];
            double up = mesh[base + 1];
            double side = mesh[base + 2];
            double na = mesh[base + 5];
            double nu = mesh[base + 6];
            double ns = mesh[base + 7];
            // The along value maps onto forward, side onto the side axis, and up straight onto y;
            // normals below are turned the same way.
            double x = origin.f_82479_ + fx * along + sx * side;
            double y = origin.f_82480_ + up;
            double z = origin.f_82481_ + fz * along + sz * side;
            position[v * 3] = (float) x;
            position[v * 3 + 1] = (float) y;
            position[v * 3 + 2] = (float) z;
            double nx = fx * na + sx * ns;
            double ny = nu;
            double nz = fz * na + sz * ns;
            normal[v * 3] = (float) nx;
            normal[v * 3 + 1] = (float) ny;
            normal[v * 3 + 2] = (float) nz;
            // Bin each vertex by the block cell just off the surface along its normal.
            long cell = BlockPos.m_121882_(
                    Mth.m_14107_(pos.m_123341_() + x + nx / 32.0),
                    Mth.m_14107_(pos.m_123342_() + y + ny / 32.0),
                    Mth.m_14107_(pos.m_123343_() + z + nz / 32.0));
            Integer idx = cellIndex.get(cell);
            // Cells get indices 0, 1, 2 and so on in first-seen order, so cells can be filled as a
            // dense array.
            if (idx == null) {
                idx = cellIndex.size();
                cellIndex.put(cell, idx);
            }
            cellOfVertex[v] = idx;
        }
        long[] cells = new long[cellIndex.size()];
        for (var e : cellIndex.entrySet()) {
            cells[e.getValue()] = e.getKey();
        }
        // The block position is kept so the next bake can tell whether this entry still applies.
        Baked baked = new Baked(data, pos.m_7949_(), mesh, position, normal, cells, cellOfVertex);
        BAKED.put(be, baked);
        return baked;
    }

    /**
     * Runs for each belt block entity of a ramp. The surface is drawn from only one of them, while
     * the pulley is drawn by any of them that has one.
     */
    public static void render(BeltBlockEntity be, PoseStack ms, MultiBufferSource buffers, int light, float pt) {
        if (be.m_58904_() == null) {
            return;
        }
        if (!(be instanceof RampDataAccess ramp)) {
            return;
        }
        RampData data = ramp.betterbelts$getRampData();
        if (data == null) {
            return;
        }
        BlockPos controller = be.getController();
        boolean controllerAtEndpoint = controller != null
                && (controller.equals(data.start()) || controller.equals(data.end()));
        // The whole surface is drawn once, by the controller when it sits at an endpoint, else by the start.
        if (be.m_58899_().equals(controllerAtEndpoint ? controller : data.start())) {
            Baked baked = bake(be, data);
            refreshLight(baked, be.m_58904_(), light);
            // The scroll is render time times the direction-aware belt speed, negated.
            double scroll = -renderTime(be, pt) * be.getDirectionAwareBeltMovementSpeed();
            // Keep only the fractional part of the scroll.
            scroll -= Math.floor(scroll);
            // delta lies in (0, 1]. For example, a scroll of 2.3 becomes 0.3 and gives a delta of
            // 0.7, while a scroll of 0 gives 1.0.
            float delta = (float) (1.0 - scroll);
            VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
            PoseStack.Pose pose = ms.m_85850_();
            Matrix4f poseMatrix = pose.m_252922_();
            // Slimed ramps get a second, slightly lifted slime layer over the belt.
            boolean slimed = BetterBeltsProperties.isSlimed(be.m_58900_());
            for (int layer = 0; layer < (slimed ? 2 : 1); layer++) {
                SpriteShiftEntry shift = layer == 0
                        ? BeltRenderer.getSpriteShiftEntry(be.color.orElse(null), false, false)
                        : SLIME;
                // A missing sprite entry or target skips that layer only.
                TextureAtlasSprite sprite = shift == null ? null : shift.getTarget();
                if (sprite == null) {
                    continue;
                }
                emit(baked, out, pose, poseMatrix, sprite, delta, layer == 0 ? 0.0f : COATING);
            }
        }
        // Draw the pulley here only when no visualizer draws it.
        if (be.hasPulley() && !VisualizationManager.supportsVisualization(be.m_58904_())) {
            // The pulley is turned around the block centre: 90 degrees about Y when the rotated
            // facing lies on X, then 90 degrees about X.
            Direction dir = be.m_58900_()
                    .m_61143_(BeltBlock.HORIZONTAL_FACING).m_122427_();
            SuperByteBuffer pulley = CachedBuffers.partialDirectional(
                    AllPartialModels.BELT_PULLEY, be.m_58900_(), dir, () -> {
                        PoseStack stack = new PoseStack();
                        stack.m_85837_(0.5, 0.5, 0.5);
                        if (dir.m_122434_() == Direction.Axis.X) {
                            stack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                        }
                        stack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                        stack.m_85837_(-0.5, -0.5, -0.5);
                        return stack;
                    });
            // The pulley is spun by the standard kinetic rotation for this block entity and drawn
            // solid.
            KineticBlockEntityRenderer.standardKineticRotationTransform(pulley, be, light)
                    .renderInto(ms, buffers.m_6299_(RenderType.m_110451_()));
        }
    }

    /**
     * Emits one layer of the baked mesh, lifted along the normals by
     * {@code lift} and scrolled by {@code delta} within the sprite.
     */
    private static void emit(Baked baked, VertexConsumer out, PoseStack.Pose pose,
            Matrix4f poseMatrix, TextureAtlasSprite sprite, float delta, float lift) {
        float u0 = sprite.m_118409_();
        float du = sprite.m_118410_() - u0;
        float v0 = sprite.m_118411_();
        // dv is half the sprite's V span, so a scrolled v from 0 to 2 covers the whole sprite. For
        // example, mesh v 0.5 with delta 0.7 gives 1.2, which is 60% of the way down.
        float dv = (sprite.m_118412_() - v0) * 0.5f;
        float[] mesh = baked.mesh;
        float[] position = baked.position;
        float[] normal = baked.normal;
        int[] light = baked.light;
        // The vertex count comes from the light array, which has one entry per vertex.
        int vertices = light.length;
        for (int v = 0; v < vertices; v++) {
            int base = v * GeneralRampMeshBuilder.STRIDE;
            int vertex = v * 3;
            float nx = normal[vertex], ny = normal[vertex + 1], nz = normal[vertex + 2];
            float scrolledV = mesh[base + 4] + delta;
            // The clamp keeps the scrolled V within 0 to 2, and so within the sprite's bounds.
            scrolledV = Math.max(0.0f, Math.min(2.0f, scrolledV));
            out.m_252986_(poseMatrix,
                            position[vertex] + nx * lift,
                            position[vertex + 1] + ny * lift,
                            position[vertex + 2] + nz * lift)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u0 + du * mesh[base + 3], v0 + dv * scrolledV)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light[v])
                    .m_252939_(pose.m_252943_(), nx, ny, nz)
                    .m_5752_();
        }
    }

    /**
     * Render time for the block entity's level, which render multiplies by belt speed for the
     * scroll.
     */
    static double renderTime(BeltBlockEntity be, float pt) {
        return AnimationTickHolder.getRenderTime(be.m_58904_());
    }
}
