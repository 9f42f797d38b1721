/*
 * Hooks the return of getDirectionAwareBeltMovementSpeed and, for belts
 * BetterBeltsProperties.isVertical accepts, swaps the result for its negation; other belts keep
 * the original value.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.BetterBeltsProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reverses the direction-aware movement speed of vertical belts.
 */
@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class VerticalBeltSpeedMixin {
    @Inject(method = "getDirectionAwareBeltMovementSpeed", at = @At("RETURN"), cancellable = true)
    private void betterbelts$reverseVerticalSpeed(CallbackInfoReturnable<Float> cir) {
        BeltBlockEntity self = (BeltBlockEntity) (Object) this;
        // Negates whatever value was computed, so 0.5 becomes -0.5 and 0 stays 0.
        if (BetterBeltsProperties.isVertical(self.m_58900_()))
            cir.setReturnValue(-cir.getReturnValueF());
    }
}
