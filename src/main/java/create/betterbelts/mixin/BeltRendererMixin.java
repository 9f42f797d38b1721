/*
 * Adjusts Create's belt renderer in three places. Item drawing on vertical or sideways belts goes
 * to SideBeltItemRenderer and the original is cancelled. A slime rim is drawn for non-ramp belts
 * at the start of renderSafe while the original render still runs. The speed read inside
 * renderSafe is negated when VerticalBeltScroll asks for a flipped scroll.
 */
package create.betterbelts.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;

import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.client.SideBeltItemRenderer;
import create.betterbelts.client.SlimeRimRenderer;
import create.betterbelts.client.VerticalBeltScroll;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltRenderer.class, remap = false)
public abstract class BeltRendererMixin {

    /**
     * Cancelling stops the default item pass from drawing a second set of items over the side
     * renderer's output.
     */
    @Inject(method = "renderItems", at = @At("HEAD"), cancellable = true)
    private void betterbelts$renderSideItems(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay, CallbackInfo callback) {
        if (BetterBeltsProperties.isVerticalOrSideways(be.m_58900_())) {
            SideBeltItemRenderer.render(be, partialTicks, ms, buffer, light, overlay);
            callback.cancel();
        }
    }

    @Inject(method = "renderSafe", at = @At("HEAD"))
    private void betterbelts$renderSlimeRim(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay, CallbackInfo callback) {
        if (RampProperties.isRamp(be.m_58900_()))
            return;
        SlimeRimRenderer.render(be, ms, buffer, light);
    }

    /**
     * Wraps only the getSpeed call inside renderSafe, so just the value this method uses is
     * negated, not the belt's own speed.
     */
    @ModifyExpressionValue(method = "renderSafe(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;getSpeed()F"))
    private float betterbelts$fixVerticalScroll(float speed, BeltBlockEntity be) {
        return VerticalBeltScroll.flip(be.m_58900_()) ? -speed : speed;
    }
}
