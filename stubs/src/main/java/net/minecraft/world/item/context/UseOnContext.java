// Stand-in for Minecraft (not the real class): a player's use of an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    /**
     * Level and stack are read from the player on each call here, unlike Minecraft, which stores
     * both at construction.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Player m_43723_() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack m_43722_() {
        return player.m_21120_(hand);
    }

    public Level m_43725_() {
        return player.level();
    }

    public BlockHitResult getHitResult() {
        return hit;
    }

    public BlockPos m_8083_() {
        return hit.getBlockPos();
    }

    public Direction getClickedFace() {
        return hit.getDirection();
    }
}
