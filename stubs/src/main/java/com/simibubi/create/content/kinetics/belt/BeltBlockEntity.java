// Stand-in for Create (not the real class): one belt segment; the chain's controller holds the items.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BeltBlockEntity extends KineticBlockEntity {
    public enum CasingType {
        NONE, ANDESITE, BRASS
    }

    public int beltLength;
    public int index;
    public CasingType casing = CasingType.NONE;
    public Optional<DyeColor> color = Optional.empty();
    protected BlockPos controller;
    protected BeltInventory inventory;

    public BeltBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        addBehaviour(new DirectBeltInputBehaviour(this, this::canInsertFrom, this::tryInsertingFromSide));
    }

    @Override
    public void tick() {
        super.tick();
        if (isController())
            getInventory().tick();
    }

    /** Blocks per tick the belt's surface moves; the sign is the way the shaft turns. */
    public float getBeltMovementSpeed() {
        return getSpeed() / 480f;
    }

    /** The same along the chain: positive carries items toward the END. */
    public float getDirectionAwareBeltMovementSpeed() {
        // Create's version also flips the sign for belts facing along X; this stub does not, so
        // east and west belts get the opposite sign to Create's.
        return getBeltMovementSpeed() * m_58900_().m_61143_(BeltBlock.HORIZONTAL_FACING).m_122421_().m_122540_();
    }

    public Direction getMovementFacing() {
        Direction facing = m_58900_().m_61143_(BeltBlock.HORIZONTAL_FACING);
        return getDirectionAwareBeltMovementSpeed() > 0 ? facing : facing.m_122424_();
    }

    /** The way items move here, rising or falling on slopes. */
    public Vec3i getMovementDirection(boolean firstHalf, boolean ignoreHalves) {
        if (getSpeed() == 0)
            return BlockPos.f_121853_;
        BlockState state = m_58900_();
        Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        int sign = getDirectionAwareBeltMovementSpeed() > 0 ? 1 : -1;
        if (slope == BeltSlope.VERTICAL)
            return new Vec3i(0, sign * facing.m_122421_().m_122540_(), 0);
        int rise = slope == BeltSlope.UPWARD ? sign : slope == BeltSlope.DOWNWARD ? -sign : 0;
        return new Vec3i(facing.m_122429_() * sign, rise, facing.m_122431_() * sign);
    }

    /** A running belt that carries items takes them from any side but the one it moves toward. */
    public boolean canInsertFrom(Direction side) {
        return getSpeed() != 0 && BeltBlock.canTransportObjects(m_58900_()) && getMovementFacing() != side.m_122424_();
    }

    private ItemStack tryInsertingFromSide(TransportedItemStack transported, Direction side, boolean simulate) {
        BeltBlockEntity controllerBE = getControllerBE();
        BeltInventory target = controllerBE == null ? null : controllerBE.getInventory();
        if (target == null || !target.canInsertAtFromSide(index, side))
            return transported.stack;
        if (simulate)
            return ItemStack.EMPTY;
        // Items start on the belt's centre line here; Create's shifts those entering from a side
        // toward that side.
        TransportedItemStack inserted = transported.copy();
        inserted.beltPosition = index + .5f + (controllerBE.getDirectionAwareBeltMovementSpeed() > 0 ? -1 : 1) / 16f;
        inserted.prevBeltPosition = inserted.beltPosition;
        inserted.insertedAt = index;
        inserted.insertedFrom = side;
        target.addItem(inserted);
        controllerBE.m_6596_();
        controllerBE.sendData();
        return ItemStack.EMPTY;
    }

    public void setCasingType(CasingType type) {
        if (casing == type)
            return;
        casing = type;
        notifyUpdate();
    }

    public boolean isController() {
        return controller != null && worldPosition.equals(controller);
    }

    public BlockPos getController() {
        return controller;
    }

    public void setController(BlockPos pos) {
        controller = pos;
        if (!isController())
            inventory = null;
    }

    public BeltBlockEntity getControllerBE() {
        if (controller == null || level == null || !level.m_46749_(controller))
            return null;
        return level.m_7702_(controller) instanceof BeltBlockEntity be ? be : null;
    }

    /** The chain's inventory, held by the controller. */
    public BeltInventory getInventory() {
        if (!isController()) {
            BeltBlockEntity controllerBE = getControllerBE();
            return controllerBE == null ? null : controllerBE.getInventory();
        }
        if (inventory == null)
            inventory = new BeltInventory(this);
        return inventory;
    }

    /** Start, end and pulley segments run around a shaft. */
    public boolean hasPulley() {
        // No check that the state is still a belt; Create's returns false then, while the property
        // lookup here throws.
        return m_58900_().m_61143_(BeltBlock.PART) != BeltPart.MIDDLE;
    }

    /** Nothing caches an item handler here; a real block entity drops its cached one. */
    public void invalidateItemHandler() {
    }

    @Override
    public void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // The dye colour is neither written nor read here, unlike Create, which saves it with the
        // segment.
        if (controller != null)
            tag.m_128365_("Controller", NbtUtils.writeBlockPos(controller));
        tag.m_128405_("Index", index);
        tag.m_128405_("Length", beltLength);
        tag.m_128405_("Casing", casing.ordinal());
        if (isController())
            tag.m_128365_("Inventory", getInventory().write());
    }

    @Override
    public void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        controller = tag.m_128441_("Controller") ? NbtUtils.m_129239_(tag.m_128469_("Controller")) : null;
        index = tag.m_128451_("Index");
        beltLength = tag.m_128451_("Length");
        casing = CasingType.values()[tag.m_128451_("Casing")];
        inventory = null;
        if (isController())
            getInventory().read(tag.m_128469_("Inventory"));
    }
}
