/*
 * Changes how Create's belt block entity answers three questions for sticky, vertical or sideways
 * belts: which sides may insert items, which way items move, and the vector of that movement. Each
 * handler runs at HEAD and returns early for other belts, so Create's own method answers for them.
 * getMovementDirection relies on getMovementFacing, so for vertical belts both follow the same
 * up-or-down result.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.BetterBeltsProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class BeltBlockEntityMixin {

    @Inject(method = "canInsertFrom", at = @At("HEAD"), cancellable = true)
    private void betterbelts$canInsertFrom(Direction side, CallbackInfoReturnable<Boolean> cir) {
        BeltBlockEntity be = (BeltBlockEntity)(Object) this;
        BlockState state = be.m_58900_();
        if (!BetterBeltsProperties.isStickyBelt(state)) return;

        // A stopped sticky belt refuses every side.
        if (be.getSpeed() == 0) {
            cir.setReturnValue(false);
            return;
        }

        if (BetterBeltsProperties.isVertical(state)) {
            Direction chainAxisForward = state.m_61143_(BlockStateProperties.f_61374_);
            // On vertical belts, the side equal to the state's direction property is always
            // accepted. Any other side is accepted unless it equals m_122424_ of the movement
            // facing.
            if (side == chainAxisForward) {
                cir.setReturnValue(true);
                return;
            }
            Direction movement = be.getMovementFacing();
            cir.setReturnValue(side != movement.m_122424_());
            return;
        }

        // Horizontal sticky belts accept any side whose m_122424_ is not the movement facing.
        cir.setReturnValue(be.getMovementFacing() != side.m_122424_());
    }

    @Inject(method = "getMovementFacing", at = @At("HEAD"), cancellable = true)
    private void betterbelts$verticalMovementFacing(CallbackInfoReturnable<Direction> cir) {
        BeltBlockEntity be = (BeltBlockEntity)(Object) this;
        BlockState state = be.m_58900_();
        if (!BetterBeltsProperties.isVertical(state)) return;

        boolean chainForwardIsUp =
                state.m_61143_(BlockStateProperties.f_61374_).m_122421_()
                        == Direction.AxisDirection.POSITIVE;
        boolean forwardRotation = be.getDirectionAwareBeltMovementSpeed() > 0;

        // The result is UP when the property's axis sign and the speed sign agree. A positive axis
        // with speed 8 gives UP, a positive axis with speed -8 gives DOWN, and a negative axis
        // with speed 8 gives DOWN. A speed of exactly 0 counts as not forward.
        cir.setReturnValue(chainForwardIsUp == forwardRotation ? Direction.UP : Direction.DOWN);
    }

    @Inject(method = "getMovementDirection(ZZ)Lnet/minecraft/core/Vec3i;", at = @At("HEAD"), cancellable = true)
    private void betterbelts$movementDirection(boolean firstHalf, boolean ignoreHalves,
                                               CallbackInfoReturnable<Vec3i> cir) {
        BeltBlockEntity be = (BeltBlockEntity)(Object) this;
        if (!BetterBeltsProperties.isVerticalOrSideways(be.m_58900_())) return;
        // A stopped vertical or sideways belt reports the BlockPos.f_121853_ constant instead of a
        // facing vector.
        if (be.getSpeed() == 0) {
            cir.setReturnValue(BlockPos.f_121853_);
            return;
        }
        // For sideways belts that are not vertical, getMovementFacing is not replaced here, so
        // Create's own facing is turned into the vector.
        cir.setReturnValue(be.getMovementFacing().m_122436_());
    }
}
