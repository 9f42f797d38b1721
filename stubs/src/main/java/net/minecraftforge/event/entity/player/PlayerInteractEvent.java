// Stand-in for Forge (not the real class): a player's interaction, posted before the game handles it.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    public ItemStack getItemStack() {
        return player.m_21120_(hand);
    }

    public Level getLevel() {
        return player.level();
    }

    /**
     * Has no face and no use-block or use-item settings, unlike Forge's event; the cancellation
     * result lives only here, not on the base class.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hit;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
            super(player, hand, pos);
            this.hit = hit;
        }

        public BlockHitResult getHitVec() {
            return hit;
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
