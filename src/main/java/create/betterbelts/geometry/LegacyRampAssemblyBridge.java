/*
 * Gives every block entity of a placed ramp run one shared BeltAssemblyData, and logs assembly
 * data reads at a run's start cell. Attachment runs only when f_46443_ is false, the flag the logs
 * print as client. It checks every segment before writing anything, so a failed check leaves all
 * entities untouched.
 */
package create.betterbelts.geometry;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LegacyRampAssemblyBridge {
	private LegacyRampAssemblyBridge() {
	}

	public static void attachPlacedRamp(Level level, BlockPos start, BlockPos end, BlockPos[] positions) {
		if (level.f_46443_) {
			return;
		}
		long dx = (long) end.m_123341_() - start.m_123341_();
		long dy = (long) end.m_123342_() - start.m_123342_();
		long dz = (long) end.m_123343_() - start.m_123343_();
		long run = Math.abs(dx) + Math.abs(dz);
		// Besides the run's shape, positions must hold exactly one entry per cell, that is run +
		// 1.
		if (Math.abs(dy) != 1 || (dx != 0 && dz != 0) || run < RampRunTopology.MIN_RUN || run > RampRunTopology.MAX_RUN || positions.length != run + 1) {
			LogUtils.getLogger().warn("BeltAssembly ATTACH skipped: unsupported run");
			return;
		}
		BeltAssemblyAccess[] targets = new BeltAssemblyAccess[positions.length];
		for (int i = 0; i < positions.length; i++) {
			BlockPos expected = start.m_7918_(
					Long.signum(dx) * i, i == run ? (int) dy : 0, Long.signum(dz) * i);
			BlockPos pos = positions[i];
			// Each position must equal the expected cell, which rises only at the last index. It
			// must also hold a ramp state with the same LENGTH and an entity supporting assembly
			// data.
			if (!expected.equals(pos) || !level.m_46749_(pos)
					|| !RampProperties.isRamp(level.m_8055_(pos))
					|| level.m_8055_(pos).m_61143_(RampProperties.LENGTH) != run
					|| !(level.m_7702_(pos) instanceof BeltBlockEntity be)
					|| !(be instanceof BeltAssemblyAccess access)) {
				LogUtils.getLogger().warn("BeltAssembly ATTACH skipped: segment not ready index={} pos={}", i, pos);
				return;
			}
			// The entity's existing RampData must already name exactly these endpoints.
			if (!(be instanceof RampDataAccess old) || old.betterbelts$getRampData() == null
					|| !(old.betterbelts$getRampData().start().equals(start)
						&& old.betterbelts$getRampData().end().equals(end))) {
				LogUtils.getLogger().warn("BeltAssembly ATTACH skipped: endpoints mismatch at {}", pos);
				return;
			}
			targets[i] = access;
		}
		// One instance, shared by reference among all segments.
		BeltAssemblyData data = new BeltAssemblyData(
				new BeltAssemblyPlan.Endpoints(1, cell(start), cell(end)),
				0.875,
				0.3125,
				0.3125,
				0.5);
		for (BeltAssemblyAccess target : targets) {
			target.betterbelts$setAssemblyData(data);
		}
		LogUtils.getLogger().info(
				"BeltAssembly ATTACH start={} end={} segments={} run={} legacyLayout=true",
				start, end, targets.length, run);
	}

	/**
	 * Logs only for the entity at the data's start cell; null data is ignored.
	 */
	public static void logRead(BeltBlockEntity self, BeltAssemblyData data, boolean packet) {
		if (data == null) {
			return;
		}
		BeltLayout.Cell start = data.endpoints().start();
		BlockPos pos = self.m_58899_();
		if (pos.m_123341_() != start.x() || pos.m_123342_() != start.y() || pos.m_123343_() != start.z()) {
			return;
		}
		LogUtils.getLogger().info("BeltAssembly READ pos={} packet={} side={} start={} end={}",
				pos, packet, self.m_58904_() == null ? "unbound" : (self.m_58904_().f_46443_ ? "client" : "server"),
				start, data.endpoints().end());
	}

	private static BeltLayout.Cell cell(BlockPos p) {
		return new BeltLayout.Cell(p.m_123341_(), p.m_123342_(), p.m_123343_());
	}
}
