/*
 * Reworks Create's belt inventory for ramps and vertical belts. Sticky vertical belts that are not
 * ramps get a replacement tick in which each item climbs or drops according to its ride face.
 * Non-ramp vertical belts and ramps each get an eject handler at the head of eject that spawns the
 * item entity past the belt's end. Each handler cancels Create's eject only after the level
 * accepts its entity. Debug tracing wraps the side-insertion check: the head hook logs belt and
 * ramp state and sets a flag, and the return hook reads that flag and clears it when it logs the
 * verdict.
 */
package create.betterbelts.mixin;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.utility.BlockHelper;
import com.simibubi.create.foundation.utility.ServerSpeedProvider;

import create.betterbelts.BetterBeltsDebug;
import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.VerticalBeltFaces;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Belt inventory handling for sticky vertical belts and ramps, plus debug
 * tracing of insertion checks on ramp belts.
 */
@Mixin(value = BeltInventory.class, remap = false)
public abstract class RampInventoryMixin {

    @Shadow @Final private BeltBlockEntity belt;
    /**
     * Live item list. The vertical tick iterates it, removes from it and reverses it in place.
     */
    @Shadow @Final private List<TransportedItemStack> items;
    /**
     * Stacks queued for insertion. The vertical tick flushes them into items through insert before
     * any item moves.
     */
    @Shadow @Final private List<TransportedItemStack> toInsert;
    @Shadow @Final private List<TransportedItemStack> toRemove;
    /**
     * Direction that items is currently ordered for. When the belt's direction flips, the list is
     * reversed and this is updated to match.
     */
    @Shadow private boolean beltMovementPositive;
    /**
     * Item that was just fully handed to the next block. The vertical tick locks it on the next
     * tick and clears it on the tick after.
     */
    @Shadow private TransportedItemStack lazyClientItem;
    /**
     * Bound to the inventory's own insert method. The body only runs if the shadow is not applied.
     */
    @Shadow private void insert(TransportedItemStack newStack) {
        throw new AssertionError("Mixin shadow not applied");
    }

    /**
     * Tick of the last logged insertion check. Long.MIN_VALUE means nothing has been logged yet,
     * so the first check always logs.
     */
    @Unique private long betterbelts$lastInsertReport = Long.MIN_VALUE;
    /**
     * True only while a check whose start was logged is in progress, so the return hook reports
     * only those checks.
     */
    @Unique private boolean betterbelts$reportCanInsert;

    @Inject(method = "canInsertAtFromSide", at = @At("HEAD"))
    private void betterbelts$traceInsertionStart(int segment, Direction side, CallbackInfoReturnable<Boolean> cir) {
        // Reset on every call, even with logging off, so a flag left by an earlier call can never
        // make the return hook log.
        betterbelts$reportCanInsert = false;
        if (!BetterBeltsDebug.LOG)
            return;
        // Only checks on a present, non-client level whose state passes RampProperties.isGeneral
        // are traced.
        if (belt.m_58904_() == null || belt.m_58904_().f_46443_
            || !RampProperties.isGeneral(belt.m_58900_()))
            return;
        // Report at most once every 20 ticks.
        long now = belt.m_58904_().m_46467_();
        // Example: last report at tick 100. Ticks 100 to 119 are skipped and tick 120 logs. If now
        // is below the stored tick, it logs at once rather than waiting.
        if (betterbelts$lastInsertReport != Long.MIN_VALUE
            && now >= betterbelts$lastInsertReport && now - betterbelts$lastInsertReport < 20L)
            return;
        betterbelts$lastInsertReport = now;
        betterbelts$reportCanInsert = true;

        Direction movementFacing = belt.getMovementFacing();
        String endpoints = "missing";
        String derivedY = "unknown";
        float speed = belt.getDirectionAwareBeltMovementSpeed();
        // Without RampData the log shows endpoints "missing" and vertical motion "unknown".
        if (belt instanceof RampDataAccess access) {
            RampData data = access.betterbelts$getRampData();
            if (data != null) {
                endpoints = "start=" + data.start() + ", end=" + data.end();
                boolean atStart = belt.m_58899_().equals(data.start());
                boolean atEnd = belt.m_58899_().equals(data.end());
                if ((atStart || atEnd) && speed != 0) {
                    // Vertical motion derived from the endpoint heights.
                    boolean towardEnd = (speed > 0) == atStart;
                    // towardEnd holds at the start with positive speed or at the end with negative
                    // speed. Example: start y=64, end y=66, controller at start, speed 0.1 gives
                    // sign 1 and UP; the same speed at the end gives DOWN. Endpoints of equal
                    // height give sign 0 and report DOWN.
                    int sign = Integer.compare(data.end().m_123342_(), data.start().m_123342_());
                    derivedY = (towardEnd ? sign : -sign) > 0 ? "UP" : "DOWN";
                }
            }
        }
        // The endpoint-derived direction and BetterBeltsProperties.isVertical are logged together
        // so the two can be compared on one line.
        LogUtils.getLogger().info(
            "[RampPickup] event=inventory/head tick={} controller={} segment={} side={} movementFacing={} directionReject={} directedSpeed={} derivedVerticalMotion={} nativeVerticalPredicate={} items={} pending={} state={} endpoints={}",
            now, belt.m_58899_(), segment, side, movementFacing, movementFacing == side.m_122424_(), speed,
            derivedY, BetterBeltsProperties.isVertical(belt.m_58900_()), items.size(),
            toInsert.size(), belt.m_58900_(), endpoints);
        // Each list is listed up to its first four stacks, after the summary line.
        betterbelts$traceStacks("items", items);
        betterbelts$traceStacks("pending", toInsert);
    }

