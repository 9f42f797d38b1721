/*
 * Injects at the head of Block.hasDynamicShape so that every BeltBlock reports a dynamic shape;
 * other blocks run the original method.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlock;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flags belt blocks as having a dynamic shape.
 */
@Mixin(Block.class)
public abstract class RampDynamicShapeMixin {

    @Inject(method = "hasDynamicShape", at = @At("HEAD"), cancellable = true)
    private void betterbelts$dynamicBeltShape(CallbackInfoReturnable<Boolean> cir) {
        // The Object cast lets instanceof test the target block, because the mixin class itself is
        // unrelated to BeltBlock.
        if ((Object) this instanceof BeltBlock) cir.setReturnValue(true);
    }
}
