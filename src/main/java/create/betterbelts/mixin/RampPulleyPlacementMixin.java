/*
 * Blocks two right-click uses on ramp belts: putting a shaft on a middle segment, and applying
 * andesite or brass casing. Each sets FAIL at the head of BeltBlock's use, so Create's handling of
 * these items never runs on ramps.
 */
package create.betterbelts.mixin;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import create.betterbelts.geometry.RampProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltBlock.class, remap = false)
public abstract class RampPulleyPlacementMixin {

    /**
     * Both the mapped and the SRG name are targeted because the mixin is not remapped.
     */
    @Inject(method = { "use", "m_6227_" }, at = @At("HEAD"), cancellable = true)
    private void betterbelts$noMiddlePulleyOrCasing(BlockState state, Level level,
                                            BlockPos pos, Player player,
                                            InteractionHand hand,
                                            BlockHitResult hit,
                                            CallbackInfoReturnable<InteractionResult> cir) {
        // Non-ramp states keep normal interaction.
        if (!RampProperties.isRamp(state))
            return;

        ItemStack stack = player.m_21120_(hand);
        // The shaft case sets FAIL without returning. The casing check still runs, and it can only
        // set FAIL again.
        if (state.m_61143_(BeltBlock.PART) == BeltPart.MIDDLE
            && AllBlocks.SHAFT.isIn(stack))
            cir.setReturnValue(InteractionResult.FAIL);

        // Casings cannot be applied to ramps.
        if (AllBlocks.ANDESITE_CASING.isIn(stack) || AllBlocks.BRASS_CASING.isIn(stack)) {
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
