/*
 * Attaches RampData to Create's belt block entity and keeps it reachable even when nothing was
 * stored. General ramps use the cache, or rebuild it by walking the segment chain in the world; on
 * the client, rebuilds are throttled after a failure. Other ramps first ask
 * LegacyAssemblyEndpointResolver, then the cache, then rebuild five-segment ramps from their start
 * and end block states. The data travels through the entity tag under one key. Setting it resets
 * the throttle, marks the entity and syncs from the server. Ramp belts refuse any casing other
 * than NONE.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.infrastructure.config.AllConfigs;

import create.betterbelts.geometry.LegacyAssemblyEndpointResolver;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;

import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class BeltRampDataMixin implements RampDataAccess {

    @Unique
    private RampData betterbelts$rampData;

    @Unique
    private long betterbelts$failedAt = Long.MIN_VALUE;

    @Override
    public RampData betterbelts$getRampData() {
        BeltBlockEntity self = (BeltBlockEntity)(Object) this;
        if (RampProperties.isGeneral(self.m_58900_())) {
            if (betterbelts$rampData != null)
                return betterbelts$rampData;
            Level level = self.m_58904_();
            if (level != null && level.f_46443_) {
                long now = level.m_46467_();
                // On the client, retry a failed reconstruction at most once every 20 ticks
                if (betterbelts$failedAt != Long.MIN_VALUE && now >= betterbelts$failedAt && (now - betterbelts$failedAt) < 20)
                    return null;
                RampData found = betterbelts$reconstructGeneral(self);
                // A success clears the failure mark; the rebuilt data is also cached by
                // betterbelts$reconstructGeneral itself.
                betterbelts$failedAt = found == null ? now : Long.MIN_VALUE;
                return found;
            }
            // Off the client there is no throttle, so each call without a cache walks the chain
            // again until one walk succeeds.
            return betterbelts$reconstructGeneral(self);
        }

        // For non-general ramps, the resolver's answer wins even over the cached value and is not
        // stored in the field.
        RampData migrated = LegacyAssemblyEndpointResolver.resolve(self);
        if (migrated != null)
            return migrated;
        if (betterbelts$rampData != null)
            return betterbelts$rampData;
        // Fallback for five-segment ramps: derive the endpoints from the block states
        if (self.m_58904_() == null || !RampProperties.isRamp(self.m_58900_())
            || self.beltLength != 5) return null;

        BlockPos start = self.getController();
        // The controller position from getController becomes the start and must pass m_46749_
        // before its state is read.
        if (start == null || !self.m_58904_().m_46749_(start)) return null;

        BlockState startState = self.m_58904_().m_8055_(start);
        // The start must be a ramp START segment in phase 0.
        if (!RampProperties.isRamp(startState)
            || startState.m_61143_(BeltBlock.PART) != BeltPart.START
            || startState.m_61143_(RampProperties.PHASE) != 0) return null;

        Direction facing = startState.m_61143_(BeltBlock.HORIZONTAL_FACING);
        int rise = startState.m_61143_(RampProperties.DESCENDING) ? -1 : 1;
        // Five segments mean four steps along facing, with a rise of -1 for descending ramps and
        // +1 otherwise, applied once through m_6630_.
        BlockPos end = start.m_5484_(facing, 4).m_6630_(rise);
        if (!self.m_58904_().m_46749_(end)) return null;

        BlockState endState = self.m_58904_().m_8055_(end);
        // The end must be an END ramp with the same facing, phase 0 and the same descending flag;
        // otherwise no data is produced.
        if (!RampProperties.isRamp(endState)
            || endState.m_61143_(BeltBlock.PART) != BeltPart.END
            || endState.m_61143_(BeltBlock.HORIZONTAL_FACING) != facing
            || endState.m_61143_(RampProperties.PHASE) != 0
            || endState.m_61143_(RampProperties.DESCENDING) != startState.m_61143_(RampProperties.DESCENDING))
            return null;

        betterbelts$rampData = new RampData(start, end);
        return betterbelts$rampData;
    }

    @Unique
    private RampData betterbelts$reconstructGeneral(BeltBlockEntity self) {
        if (self.m_58904_() == null) return null;
        Level world = self.m_58904_();
        // Both walks stop after maxBeltLength steps, on a position failing m_46749_, or on a
        // repeated position, so a broken or looping chain ends in null.
        int limit = AllConfigs.server().kinetics.maxBeltLength.get();
        BlockPos start = self.m_58899_();
        HashSet<BlockPos> seen = new HashSet<>();
        // Walk back to the START segment, then forward to the END segment
        for (int guard = 0; guard < limit && world.m_46749_(start) && seen.add(start); guard++) {
            BlockState state = world.m_8055_(start);
            if (!RampProperties.isGeneral(state)) return null;
            if (state.m_61143_(BeltBlock.PART) != BeltPart.START) {
                // Non-START segments step backward with nextSegmentPosition(..., false) until
                // START is reached; once START is found, the body always returns.
                start = BeltBlock.nextSegmentPosition(state, start, false);
                if (start == null) return null;
                continue;
            }
            ArrayList<BlockPos> chain = new ArrayList<>();
            // The seen set is reused for the forward walk, which collects each position from START
            // to END in order.
            seen.clear();
            BlockPos end = start;
            for (int length = 0; length < limit && world.m_46749_(end) && seen.add(end); length++) {
                BlockState endState = world.m_8055_(end);
                if (!RampProperties.isGeneral(endState)) return null;
                chain.add(end);
                if (endState.m_61143_(BeltBlock.PART) == BeltPart.END) {
                    try {
                        RampData data = new RampData(start, end);
                        // The chain must hold exactly span + 1 blocks and include this entity's
                        // position. Each index must also match the layout's position and expected
                        // state; e.g. a span of 3 needs four segments.
                        if (chain.size() != RampConnectionLayout.span(data) + 1
                            || !chain.contains(self.m_58899_()))
                            return null;
                        for (int i = 0; i < chain.size(); i++) {
                            if (!chain.get(i).equals(RampConnectionLayout.position(data, i))
                                || !RampConnectionLayout.matches(data, world.m_8055_(chain.get(i)), chain.get(i)))
                                return null;
                        }
                        betterbelts$rampData = data;
                        return data;
                    } catch (IllegalArgumentException exception) {
                        return null;
                    }
                }
                end = BeltBlock.nextSegmentPosition(endState, end, true);
                if (end == null) return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public void betterbelts$setRampData(RampData data) {
        betterbelts$rampData = data;
        // Resetting the failure mark lets the next client call rebuild straight away if the data
        // is cleared.
        betterbelts$failedAt = Long.MIN_VALUE;
        BeltBlockEntity self = (BeltBlockEntity)(Object) this;
        self.m_6596_();
        // sendData is called only when a level exists and its f_46443_ flag is false; m_6596_ runs
        // regardless.
        if (self.m_58904_() != null && !self.m_58904_().f_46443_)
            self.sendData();
    }

    @Inject(method = "setCasingType", at = @At("HEAD"), cancellable = true)
    private void betterbelts$noRampCasing(BeltBlockEntity.CasingType type, CallbackInfo ci) {
        BeltBlockEntity self = (BeltBlockEntity)(Object) this;
        // Any casing except NONE is cancelled on ramp states, so a NONE request still reaches
        // Create.
        if (type != BeltBlockEntity.CasingType.NONE && RampProperties.isRamp(self.m_58900_()))
            ci.cancel();
    }

    @Inject(method = "write", at = @At("TAIL"))
    private void betterbelts$saveRamp(CompoundTag tag, boolean clientPacket, CallbackInfo ci) {
        // Saves through getRampData rather than the field, so data found by migration or
        // rebuilding is written too; when there is no data, the key goes to m_128473_.
        RampData data = betterbelts$getRampData();
        if (data != null) {
            tag.m_128365_("BetterBeltsRamp", data.save());
        } else {
            tag.m_128473_("BetterBeltsRamp");
        }
    }

    @Inject(method = "read", at = @At("TAIL"))
    private void betterbelts$loadRamp(CompoundTag tag, boolean clientPacket, CallbackInfo ci) {
        // The field is replaced on every read and becomes null without the key. The throttle is
        // reset so a client can rebuild at once.
        betterbelts$rampData = tag.m_128425_("BetterBeltsRamp", 10)
            ? RampData.load(tag.m_128469_("BetterBeltsRamp")) : null;
        betterbelts$failedAt = Long.MIN_VALUE;
    }
}
