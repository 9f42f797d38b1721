/*
 * Stops a block item from placing a shaft wherever RampPlacementProtection reports an overlap with
 * a ramp's protected volume, leaving every other placement to the normal check.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import create.betterbelts.geometry.RampPlacementProtection;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses placing a shaft through {@link BlockItem} where it would overlap a
 * ramp's protected volume.
 */
@Mixin(BlockItem.class)
public abstract class RampBlockPlacementGuardMixin {
	/**
	 * Runs before canPlace's own logic, so a forced false skips the original check entirely.
	 */
	@Inject(method="canPlace",at=@At("HEAD"),cancellable=true)
	private void betterbelts$protectRampVolume(BlockPlaceContext context,BlockState state,CallbackInfoReturnable<Boolean>cir){
		// Only shaft states are guarded; any other block reaches the original canPlace unchanged.
		if(!ShaftBlock.isShaft(state))return;
		// Only false is ever forced; when there is no overlap the original check still decides, so
		// its other placement rules keep applying.
		if(RampPlacementProtection.overlaps(context.m_43725_(),context.m_8083_(),state))
			cir.setReturnValue(false);
	}
}
