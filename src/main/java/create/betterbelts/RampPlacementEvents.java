/*
 * Cancels the placement of a non-ramp block when RampPlacementProtection.overlaps reports an
 * overlap at the target position.
 */
package create.betterbelts;

import create.betterbelts.geometry.RampPlacementProtection;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge placement rules for ramps. */
@Mod.EventBusSubscriber(modid = BetterBelts.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RampPlacementEvents {

    private RampPlacementEvents() {
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // The overlap check needs a full Level. For any other level accessor the check is skipped
        // and the placement goes ahead.
        if (!(event.getLevel() instanceof Level world)) {
            return;
        }
        // Ramps themselves are never blocked by this handler.
        if (RampProperties.isRamp(event.getPlacedBlock())) {
            return;
        }
        if (RampPlacementProtection.overlaps(world, event.getPos(), event.getPlacedBlock())) {
            event.setCanceled(true);
        }
    }
}
