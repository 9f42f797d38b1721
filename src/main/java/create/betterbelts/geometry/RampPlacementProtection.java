/*
 * Reports whether placing a shaft would intersect a nearby ramp's envelope box. The shaft's
 * collision shape, or its outline when that is empty, is moved to world coordinates. It is then
 * tested against each ramp within one block horizontally and two vertically, skipping unloaded
 * positions, and non-shaft states never overlap.
 */
package create.betterbelts.geometry;

import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampPlacementProtection {

	private RampPlacementProtection() {}

	public static boolean overlaps(Level world, BlockPos target, BlockState proposed) {
		if (!ShaftBlock.isShaft(proposed)) return false;
		VoxelShape candidate = proposed.m_60742_(world, target, CollisionContext.m_82749_());
		// If both shapes are empty, nothing can overlap.
		if (candidate.m_83281_()) candidate = proposed.m_60651_(world, target, CollisionContext.m_82749_());
		if (candidate.m_83281_()) return false;
		candidate = candidate.m_83216_(target.m_123341_(), target.m_123342_(), target.m_123343_());

		for (BlockPos pos : BlockPos.m_121940_(target.m_7918_(-1, -2, -1), target.m_7918_(1, 2, 1))) {
			if (!world.m_46749_(pos)) continue;
			BlockState state = world.m_8055_(pos);
			if (!RampProperties.isRamp(state)) continue;
			AABB bounds = RampBlockShapes.envelope(state, world, pos)
					.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
			if (Shapes.m_83157_(candidate, Shapes.m_83064_(bounds), BooleanOp.f_82689_)) return true;
		}
		return false;
	}
}
