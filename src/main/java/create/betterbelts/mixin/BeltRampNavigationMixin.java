/*
 * Extends Create's belt block with ramp state. Five properties are added to its state definition.
 * The constructor sets their defaults and turns on the dynamic shape flag through two accessor
 * interfaces. For ramp states, the neighbour lookup that walks a belt segment by segment is
 * replaced. The lookup reads part, facing, phase, rise direction and path mode from the state
 * alone, so it depends on the phase values written at placement.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import create.betterbelts.geometry.RampPathMode;
import create.betterbelts.geometry.RampProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltBlock.class, remap = false)
public abstract class BeltRampNavigationMixin {

    /**
     * Listed under both method names so the injection applies whichever name the target carries.
     */
    @Inject(method = {"createBlockStateDefinition", "m_7926_"}, at = @At("HEAD"))
    private void betterbelts$addRampProperties(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo callback) {
        builder.m_61104_(RampProperties.RAMP, RampProperties.PHASE, RampProperties.DESCENDING,
                RampProperties.LENGTH, RampProperties.PATH_MODE);
    }

    /**
     * The defaults describe a plain belt: not a ramp, phase 0, rising, length 4 and the legacy
     * path mode.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void betterbelts$setRampDefaults(BlockBehaviour.Properties properties, CallbackInfo callback) {
        BeltBlock self = (BeltBlock) (Object) this;
        ((BlockStateDefaultsAccess) self).betterbelts$registerDefaultState(self.m_49966_()
                .m_61124_(RampProperties.RAMP, false)
                .m_61124_(RampProperties.PHASE, 0)
                .m_61124_(RampProperties.DESCENDING, false)
                .m_61124_(RampProperties.LENGTH, 4)
                .m_61124_(RampProperties.PATH_MODE, RampPathMode.LEGACY));
        ((BlockBehaviourDynamicShapeAccess) self).betterbelts$setDynamicShape(true);
    }

    @Inject(method = "nextSegmentPosition", at = @At("HEAD"), cancellable = true)
    private static void betterbelts$rampNextSegment(BlockState state, BlockPos belt, boolean forward, CallbackInfoReturnable<BlockPos> callback) {
        if (!RampProperties.isRamp(state))
            return;
        BeltPart part = state.m_61143_(BeltBlock.PART);
        // End segments have no neighbour in the walk direction, so null is returned for them.
        if (forward && part == BeltPart.END || !forward && part == BeltPart.START) {
            callback.setReturnValue(null);
            return;
        }

        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        int step = forward ? 1 : -1;
        int phase = state.m_61143_(RampProperties.PHASE);
        int riseSign = state.m_61143_(RampProperties.DESCENDING) ? -1 : 1;
        if (!RampProperties.isGeneral(state)) {
            // A simple ramp moves one cell along facing per step. Height changes only when leaving
            // phase 3 forward or phase 0 backward; for example, ascending and forward from phase 3
            // gives one ahead and one up.
            int riseStep = forward && phase == 3 ? riseSign : !forward && phase == 0 ? -riseSign : 0;
            callback.setReturnValue(belt.m_5484_(facing, step).m_6630_(riseStep));
            return;
        }
        // Forward walks test bit 1 of the phase, backward walks bit 2. In vertical mode on an
        // ascending ramp, forward from phase 0 gives forwardStep 0 and riseStep 1, which is
        // straight up; from phase 1 it gives one ahead and one up.
        boolean upperPhase = (phase & (forward ? 1 : 2)) != 0;
        boolean verticalMode = state.m_61143_(RampProperties.PATH_MODE) == RampPathMode.VERTICAL;
        int forwardStep = verticalMode ? upperPhase ? step : 0 : step;
        int riseStep = verticalMode ? step * riseSign : upperPhase ? step * riseSign : 0;
        callback.setReturnValue(belt.m_5484_(facing, forwardStep).m_6630_(riseStep));
    }
}