    /**
     * Logs one line per stack with its belt position and insertion origin, tagged with the list it
     * came from.
     */
    @Unique
    private void betterbelts$traceStacks(String source, List<TransportedItemStack> stacks) {
        // Log at most four entries.
        int shown = 0;
        for (TransportedItemStack stack : stacks) {
            // shown is compared before it is incremented, so exactly the first four stacks are
            // logged.
            if (shown++ >= 4)
                break;
            LogUtils.getLogger().info(
                "[RampPickup] event=inventory/stack source={} controller={} position={} insertedAt={} insertedFrom={} stack={}",
                source, belt.m_58899_(), stack.beltPosition, stack.insertedAt,
                stack.insertedFrom, stack.stack);
        }
    }

    @Inject(method = "canInsertAtFromSide", at = @At("RETURN"))
    private void betterbelts$traceInsertionResult(int segment, Direction side, CallbackInfoReturnable<Boolean> cir) {
        // Logs only when the head hook set the flag for this same call, then clears it so later
        // calls can't reuse it.
        if (!betterbelts$reportCanInsert)
            return;
        betterbelts$reportCanInsert = false;
        LogUtils.getLogger().info(
            "[RampPickup] event=inventory/return tick={} controller={} segment={} side={} allowed={} items={} pending={}",
            belt.m_58904_().m_46467_(), belt.m_58899_(), segment, side, cir.getReturnValueZ(),
            items.size(), toInsert.size());
    }

