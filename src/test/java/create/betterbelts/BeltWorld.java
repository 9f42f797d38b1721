/*
 * Builds a small game world for belt tests: the constructor loads the mod through ForgeLoader,
 * then creates one level and one server player bound to it, and every helper acts on those two
 * fields. Shafts are set directly with a speed, while belts are only ever made through click,
 * which sends a main-hand right-click through ServerPlayerGameMode.useItemOn so the same path a
 * player takes decides the result. link chains the steps in the order a belt needs: both shafts
 * first, then connect's two clicks.
 */
package create.betterbelts;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import host.loader.ForgeLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test fixture: the mod loaded as Forge loads it, a level, and a player who builds in it. */
public class BeltWorld {
    public final Level level;
    public final ServerPlayer player;

    /**
     * Defaults to a server-side level.
     */
    public BeltWorld() {
        this(false);
    }

    /**
     * The mod is loaded before the level exists; a checked loading failure is wrapped as
     * IllegalStateException, so the test fails at construction rather than later on a
     * half-registered world.
     */
    public BeltWorld(boolean clientSide) {
        try {
            ForgeLoader.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        level = new Level(clientSide);
        player = new ServerPlayer(level);
    }

    /** Places a shaft along the axis, turning at the speed. */
    public KineticBlockEntity shaft(BlockPos pos, Direction.Axis axis, float speed) {
        level.setBlock(pos, AllBlocks.SHAFT.getDefaultState().m_61124_(ShaftBlock.AXIS, axis));
        // The cast relies on the placed shaft state having created a kinetic block entity at pos.
        KineticBlockEntity be = (KineticBlockEntity) level.m_7702_(pos);
        be.setSpeed(speed);
        return be;
    }

    /** The player right-clicks the top of the block at pos holding the stack. */
    public InteractionResult click(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is the block's centre on face UP, so every click lands at the same point
        // whatever the item.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos);
        return ServerPlayerGameMode.useItemOn(player, level, InteractionHand.MAIN_HAND, hit);
    }

    /** Clicks the belt connector on both shafts and returns the second click's result. */
    public InteractionResult connect(BlockPos first, BlockPos second, ItemStack connector) {
        // The first click's result is discarded, and the same stack is used for both clicks, so
        // whatever the first click stores on it is there for the second.
        click(first, connector);
        return click(second, connector);
    }

    public InteractionResult connect(BlockPos first, BlockPos second) {
        return connect(first, second, AllItems.BELT_CONNECTOR.asStack());
    }

    /** Places shafts along the axis at both ends, turning at the speed, and links them with the connector. */
    public InteractionResult link(BlockPos first, BlockPos second, Direction.Axis axis, float speed) {
        shaft(first, axis, speed);
        shaft(second, axis, speed);
        return connect(first, second);
    }

    public BlockState state(BlockPos pos) {
        return level.m_8055_(pos);
    }

    public BeltBlockEntity belt(BlockPos pos) {
        return (BeltBlockEntity) level.m_7702_(pos);
    }
}
