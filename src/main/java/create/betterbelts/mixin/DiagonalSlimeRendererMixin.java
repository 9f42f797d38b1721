/*
 * Adds a diagonal slime pass to Create's belt rendering. At the head of renderSafe, each belt that
 * is not a ramp goes to DiagonalSlimeRenderer before the original render continues.
 */
package create.betterbelts.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;

import create.betterbelts.client.DiagonalSlimeRenderer;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltRenderer.class, remap = false)
public abstract class DiagonalSlimeRendererMixin {

    /**
     * Ramp belts return early here; this injection never cancels and only adds drawing.
     */
    @Inject(method = "renderSafe", at = @At("HEAD"))
    private void betterbelts$diagonalSlime(BeltBlockEntity be, float pt, PoseStack ms, MultiBufferSource buffer, int light, int overlay, CallbackInfo ci) {
        if (RampProperties.isRamp(be.m_58900_()))
            return;
        DiagonalSlimeRenderer.render(be, ms, buffer);
    }
}
