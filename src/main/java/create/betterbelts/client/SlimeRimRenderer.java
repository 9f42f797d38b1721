/*
 * Draws a scrolling slime overlay over the slimed, non-diagonal segments of a belt. Only the
 * controller's block entity does the work. It walks the whole chain and places each segment's
 * models relative to its own position, turned by facing and slope. It picks start, middle or end
 * models and shifts their UVs by an offset derived from belt speed and render time. Each segment
 * is drawn twice, top and bottom, half a texture cycle apart.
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

import java.util.List;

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

public final class SlimeRimRenderer {

    private static final SpriteShiftEntry SHIFT = SpriteShifter.get(
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface"),
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface_scroll")
    );

    public static void render(BeltBlockEntity be, PoseStack ms, MultiBufferSource buffer, int light) {
        // Non-controller segments return here because the controller draws every position of its
        // chain.
        if (!be.isController() || be.m_58904_() == null) return;
        List<BlockPos> chain = BeltBlock.getBeltChain(be.m_58904_(), be.m_58899_());

        for (BlockPos position : chain) {
            if (!be.m_58904_().m_46749_(position)) continue;
            BlockState state = be.m_58904_().m_8055_(position);

            // Chain positions holding anything other than a slimed belt get no overlay.
            if (!BetterBeltsProperties.isBelt(state)) continue;
            if (!BetterBeltsProperties.isSlimed(state)) continue;

            BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
            if (slope.isDiagonal()) continue;

            Direction dir = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
            // A SIDEWAYS slope gets an extra 270° Y turn and a 90° Z turn.
            boolean sideways = slope == BeltSlope.SIDEWAYS;
            boolean first = state.m_61143_(BeltBlock.PART) == BeltPart.START;
            boolean last  = state.m_61143_(BeltBlock.PART) == BeltPart.END;

            // For a VERTICAL slope facing a positive direction, the START part takes the end
            // models and the END part takes the start models.
            if (slope == BeltSlope.VERTICAL && dir.m_122421_() == Direction.AxisDirection.POSITIVE) {
                boolean temp = first; first = last; last = temp;
            }

            // Offsets are measured from the controller, since every segment renders into the
            // controller's stack. For example, a segment at x 10 under a controller at x 8 moves 2
            // blocks along x.
            PoseStack local = new PoseStack();
            local.m_252880_(
                    position.m_123341_() - be.m_58899_().m_123341_(),
                    position.m_123342_() - be.m_58899_().m_123342_(),
                    position.m_123343_() - be.m_58899_().m_123343_()
            );
            // Rotations pivot on the block centre, and the shift is undone afterwards.
            local.m_85837_(0.5, 0.5, 0.5);
            local.m_252781_(Axis.f_252436_.m_252977_(AngleHelper.horizontalAngle(dir) + (sideways ? 270 : 0)));
            local.m_252781_(Axis.f_252403_.m_252977_(sideways ? 90 : 0));
            // Every slope other than HORIZONTAL that survived the diagonal check gets this extra
            // 90° turn.
            local.m_252781_(Axis.f_252529_.m_252977_(slope != BeltSlope.HORIZONTAL ? 90 : 0));
            local.m_85837_(-0.5, -0.5, -0.5);

            float speed = be.getSpeed();
            // && binds tighter than ||, so this reads as (not sideways and X axis) or (sideways and
            // negative).
            if (!sideways && dir.m_122434_() == Direction.Axis.X || sideways && dir.m_122421_() == Direction.AxisDirection.NEGATIVE)
                speed = -speed;
            // A second sign flip from this hook would cancel the first.
            if (VerticalBeltScroll.flip(state))
                speed = -speed;

            // Example with speed 32, render time 100 and a factor of 1: 3200 / 504 ≈ 6.35, and
            // only the fractional part 0.35 is kept. The floor also maps negatives into [0, 1), so
            // -0.25 becomes 0.75.
            double movement = (speed * AnimationTickHolder.getRenderTime(be.m_58904_()) * dir.m_122421_().m_122540_() / 504.0);
            movement -= Math.floor(movement);
            // Difference of two coordinates of the scroll target sprite; shiftUVScrolling receives
            // half of it times the offset.
            float spriteHeight = SHIFT.getTarget().m_118412_() - SHIFT.getTarget().m_118411_();

            for (boolean bottom : new boolean[]{false, true}) {
                PartialModel model;
                if (bottom) {
                    model = first ? BetterBeltsPartialModels.START_BOTTOM
                            : (last ? BetterBeltsPartialModels.END_BOTTOM : BetterBeltsPartialModels.MIDDLE_BOTTOM);
                } else {
                    model = first ? BetterBeltsPartialModels.START
                            : (last ? BetterBeltsPartialModels.END : BetterBeltsPartialModels.MIDDLE);
                }
                // The bottom side runs half a texture cycle behind the top side
                double texOffset = movement + (bottom ? .5 : 0);
                // Keeps the half-cycle lag in range, e.g. 0.7 + 0.5 = 1.2 becomes 0.2.
                texOffset -= Math.floor(texOffset);
                CachedBuffers.partial(model, state)
                        .light(LevelRenderer.m_109541_(be.m_58904_(), position))
                        .shiftUVScrolling(SHIFT, (float) (texOffset * spriteHeight * .5f))
                        .transform(local)
                        .renderInto(ms, buffer.m_6299_(RenderType.m_110463_()));
            }
        }
    }
}
