/*
 * Changes the position that BeltRenderer.renderItem passes to the light query for items on ramps.
 * The position is rebuilt from the item's interpolated belt offset, raised 0.4375, and resolved by
 * RampLightSampler. Other belts keep the renderer's own position.
 */
package create.betterbelts.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import create.betterbelts.client.RampLightSampler;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * On ramps, samples the light for a rendered belt item at the item's actual
 * world position instead of the renderer's default position.
 */
@Mixin(value = BeltRenderer.class, remap = false)
public abstract class RampItemLightingMixin {

    /**
     * index 1 replaces the BlockPos argument of getLightColor. require = 1 makes the mixin fail
     * when that call is not found.
     */
    @ModifyArg(method = "renderItem",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;getLightColor(Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/core/BlockPos;)I",
            remap = true),
        index = 1, require = 1)
    private BlockPos betterbelts$lightAtRampItem(BlockPos original, @Local(argsOnly = true) BeltBlockEntity be, @Local(argsOnly = true) TransportedItemStack transported, @Local(argsOnly = true) float partialTicks) {
        // Non-ramp belts and a missing level keep the original position.
        if (!RampProperties.isRamp(be.m_58900_()) || be.m_58904_() == null)
            return original;
        // If speed is zero, use the final position instead of interpolating.
        float offset = be.getSpeed() == 0 ? transported.beltPosition
            : Mth.m_14179_(partialTicks, transported.prevBeltPosition, transported.beltPosition);
        // Example: partialTicks 0.5 between positions 1.0 and 1.2 samples at 1.1, then 0.4375
        // higher.
        Vec3 sample = BeltHelper.getVectorForOffset(be, offset)
            .m_82520_(0, .4375D, 0);
        return RampLightSampler.position(be.m_58904_(), sample);
    }
}
