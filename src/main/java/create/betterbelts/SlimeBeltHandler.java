/*
 * Lets a player coat an entire belt chain with slime in one right-click using the item
 * Items.f_42518_. The handler cancels the normal interaction on both sides. On the server it asks
 * findWholeChain for every segment, then switches each uncoated segment to SLIMED=1 and refreshes
 * its belt entity. If anything changed, it plays a sound, grants the sticky_situation criterion
 * and consumes one item unless the player's m_7500_ check holds.
 */
package create.betterbelts;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BetterBelts.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlimeBeltHandler {

    /**
     * Returns the chain's segments in start-to-end order, or an empty list on any failure. The
     * first phase follows nextSegmentPosition backwards until it returns null, which marks the
     * first segment. The second phase then walks forward from there. Both phases are capped at
     * 1000 positions and use visited to detect loops, so a cyclic, overlong or partly unloaded
     * chain yields an empty list instead of spinning.
     */
    private static List<BlockPos> findWholeChain(Level level, BlockPos clicked) {
        BlockPos start = clicked.m_7949_();
        Set<BlockPos> visited = new HashSet<>();
        // Walk backwards to the first segment, then forwards collecting the whole chain.
        // Anything that is not a loaded, slimeable belt rejects the walk.
        while (visited.size() < 1000 && level.m_46749_(start) && visited.add(start)) {
            BlockState state = level.m_8055_(start);
            if (!BetterBeltsProperties.isBelt(state)) return List.of();
            BlockPos previous = BeltBlock.nextSegmentPosition(state, start, false);
            if (previous == null) {
                List<BlockPos> chain = new ArrayList<>();
                // Cleared so the forward walk can pass back over positions that the backward walk
                // already recorded.
                visited.clear();
                for (BlockPos pos = start; pos != null; ) {
                    if (chain.size() >= 1000 || !level.m_46749_(pos) || !visited.add(pos)) return List.of();
                    BlockState part = level.m_8055_(pos);
                    // Every segment must carry the SLIMED property. One belt without it makes the
                    // whole chain ineligible, not just that segment.
                    if (!BetterBeltsProperties.isBelt(part) || !part.m_61138_(BetterBeltsProperties.SLIMED)) return List.of();
                    if (!(level.m_7702_(pos) instanceof BeltBlockEntity)) return List.of();
                    chain.add(pos.m_7949_());
                    pos = BeltBlock.nextSegmentPosition(part, pos, true);
                }
                // Only the walked component may be accepted; neighbouring belts are not selected.
                return chain.contains(clicked) ? chain : List.of();
            }
            start = previous;
        }
        return List.of();
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().m_150930_(Items.f_42518_)) return;
        Level level = event.getLevel();
        if (!BetterBeltsProperties.isBelt(level.m_8055_(event.getPos()))) return;
        if (!event.getEntity().m_36326_()) return;
        // The click is cancelled before the client-side return, so both sides treat it as handled
        // even when the chain turns out empty and nothing is coated.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.f_46443_) return;
        List<BlockPos> chain = findWholeChain(level, event.getPos());
        if (chain.isEmpty()) return;
        boolean changed = false;
        for (BlockPos pos : chain) {
            BlockState state = level.m_8055_(pos);
            // Already-coated segments are skipped. Re-clicking a fully coated chain therefore
            // leaves changed false and costs no item.
            if (BetterBeltsProperties.isSlimed(state)) continue;
            KineticBlockEntity.switchToBlockState(level, pos, state.m_61124_(BetterBeltsProperties.SLIMED, 1));
            // The block entity is fetched again after the switch, so the handler invalidation and
            // data resend apply to whatever entity now sits at pos.
            if (level.m_7702_(pos) instanceof BeltBlockEntity belt) {
                belt.invalidateItemHandler();
                belt.m_6596_();
                belt.sendData();
            }
            level.m_7260_(pos, state, level.m_8055_(pos), 3);
            changed = true;
        }
        // One item is consumed per click, not per segment. For example, a five-segment chain with
        // two already slimed updates three segments and uses one item.
        if (changed && !event.getEntity().m_7500_())
            event.getItemStack().m_41774_(1);
        if (!changed) return;
        level.m_5594_(null, event.getPos(), SoundEvents.f_12392_, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (event.getEntity() instanceof ServerPlayer player) {
            var server = player.m_20194_();
            if (server != null) {
                var advancement = server.m_129889_()
                        .m_136041_(new ResourceLocation(BetterBelts.MOD_ID, "sticky_situation"));
                // The coat_belt criterion is awarded only when the advancement is found; if it is
                // missing, the step is simply skipped.
                if (advancement != null) player.m_8960_().m_135988_(advancement, "coat_belt");
            }
        }
    }
}