    /**
     * Replaces Create's tick for sticky vertical belts that are not ramps.
     * Each item moves up or down according to its ride face, and only items on
     * the same face block each other.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void betterbelts$verticalTick(CallbackInfo ci) {
        // Non-sticky, non-vertical and ramp belts return before the cancel, so Create's own tick
        // still runs for them.
        BlockState state = belt.m_58900_();
        if (!BetterBeltsProperties.isStickyBelt(state)
            || !BetterBeltsProperties.isVertical(state) || RampProperties.isRamp(state))
            return;
        // From here on Create's tick is skipped, even if the level turns out to be missing.
        ci.cancel();

        Level world = belt.m_58904_();
        if (world == null)
            return;

        if (lazyClientItem != null) {
            if (lazyClientItem.locked)
                lazyClientItem = null;
            else
                lazyClientItem.locked = true;
        }
        // Pending inserts and removals are applied before the speed check, so they land even on a
        // stopped belt. notifyUpdate runs only when something changed.
        if (!toInsert.isEmpty() || !toRemove.isEmpty()) {
            for (TransportedItemStack added : toInsert)
                insert(added);
            toInsert.clear();
            items.removeAll(toRemove);
            toRemove.clear();
            belt.notifyUpdate();
        }
        if (belt.getSpeed() == 0)
            return;

        // A direction flip reverses items once and records the new direction, so the next tick
        // does not reverse it again.
        boolean positive = belt.getDirectionAwareBeltMovementSpeed() > 0;
        if (beltMovementPositive != positive) {
            beltMovementPositive = positive;
            Collections.reverse(items);
            belt.notifyUpdate();
        }

        // On the client, except for virtual belts, speed is scaled by ServerSpeedProvider. The
        // client also never hands items off; see the check after the move.
        boolean onClient = world.f_46443_ && !belt.isVirtual();
        float speed = Math.abs(belt.getBeltMovementSpeed());
        if (onClient)
            speed *= ServerSpeedProvider.get();

        // An item moves by +speed when its up/down direction matches forwardIsUp, else by -speed.
        // Positive movement raises beltPosition toward beltLength.
        boolean forwardIsUp = state.m_61143_(BlockStateProperties.f_61374_)
            .m_122421_() == Direction.AxisDirection.POSITIVE;
        int length = belt.beltLength;
        // Per-end cache: index 0 is the start end and index 1 is the far end. NaN means
        // unresolved. An end is resolved by the first item that nears it and reused for the rest
        // of the tick.
        float[] margins = new float[] {Float.NaN, Float.NaN};
        int[] endings = new int[2];

        Iterator<TransportedItemStack> iterator = items.iterator();
        while (iterator.hasNext()) {
            TransportedItemStack current = iterator.next();
            // Previous values are saved before any skip, so items that stay still do not jump in
            // interpolation.
            current.prevBeltPosition = current.beltPosition;
            current.prevSideOffset = current.sideOffset;

            if (current.stack.m_41619_()) {
                iterator.remove();
                continue;
            }
            // Client-locked items stay frozen. An externally locked item skips exactly one tick
            // and is unlocked.
            if (world.f_46443_ && current.locked)
                continue;
            if (current.lockedExternally) {
                current.lockedExternally = false;
                continue;
            }

            boolean up = VerticalBeltFaces.movesUp(belt, current);
            float movement = up == forwardIsUp ? speed : -speed;
            Direction face = VerticalBeltFaces.rideFace(state, current);
            // Only items on the same ride face block each other. Items behind or level with
            // current are ignored. One ahead within 1 stops current, and a farther one caps the
            // step so the gap stays at least 1. Example: current 2.0, other 3.5, movement 0.8
            // gives diff 1.5 and movement 0.5.
            for (TransportedItemStack other : items) {
                if (other == current || other.stack.m_41619_()
                    || VerticalBeltFaces.rideFace(state, other) != face)
                    continue;
                float diff = other.beltPosition - current.beltPosition;
                if (movement > 0 ? diff <= 0 : diff >= 0)
                    continue;
                if (Math.abs(diff) <= 1) {
                    movement = 0;
                    break;
                }
                movement = movement > 0 ? Math.min(movement, diff - 1)
                    : Math.max(movement, diff + 1);
            }
            if (movement == 0)
                continue;

            // The end index is 1 when moving toward beltLength and 0 when moving toward position
            // 0.
            int end = movement > 0 ? 1 : 0;
            float diffToEnd = movement > 0 ? length - current.beltPosition : -current.beltPosition;
            // Only an item within movement+1 of an end resolves that end. The item then keeps a
            // margin from it: 0.25 for an input, 0.45 for a solid side, 0 when open. Example:
            // length 3, position 2.5, movement 0.1, input ahead: diffToEnd goes from 0.5 to 0.25,
            // so the item can advance no further than 2.75.
            if (Math.abs(diffToEnd) < Math.abs(movement) + 1) {
                if (Float.isNaN(margins[end])) {
                    endings[end] = betterbelts$resolveEnding(world, movement > 0, up);
                    margins[end] = endings[end] == 1 ? .25f : endings[end] == 2 ? .45f : 0;
                }
                diffToEnd += movement > 0 ? -margins[end] : margins[end];
            }
            // limited clips the step to the room left. A step shorter than movement means the item
            // hit the end's margin.
            float limited = movement > 0 ? Math.min(movement, diffToEnd)
                : Math.max(movement, diffToEnd);
            current.beltPosition += limited;
            // The side offset eases toward its target, scaled by six times the distance moved and
            // bounded by the remaining gap, so it never overshoots.
            float toMiddle = current.getTargetSideOffset() - current.sideOffset;
            current.sideOffset += Mth.m_14036_(toMiddle * Math.abs(limited) * 6,
                -Math.abs(toMiddle), Math.abs(toMiddle));

            // Hand-off runs only on the server, and only when the step was cut short at an end.
            if (limited == movement || onClient)
                continue;
            Direction travel = up ? Direction.UP : Direction.DOWN;
            // The block past the reached end: offset beltLength going forward, -1 going back.
            BlockPos next = BeltHelper.getPositionForOffset(belt, movement > 0 ? length : -1);
            // The item is offered to the next block's input from its travel direction. A remainder
            // equal to the stack means nothing was taken, and the item waits. A fully taken stack
            // is removed and kept as lazyClientItem, unlocked.
            if (endings[end] == 1) {
                DirectBeltInputBehaviour input = BlockEntityBehaviour.get(world, next,
                    DirectBeltInputBehaviour.TYPE);
                if (input != null && input.canInsertFromSide(travel)) {
                    ItemStack remainder = input.handleInsertion(current, travel, false);
                    if (!ItemStack.m_41728_(remainder, current.stack)) {
                        current.stack = remainder;
                        if (remainder.m_41619_()) {
                            lazyClientItem = current;
                            lazyClientItem.locked = false;
                            iterator.remove();
                        }
                        belt.notifyUpdate();
                    }
                }
            } else if (endings[end] == 0) {
                ((BeltInventory) (Object) this).eject(current);
                iterator.remove();
                belt.notifyUpdate();
            }
        }
    }

    /**
     * Returns 1 if the next block accepts belt input, 2 if it has a solid side
     * facing the belt, and 0 otherwise.
     */
    @Unique
    private int betterbelts$resolveEnding(Level world, boolean forward, boolean up) {
        // Uses the same next position as the tick. The input check is made first, so a block with
        // both an input and a solid side counts as 1.
        BlockPos next = BeltHelper.getPositionForOffset(belt, forward ? belt.beltLength : -1);
        if (BlockEntityBehaviour.get(world, next, DirectBeltInputBehaviour.TYPE) != null)
            return 1;
        Direction travel = up ? Direction.UP : Direction.DOWN;
        return BlockHelper.hasBlockSolidSide(world.m_8055_(next), world, next, travel.m_122424_())
            ? 2 : 0;
    }

