/*
 * Adapts Create's instanced belt visual. The scroll speed handed to each band instance during
 * setup is negated when VerticalBeltScroll asks for a flip. For ramp belts, the band instances
 * made by the constructor are deleted and the array is replaced by an empty one.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityVisual;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltVisual;
import com.simibubi.create.content.processing.burner.ScrollInstance;

import create.betterbelts.client.VerticalBeltScroll;
import create.betterbelts.geometry.RampProperties;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltVisual.class, remap = false)
public abstract class RampBeltVisualMixin extends KineticBlockEntityVisual<BeltBlockEntity> {

    /**
     * Mutable so the constructor hook can assign a new array to this final field.
     */
    @Shadow
    @Final
    @Mutable
    protected ScrollInstance[] belts;

    /**
     * Mirrors the superclass constructor, which Java requires for this class to extend it.
     */
    private RampBeltVisualMixin(VisualizationContext context, BeltBlockEntity be, float partialTick) {
        super(context, be, partialTick);
    }

    /**
     * Index 1 selects the second float argument of ScrollInstance.speed.
     */
    @ModifyArg(method = "setup", at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/processing/burner/ScrollInstance;speed(FF)Lcom/simibubi/create/content/processing/burner/ScrollInstance;"), index = 1)
    private float betterbelts$fixVerticalScroll(float v) {
        return VerticalBeltScroll.flip(blockState) ? -v : v;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void betterbelts$removeOldBandInstances(VisualizationContext context, BeltBlockEntity be, float pt, CallbackInfo callback) {
        if (!RampProperties.isRamp(be.m_58900_()))
            return;
        for (ScrollInstance instance : belts)
            if (instance != null)
                instance.delete();
        // An empty array instead of null means iterating belts finds no bands.
        belts = new ScrollInstance[0];
    }
}
