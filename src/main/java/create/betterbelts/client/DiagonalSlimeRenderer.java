/*
 * Draws the slime coating over diagonal belt segments, with its texture scrolling at the belt's
 * speed. Only the controller entity renders, and it covers the whole chain. For each loaded,
 * slimed, diagonal segment it picks a start, middle or end model, offsets it from the controller,
 * rotates it by facing and slope, and shifts its UVs by a phase derived from speed and render
 * time. init only forces class loading, so the model handles and sprite shift exist before
 * rendering starts.
 */
package create.betterbelts.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;

import create.betterbelts.BetterBelts;
import create.betterbelts.BetterBeltsProperties;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class DiagonalSlimeRenderer {

    private static PartialModel model(String name) {
        return PartialModel.of(new ResourceLocation(BetterBelts.MOD_ID, "block/slime_diagonal_" + name));
    }

    private static final PartialModel START = model("start");
    private static final PartialModel MIDDLE = model("middle");
    private static final PartialModel END = model("end");
    /**
     * Pairs the surface sprite with the scroll sprite. render skips drawing while either sprite
     * has not been resolved.
     */
    private static final SpriteShiftEntry SHIFT = SpriteShifter.get(
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_diagonal_surface"),
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_diagonal_scroll"));

    public static void init() {
        // Intentionally empty: calling it loads the class and creates the handles.
    }

    public static void render(BeltBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffer) {
        // Restricting drawing to the controller means each chain is drawn once per frame, not once
        // per segment.
        if (!blockEntity.isController() || blockEntity.m_58904_() == null) {
            return;
        }

        // This tests only the controller's slope. Each segment's slope is checked again inside the
        // loop.
        if (!blockEntity.m_58900_().m_61143_(BeltBlock.SLOPE).isDiagonal()) {
            return;
        }

        for (BlockPos pos : BeltBlock.getBeltChain(blockEntity.m_58904_(), blockEntity.m_58899_())) {
            if (!blockEntity.m_58904_().m_46749_(pos)) {
                continue;
            }

            BlockState state = blockEntity.m_58904_().m_8055_(pos);
            if (!BetterBeltsProperties.isBelt(state) || !BetterBeltsProperties.isSlimed(state)) {
                continue;
            }
            BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
            if (!slope.isDiagonal()) {
                continue;
            }

            Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
            boolean downward = slope == BeltSlope.DOWNWARD;
            boolean start = state.m_61143_(BeltBlock.PART) == BeltPart.START;
            boolean end = state.m_61143_(BeltBlock.PART) == BeltPart.END;
            // On a downward slope the part order runs the other way, so the flags swap: a START
            // segment draws the END model and an END segment draws the START model.
            if (downward) {
                boolean swap = start;
                start = end;
                end = swap;
            }

            // The caller's poseStack is applied on top of this transform, so each segment is
            // placed by its block offset from the controller. For example, a segment two blocks
            // east gets a translation of (2, 0, 0).
            PoseStack localTransform = new PoseStack();
            localTransform.m_252880_(
                    pos.m_123341_() - blockEntity.m_58899_().m_123341_(),
                    pos.m_123342_() - blockEntity.m_58899_().m_123342_(),
                    pos.m_123343_() - blockEntity.m_58899_().m_123343_());
            // The rotation pivots around the block centre: move to the centre, turn by the
            // facing's horizontal angle (plus 180 degrees on UPWARD), then move back.
            localTransform.m_85837_(0.5, 0.5, 0.5);
            localTransform.m_252781_(Axis.f_252436_.m_252977_(
                    AngleHelper.horizontalAngle(facing) + (slope == BeltSlope.UPWARD ? 180 : 0)));
            localTransform.m_85837_(-0.5, -0.5, -0.5);

            float speed = blockEntity.getSpeed();
            // The sign flips when exactly one of these holds: the slope is downward, or the facing
            // lies on the X axis. A downward belt facing east keeps its sign, while an upward belt
            // facing east flips it.
            if (downward ^ (facing.m_122434_() == Direction.Axis.X)) {
                speed = -speed;
            }

            // The phase is speed times render time times the facing's axis step (+1 or -1),
            // divided by 504. Subtracting the floor then keeps it in [0, 1). Example: speed 16 at
            // time 63 on a positive facing gives 2.0, which wraps to 0.
            double phase = speed * AnimationTickHolder.getRenderTime(blockEntity.m_58904_())
                    * facing.m_122421_().m_122540_() / 504d;
            phase -= Math.floor(phase);
            if (SHIFT.getTarget() == null || SHIFT.getOriginal() == null) {
                continue;
            }
            // shiftRange is the distance between the target sprite's two m_ bounds. Scaling it by
            // phase and 0.25 means one full phase cycle scrolls the UVs a quarter of that range.
            float shiftRange = SHIFT.getTarget().m_118412_() - SHIFT.getTarget().m_118411_();
            // The model comes from the possibly swapped start and end flags, and the light is
            // sampled at the segment's own position rather than the controller's.
            CachedBuffers.partial(start ? START : end ? END : MIDDLE, state)
                    .light(LevelRenderer.m_109541_(blockEntity.m_58904_(), pos))
                    .shiftUVScrolling(SHIFT, (float) (phase * shiftRange * 0.25))
                    .transform(localTransform)
                    .renderInto(poseStack, buffer.m_6299_(RenderType.m_110463_()));
        }
    }
}