    /**
     * Spawns the ejected item off the top or bottom end of a non-ramp vertical
     * belt, pushed away from the item's ride face.
     */
    @Inject(method = "eject", at = @At("HEAD"), cancellable = true)
    private void betterbelts$verticalTopEject(TransportedItemStack stack, CallbackInfo ci) {
        // Each return here leaves eject uncancelled, so Create's own eject runs.
        if (belt.m_58904_() == null || belt.m_58904_().f_46443_
            || stack.stack.m_41619_())
            return;

        BlockState state = belt.m_58900_();
        if (!BetterBeltsProperties.isVertical(state) || RampProperties.isRamp(state))
            return;
        if (belt.getSpeed() == 0)
            return;

        Direction movement = belt.getMovementFacing();
        // Only belts whose movement facing is straight up or down are handled.
        if (movement != Direction.UP && movement != Direction.DOWN)
            return;

        // On slimed belts the direction comes from the item's own face rather than from the belt.
        if (BetterBeltsProperties.isSlimed(state))
            movement = VerticalBeltFaces.movesUp(belt, stack) ? Direction.UP : Direction.DOWN;

        // The blocks at offsets 0 and beltLength-1. The higher one is taken as the top and the
        // lower as the bottom, whichever offset each is.
        BlockPos a = BeltHelper.getPositionForOffset(belt, 0);
        BlockPos b = BeltHelper.getPositionForOffset(belt, belt.beltLength - 1);
        Direction ride = VerticalBeltFaces.rideFace(state, stack);
        double itemY = BeltHelper.getVectorForOffset(belt, stack.beltPosition).f_82480_;
        // Ejection speed is 1.5 times the belt speed, at least 0.2. Example: speed 0.1 gives 0.2,
        // and speed 0.3 gives 0.45.
        double velocity = Math.max(Math.abs(belt.getBeltMovementSpeed()) * 1.5D, .2D);

        Vec3 out;
        Vec3 motion;
        if (movement == Direction.UP) {
            BlockPos top = a.m_123342_() >= b.m_123342_() ? a : b;
            // Items less than a quarter block into the top block are not thrown. The spawn point
            // is 0.56 up and 0.1 away from the ride face.
            if (itemY < top.m_123342_() + .25D)
                return;
            Vec3 dir = Vec3.m_82528_(ride.m_122424_().m_122436_());
            out = Vec3.m_82512_(top).m_82549_(dir.m_82490_(.1D))
                .m_82520_(0, .56D, 0);
            motion = dir.m_82490_(velocity).m_82520_(0, .18D, 0);
        } else {
            BlockPos bottom = a.m_123342_() <= b.m_123342_() ? a : b;
            // Only an item in the lowest three quarters of the bottom block is dropped. It spawns
            // 0.7 along the ride face's normal and 0.45 lower, and falls at no more than 0.5.
            if (itemY > bottom.m_123342_() + .75D)
                return;
            Vec3 dir = Vec3.m_82528_(ride.m_122436_());
            out = Vec3.m_82512_(bottom).m_82549_(dir.m_82490_(.7D))
                .m_82520_(0, -.45D, 0);
            // Small horizontal push; the item mostly falls.
            motion = dir.m_82490_(.05D).m_82520_(0, -Math.min(velocity, .5D), 0);
        }

        ItemEntity entity = new ItemEntity(belt.m_58904_(), out.f_82479_,
            out.f_82480_, out.f_82481_, stack.stack);
        entity.m_20256_(motion);
        entity.m_32060_();
        entity.f_19864_ = true;
        // Create's eject is cancelled only when the level accepts the entity; otherwise it still
        // runs.
        if (belt.m_58904_().m_7967_(entity))
            ci.cancel();
    }

