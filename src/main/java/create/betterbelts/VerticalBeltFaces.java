package create.betterbelts;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Face/orientation helpers for vertical belt segments. */
public final class VerticalBeltFaces {

    private VerticalBeltFaces() {
    }

    /** Resolves the face an item rides on: the side opposite the one it was inserted from
     *  when that lies on the facing axis, otherwise the positive face of the facing axis. */
    public static Direction rideFace(BlockState state, TransportedItemStack stack) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        Direction insertedFrom = stack == null ? null : stack.insertedFrom;
        // For example, facing NORTH and inserted from SOUTH rides NORTH. Inserted from EAST is on
        // the other axis and falls back to SOUTH, the face that moves along the movement facing.
        if (insertedFrom != null && insertedFrom.m_122434_() == facing.m_122434_()) {
            return insertedFrom.m_122424_();
        }
        return facing.m_122421_() == Direction.AxisDirection.POSITIVE ? facing : facing.m_122424_();
    }

    /** True when the item moves upward on the face it rides on. */
    public static boolean movesUp(BeltBlockEntity belt, TransportedItemStack stack) {
        Direction ride = rideFace(belt.m_58900_(), stack);
        // On a positive-direction face the item rises when movement faces UP; on a negative face
        // this is inverted. For example, a SOUTH face with DOWN movement returns false.
        boolean positiveMovementFacesUp = belt.getMovementFacing() == Direction.UP;
        return ride.m_122421_() == Direction.AxisDirection.POSITIVE
                ? positiveMovementFacesUp
                : !positiveMovementFacesUp;
    }

    /** Chooses the side of the belt opposite the entity along the facing axis. */
    public static Direction sideForEntity(BlockState state, BlockPos belt, Vec3 entity) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        Vec3 side = Vec3.m_82528_(facing.m_122436_());
        double projection = entity.m_82546_(Vec3.m_82512_(belt)).m_82526_(side);
        // For example, facing EAST with the entity 0.3 east of centre gives a projection of 0.3,
        // so WEST is returned. An entity exactly at the centre also gets the opposite side.
        return projection >= 0.0 ? facing.m_122424_() : facing;
    }
}
