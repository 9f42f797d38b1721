/*
 * Extends Create's belt block so that sticky belts can carry objects and can take loose items onto
 * a vertical belt face. The SLIMED property is added to the block's state definition,
 * canTransportObjects is forced true for sticky states, and entityInside is intercepted for sticky
 * belts. On vertical sticky belts, an item entity inside the block becomes a TransportedItemStack
 * in the controller's BeltInventory at the touched segment. The side comes from VerticalBeltFaces,
 * and the inventory's own side check decides whether the item is taken.
 */
package create.betterbelts.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.BeltTunnelInteractionHandler;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.item.ItemHelper;

import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.VerticalBeltFaces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltBlock.class, remap = false)
public abstract class BeltBlockMixin {

    @Inject(method = {"createBlockStateDefinition", "m_7926_"}, at = @At("HEAD"))
    private void betterbelts$addSlimedProperty(StateDefinition.Builder<Block, BlockState> builder,
                                               CallbackInfo ci) {
        // Runs at HEAD, so every belt state definition built through this builder carries SLIMED
        // next to Create's own properties.
        builder.m_61104_(new Property[]{BetterBeltsProperties.SLIMED});
    }

    @Inject(method = "canTransportObjects", at = @At("RETURN"), cancellable = true)
    private static void betterbelts$allowStickyBelts(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        // Only widens the answer: a true from Create is kept, and a false becomes true only for
        // sticky states.
        if (cir.getReturnValueZ()) return;
        if (BetterBeltsProperties.isStickyBelt(state)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = {"entityInside", "m_7892_"}, at = @At("HEAD"), cancellable = true)
    private void betterbelts$itemsOnly(BlockState state, Level level, BlockPos pos, Entity entity,
                                   CallbackInfo ci) {
        if (!BetterBeltsProperties.isStickyBelt(state)) return;
        // On sticky belts, any entity for which ItemHelper.fromItemEntity gives an m_41619_ stack
        // is skipped, and Create's entity handling never runs for it.
        if (ItemHelper.fromItemEntity(entity).m_41619_()) {
            ci.cancel();
            return;
        }
        // Horizontal sticky belts fall through to Create's own handling; only vertical ones take
        // the pick-up path.
        if (BetterBeltsProperties.isVertical(state) && entity instanceof ItemEntity itemEntity) {
            ci.cancel();
            betterbelts$pickUpOnFace(state, level, pos, itemEntity);
        }
    }

    @Unique
    private static void betterbelts$pickUpOnFace(BlockState state, Level level, BlockPos pos,
                                                 ItemEntity itemEntity) {
        // Nothing happens on the client, when m_6084_ is false, when the stack is m_41619_, or
        // while m_20184_().f_82480_ is positive.
        if (level.f_46443_ || !itemEntity.m_6084_() || itemEntity.m_32055_().m_41619_()) return;
        if (itemEntity.m_20184_().f_82480_ > 0) return;
        // Belt positions with a tunnel are left to tunnel handling.
        if (BeltTunnelInteractionHandler.getTunnelOnPosition(level, pos) != null) return;

        // The segment supplies the index and the controller owns the shared inventory. Any null,
        // or an index outside 0 to beltLength - 1, aborts before the entity is touched.
        BeltBlockEntity segment = BeltHelper.getSegmentBE(level, pos);
        if (segment == null) return;
        BeltBlockEntity controller = segment.getControllerBE();
        if (controller == null) return;
        BeltInventory inventory = controller.getInventory();
        if (inventory == null) return;
        int beltIndex = segment.index;
        if (beltIndex < 0 || beltIndex >= controller.beltLength) return;

        Direction side = VerticalBeltFaces.sideForEntity(state, pos, itemEntity.m_20182_());
        // The item is taken only if the inventory accepts insertion at this index from the face
        // the entity is on.
        if (!inventory.canInsertAtFromSide(beltIndex, side)) return;

        // Place the item slightly behind the segment centre, against the direction of travel
        TransportedItemStack transported = new TransportedItemStack(itemEntity.m_32055_().m_41777_());
        transported.insertedAt = beltIndex;
        transported.insertedFrom = side;
        // Example: at index 2 with a positive direction-aware speed, the position is 2.5 - 1/16 =
        // 2.4375; with zero or negative speed it is 2.5625.
        transported.beltPosition = beltIndex + .5f
            + (controller.getDirectionAwareBeltMovementSpeed() > 0 ? -1 : 1) / 16f;
        // Setting the previous position equal to the current one starts the item with no travel
        // between ticks.
        transported.prevBeltPosition = transported.beltPosition;

        inventory.addItem(transported);
        // The entity gets m_146870_ only after addItem succeeds in being called. The controller,
        // not the segment, is marked and synced because it holds the inventory.
        itemEntity.m_146870_();
        controller.m_6596_();
        controller.sendData();
    }
}
