/*
 * Takes over the belt connector's use action when the stored first pulley and the clicked shaft
 * differ in height at a slope that is neither flat nor one to one, and lays a ramp belt between
 * them. Once the geometry qualifies, the result is set to FAIL first, so every later early return
 * refuses the click. The method then builds the segment states, checks each cell and a clearance
 * envelope, and compares the shaft speeds. On success it places the states, attaches one shared
 * RampData, initialises the belt and clears the pulley tag.
 */
package create.betterbelts.mixin;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.belt.item.BeltConnectorItem;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.infrastructure.config.AllConfigs;

import create.betterbelts.geometry.LegacyRampAssemblyBridge;
import create.betterbelts.geometry.RampBlockShapes;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampPathMode;
import create.betterbelts.geometry.RampProperties;
import create.betterbelts.geometry.RampRunTopology;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltConnectorItem.class, remap = false)
public abstract class BeltRampPlacementMixin {

    @Inject(method = {"useOn", "m_6225_"}, at = @At("HEAD"), cancellable = true)
    private void betterbelts$placeRamp(UseOnContext context, CallbackInfoReturnable<InteractionResult> callback) {
        Player player = context.m_43723_();
        if (player == null || player.m_6144_())
            return;

        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("FirstPulley", 10))
            return;

        BlockPos first = NbtUtils.m_129239_(tag.m_128469_("FirstPulley"));
        BlockPos last = context.m_8083_();
        int dx = last.m_123341_() - first.m_123341_();
        int dy = last.m_123342_() - first.m_123342_();
        int dz = last.m_123343_() - first.m_123343_();
        int manhattan = Math.abs(dx) + Math.abs(dz);
        // Only straight runs along one horizontal axis with a height change are handled here. Flat
        // runs, diagonals and slopes where rise equals run, such as dx 3 with dy 3, return without
        // a result and are left to the original method.
        if (dy == 0 || manhattan == 0 || dx != 0 && dz != 0 || Math.abs(dy) == manhattan)
            return;

        callback.setReturnValue(InteractionResult.FAIL);
        Level level = context.m_43725_();
        if (!player.m_36326_())
            return;

        RampData data = new RampData(first, last);
        // A rise of one over a run within the topology limits uses the simple layout, where span
        // equals the run. Other shapes get their span and positions from RampConnectionLayout.
        boolean ordinary = Math.abs(dy) == 1 && manhattan >= RampRunTopology.MIN_RUN && manhattan <= RampRunTopology.MAX_RUN;
        int span = ordinary ? manhattan : RampConnectionLayout.span(data);
        int maximum = AllConfigs.server().kinetics.maxBeltLength.get();
        // A connection that fails the configured length check also clears the stored first pulley.
        if (!first.m_123314_(last, maximum)) {
            betterbelts$clearFirstShaft(stack);
            return;
        }

        Direction facing = RampConnectionLayout.facing(data);
        // The end shafts must lie on this axis, which is derived from the facing.
        Direction.Axis axis = facing.m_122427_().m_122434_();
        BlockPos[] positions = new BlockPos[span + 1];
        BlockState[] states = new BlockState[span + 1];
        BlockState template = AllBlocks.BELT.getDefaultState()
                .m_61124_(BeltBlock.HORIZONTAL_FACING, facing)
                .m_61124_(BeltBlock.SLOPE, dy > 0 ? BeltSlope.UPWARD : BeltSlope.DOWNWARD)
                .m_61124_(RampProperties.RAMP, true)
                .m_61124_(RampProperties.LENGTH, ordinary ? manhattan : 4)
                .m_61124_(RampProperties.DESCENDING, dy < 0)
                .m_61124_(RampProperties.PATH_MODE, ordinary ? RampPathMode.LEGACY : RampConnectionLayout.mode(data));

