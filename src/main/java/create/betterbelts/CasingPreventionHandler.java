/*
 * Refuses right-click use of casing items on vertical belts by cancelling the interaction with a
 * FAIL result. Other belt slopes, non-belt blocks and empty hands all return early, so those
 * interactions proceed untouched.
 */
package create.betterbelts;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BetterBelts.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CasingPreventionHandler {

    @SubscribeEvent
    public static void onRightClickVerticalBelt(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockState state = level.m_8055_(event.getPos());
        if (!BetterBeltsProperties.isVertical(state)) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (held.m_41619_()) {
            return;
        }
        String id = held.m_41720_().m_5524_();
        // This is a substring match on the item's m_5524_ string, so any item with "casing"
        // anywhere in it is refused, not just one specific item.
        if (id.contains("casing")) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
}
