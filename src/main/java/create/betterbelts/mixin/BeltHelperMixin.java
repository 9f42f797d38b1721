/*
 * Redirects Create's BeltHelper offset lookups for ramp belts with RampData and for vertical
 * belts. For ramps, an integer offset maps to a block along the ramp layout, and a float offset
 * maps to a point on the straight line between the start and end positions. A controller sitting
 * on the ramp's end counts offsets from the other side. When ramp data is missing or the layout
 * throws IllegalArgumentException, the code falls back to the vertical rule, stepping from the
 * controller by the step sign. All other belts keep Create's result.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;

import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltHelper.class, remap = false)
public abstract class BeltHelperMixin {

    @Unique
    private static int betterbelts$step(BlockState state) {
        // Gives +1 when the state's direction property points along a positive axis and -1
        // otherwise; this is the sign used for every vertical offset.
        return state.m_61143_(BlockStateProperties.f_61374_)
            .m_122421_() == Direction.AxisDirection.POSITIVE ? 1 : -1;
    }

    @Unique
    private static RampData betterbelts$data(BeltBlockEntity controller) {
        // BeltRampDataMixin makes belt block entities implement RampDataAccess. getRampData may
        // still return null, which sends callers to the fallback.
        if (!RampProperties.isRamp(controller.m_58900_())) return null;
        return controller instanceof RampDataAccess access ? access.betterbelts$getRampData() : null;
    }

    @Unique
    private static int betterbelts$span(BlockState state, RampData data) {
        // General ramps count offsets over the full layout span; other ramps use only the
        // horizontal run.
        return RampProperties.isGeneral(state) ? RampConnectionLayout.span(data)
            : RampConnectionLayout.horizontal(data);
    }

    @Unique
    private static BlockPos betterbelts$segment(BlockState state, RampData data, int offset, int span) {
        Direction facing = RampConnectionLayout.facing(data);
        // Offsets beyond either end extend straight along the facing
        if (offset < 0)
            return data.start().m_5484_(facing, offset);
        if (offset > span)
            return data.end().m_5484_(facing, offset - span);
        // General ramps defer to the layout's position. Simpler ramps move offset steps along
        // facing and are shifted by rise through m_6630_ only at the last offset. With span 4,
        // offset 4 gets the rise, while offsets 0 to 3 do not.
        if (RampProperties.isGeneral(state))
            return RampConnectionLayout.position(data, offset);
        int rise = RampConnectionLayout.rise(data);
        return data.start().m_5484_(facing, offset)
            .m_6630_(offset == span ? rise : 0);
    }

    @Inject(method = "getPositionForOffset", at = @At("HEAD"), cancellable = true)
    private static void betterbelts$verticalPosition(BeltBlockEntity controller, int offset,
                                                     CallbackInfoReturnable<BlockPos> cir) {
        RampData data = betterbelts$data(controller);
        if (data != null) {
            try {
                BlockState state = controller.m_58900_();
                int span = betterbelts$span(state, data);
                // The controller counts as reversed only when it sits on the end and not also on
                // the start, so a ramp whose start equals its end is never mirrored.
                boolean reversed = controller.m_58899_().equals(data.end()) && !controller.m_58899_().equals(data.start());
                // Example: with span 4 and the controller reversed, offset 1 maps to segment
                // offset 3.
                int segmentOffset = reversed ? span - offset : offset;
                cir.setReturnValue(betterbelts$segment(state, data, segmentOffset, span));
                return;
            } catch (IllegalArgumentException ignored) {
            }
        }
        BlockState state = controller.m_58900_();
        if (!BetterBeltsProperties.isVertical(state)) return;
        // A vertical belt places offset n by m_6630_ of n times the step sign from the controller,
        // e.g. offset 3 with step -1 passes -3.
        cir.setReturnValue(controller.m_58899_().m_6630_(offset * betterbelts$step(state)));
    }

    @Inject(method = "getVectorForOffset", at = @At("HEAD"), cancellable = true)
    private static void betterbelts$verticalVector(BeltBlockEntity controller, float offset,
                                                   CallbackInfoReturnable<Vec3> cir) {
        RampData data = betterbelts$data(controller);
        if (data != null) {
            try {
                int span = betterbelts$span(controller.m_58900_(), data);
                // A span of 0 would divide by zero, so such ramps skip to the vertical fallback.
                if (span > 0) {
                    Vec3 start = Vec3.m_82512_(data.start());
                    Vec3 end = Vec3.m_82512_(data.end());
                    boolean reversed = controller.m_58899_().equals(data.end()) && !controller.m_58899_().equals(data.start());
                    // Half a block is subtracted so that offset 0.5, the middle of the first
                    // segment, lands on the start vector. With span 4, offset 2.5 gives progress
                    // 0.5, halfway to end; reversal turns that into 1 - progress.
                    double progress = (offset - .5) / span;
                    if (reversed)
                        progress = 1 - progress;
                    cir.setReturnValue(start.m_82549_(end.m_82546_(start).m_82490_(progress)));
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        BlockState state = controller.m_58900_();
        if (!BetterBeltsProperties.isVertical(state)) return;
        Vec3 base = Vec3.m_82512_(controller.m_58899_());
        // Adds (offset - 0.5) times the step to y, so offset 0.5 returns the base vector itself
        // and offset 2.5 is two units away along the step sign.
        cir.setReturnValue(base.m_82520_(0, (offset - .5f) * betterbelts$step(state), 0));
    }
}