    /**
     * Ejects items off the terminal end of a ramp, horizontally past the
     * endpoint the item is travelling toward.
     */
    @Inject(method = "eject", at = @At("HEAD"), cancellable = true)
    private void betterbelts$terminalEject(TransportedItemStack stack, CallbackInfo ci) {
        if (belt.m_58904_() == null || belt.m_58904_().f_46443_)
            return;
        // Only ramps whose block entity exposes RampData are handled.
        if (!RampProperties.isRamp(belt.m_58900_())
            || !(belt instanceof RampDataAccess access))
            return;

        RampData data = access.betterbelts$getRampData();
        if (data == null || stack.stack.m_41619_())
            return;

        float speed = belt.getDirectionAwareBeltMovementSpeed();
        if (speed == 0)
            return;

        boolean forward = speed > 0;
        // Only items within 0.75 of the end they move toward are thrown. Example: length 5 going
        // forward, positions from 4.25 up.
        if (forward ? stack.beltPosition < belt.beltLength - .75f : stack.beltPosition > .75f)
            return;

        boolean controllerAtStart = belt.m_58899_().equals(data.start());
        // The direction relative to the ramp needs the controller at one of its endpoints;
        // otherwise Create's eject runs.
        if (!controllerAtStart && !belt.m_58899_().equals(data.end()))
            return;

        // Whether the item travels toward the ramp's end rather than its start.
        boolean towardEnd = forward == controllerAtStart;
        Vec3 a = Vec3.m_82512_(data.start());
        Vec3 b = Vec3.m_82512_(data.end());
        Vec3 delta = b.m_82546_(a);
        // The start-to-end vector, flattened to XZ and normalised, then flipped when heading to
        // the start. Example: start (0,64,0) and end (3,66,0) give (1,0,0).
        Vec3 horizontal = new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_();
        if (!towardEnd)
            horizontal = horizontal.m_82490_(-1);

        Vec3 terminal = towardEnd ? b : a;
        // Spawns 0.9 past the terminal endpoint horizontally and 0.375 up.
        Vec3 out = terminal.m_82549_(horizontal.m_82490_(.9D))
            .m_82520_(0, .375D, 0);
        // Horizontal speed is the belt speed with a floor of 0.125, plus a fixed 0.125 upward.
        double velocity = Math.max(Math.abs(belt.getBeltMovementSpeed()), .125D);
        Vec3 motion = horizontal.m_82490_(velocity).m_82520_(0, .125D, 0);

        ItemEntity entity = new ItemEntity(belt.m_58904_(), out.f_82479_,
            out.f_82480_, out.f_82481_, stack.stack);
        entity.m_20256_(motion);
        entity.m_32060_();
        entity.f_19864_ = true;
        if (belt.m_58904_().m_7967_(entity)) {
            if (BetterBeltsDebug.LOG)
                LogUtils.getLogger().info(
                    "[RampExit] controller={} forward={} towardEnd={} offset={} spawn={} motion={} stack={}",
                    belt.m_58899_(), forward, towardEnd, stack.beltPosition, out, motion,
                    stack.stack);
            ci.cancel();
        }
    }
}
