/*
 * Recovers ramp endpoints for a belt block entity from the BeltAssemblyData attached to it. It
 * accepts only axis-aligned runs that change height by one block and include the entity's own
 * position. resolve also checks the LENGTH property against the run, and on the start cell it logs
 * once per distinct data.
 */
package create.betterbelts.geometry;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;

public final class LegacyAssemblyEndpointResolver {
	/**
	 * Weak keys let entries go with their entities; each value is the last data logged for that
	 * entity.
	 */
	private static final Map<BeltBlockEntity, BeltAssemblyData> REPORTED =
			Collections.synchronizedMap(new WeakHashMap<>());
	private LegacyAssemblyEndpointResolver() {
	}

	public static RampData resolve(BeltBlockEntity self) {
		if (!RampProperties.isRamp(self.m_58900_()) || !(self instanceof BeltAssemblyAccess access)) {
			return null;
		}
		BeltAssemblyData data = access.betterbelts$getAssemblyData();
		RampData resolved = compatibleRampData(data, self.m_58899_());
		if (resolved == null) {
			return null;
		}
		int run = (int) data.endpoints().path().horizontalLength();
		if (self.m_58900_().m_61143_(RampProperties.LENGTH) != run) {
			return null;
		}
		if (self.m_58899_().equals(resolved.start())) {
			boolean report;
			// Locking around both get and put keeps two threads from logging the same data twice.
			synchronized (REPORTED) {
				report = !data.equals(REPORTED.get(self));
				if (report) {
					REPORTED.put(self, data);
				}
			}
			if (report) {
				LogUtils.getLogger().info(
						"BeltAssembly SOURCE metadata pos={} side={} start={} end={}",
						self.m_58899_(),
						self.m_58904_() == null ? "unbound" : (self.m_58904_().f_46443_ ? "client" : "server"),
						resolved.start(), resolved.end());
			}
		}
		return resolved;
	}

	public static RampData compatibleRampData(BeltAssemblyData data, BlockPos owner) {
		if (data == null || owner == null) {
			return null;
		}
		BeltLayout.Cell a = data.endpoints().start();
		BeltLayout.Cell b = data.endpoints().end();
		long dx = (long) b.x() - a.x();
		long dy = (long) b.y() - a.y();
		long dz = (long) b.z() - a.z();
		// The run counts horizontal blocks; the differences are taken as long so int overflow
		// cannot occur.
		long run = Math.abs(dx) + Math.abs(dz);
		// Only a straight 2..4-block run that rises or falls by one block is accepted.
		if (Math.abs(dy) != 1 || (dx != 0 && dz != 0) || run < RampRunTopology.MIN_RUN || run > RampRunTopology.MAX_RUN) {
			return null;
		}
		BlockPos start = new BlockPos(a.x(), a.y(), a.z());
		BlockPos end = new BlockPos(b.x(), b.y(), b.z());
		// Walks run + 1 cells and applies the height change only at the last one: start (0,64,0)
		// to end (3,65,0) expects (0,64,0), (1,64,0), (2,64,0), (3,65,0).
		for (int i = 0; i <= run; i++) {
			BlockPos expected =
					start.m_7918_(Long.signum(dx) * i, i == run ? (int) dy : 0, Long.signum(dz) * i);
			if (owner.equals(expected)) {
				return new RampData(start, end);
			}
		}
		return null;
	}
}