        HashSet<BlockPos> own = new HashSet<>();
        for (int i = 0; i <= span; i++) {
            // Simple layout example: first at y 64 with dx 5 and dy 1 gives span 5 and six cells.
            // Offsets 0 to 4 stay at y 64, and the END cell at offset 5 sits at y 65.
            BlockPos position = ordinary
                    ? first.m_5484_(facing, i).m_6630_(i == span ? dy : 0)
                    : RampConnectionLayout.position(data, i);
            if (!level.m_46749_(position) || !level.m_6857_().m_61937_(position) || position.m_123342_() < level.m_141937_() || position.m_123342_() >= level.m_151558_() || !level.m_7966_(player, position))
                return;

            BlockState old = level.m_8055_(position);
            // Both ends must be shafts on the connection axis with a kinetic block entity, since
            // they become the START and END pulleys. Middle cells must pass the state check and
            // have no block entity.
            if (i == 0 || i == span) {
                if (!ShaftBlock.isShaft(old) || old.m_61143_(BlockStateProperties.f_61365_) != axis || !(level.m_7702_(position) instanceof KineticBlockEntity))
                    return;
            } else if (!old.m_247087_() || level.m_7702_(position) != null)
                return;
            if (!old.m_60819_().m_76178_())
                return;
            positions[i] = position;
            // Recording the belt's own cells, end shafts included, lets the clearance scan skip
            // them.
            own.add(position);
            states[i] = template.m_61124_(BeltBlock.PART, i == 0 ? BeltPart.START : i == span ? BeltPart.END : BeltPart.MIDDLE)
                    .m_61124_(RampProperties.PHASE, ordinary ? RampRunTopology.phase(i, manhattan) : RampConnectionLayout.phase(data, i));
        }

        // Reject the placement if a neighbouring shaft would intersect a segment's clearance envelope.
        for (int i = 0; i <= span; i++) {
            BlockPos position = positions[i];
            VoxelShape reserved = Shapes.m_83064_(RampBlockShapes.envelopeForConnection(states[i], data, position)).m_83216_(position.m_123341_(), position.m_123342_(), position.m_123343_());
            // Each segment's envelope, moved to world coordinates, is tested against shafts in a 3
            // by 5 by 3 box around it. A neighbour that fails the level checks aborts placement
            // instead of being skipped.
            for (BlockPos nearby : BlockPos.m_121940_(position.m_7918_(-1, -2, -1), position.m_7918_(1, 2, 1))) {
                if (own.contains(nearby))
                    continue;
                if (!level.m_46749_(nearby) || !level.m_6857_().m_61937_(nearby) || nearby.m_123342_() < level.m_141937_() || nearby.m_123342_() >= level.m_151558_())
                    return;
                BlockState old = level.m_8055_(nearby);
                if (!ShaftBlock.isShaft(old))
                    continue;
                VoxelShape shaft = old.m_60742_(level, nearby, CollisionContext.m_82749_());
                // Any overlap between a non-empty shaft shape and the envelope refuses the
                // placement.
                if (!shaft.m_83281_() && Shapes.m_83157_(reserved, shaft.m_83216_(nearby.m_123341_(), nearby.m_123342_(), nearby.m_123343_()), BooleanOp.f_82689_))
                    return;
            }
        }

        float speedA = ((KineticBlockEntity) level.m_7702_(first)).getTheoreticalSpeed();
        float speedB = ((KineticBlockEntity) level.m_7702_(last)).getTheoreticalSpeed();
        // Opposite spin directions are refused; a shaft at speed 0 passes whatever the other's
        // speed.
        if (speedA != 0 && speedB != 0 && Math.signum(speedA) != Math.signum(speedB))
            return;

        // When this level flag is set, SUCCESS is reported without touching any block; the
        // placement below runs only otherwise.
        if (level.f_46443_) {
            callback.setReturnValue(InteractionResult.SUCCESS);
            return;
        }

        for (int i = 0; i <= span; i++)
            KineticBlockEntity.switchToBlockState(level, positions[i], states[i]);
        // Every placed cell must hold a belt block entity that also implements RampDataAccess.
        // Otherwise the method returns with FAIL before any ramp data is set.
        for (BlockPos position : positions)
            if (!(level.m_7702_(position) instanceof BeltBlockEntity belt) || !(belt instanceof RampDataAccess))
                return;
        // All segments receive the same RampData object, which holds both pulley positions.
        for (BlockPos position : positions)
            ((RampDataAccess) level.m_7702_(position)).betterbelts$setRampData(data);
        // Runs after the data is attached, starting from the first pulley.
        BeltBlock.initBelt(level, first);
        // Only the simple layout goes through the legacy bridge, which also receives the placed
        // positions.
        if (ordinary)
            LegacyRampAssemblyBridge.attachPlacedRamp(level, first, last, positions);

        if (!player.m_7500_())
            stack.m_41774_(1);
        // After this, a following use finds no first pulley and the mixin returns early.
        betterbelts$clearFirstShaft(stack);
        player.m_36335_().m_41524_((BeltConnectorItem) (Object) this, 5);
        callback.setReturnValue(InteractionResult.SUCCESS);
    }

    @Unique
    private static void betterbelts$clearFirstShaft(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return;
        tag.m_128473_("FirstPulley");
        if (tag.m_128456_())
            stack.m_41751_(null);
    }
}
