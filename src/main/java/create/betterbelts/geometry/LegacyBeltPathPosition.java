/*
 * Turns an offset along a ramp belt into a point on the run's BeltPath. The controller must sit at
 * the start or end cell of an assembly that passes LegacyAssemblyEndpointResolver's checks. It
 * returns null whenever a check fails and logs once per distinct data for each controller.
 */
package create.betterbelts.geometry;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

public final class LegacyBeltPathPosition {
	private static final Map<BeltBlockEntity, BeltAssemblyData> REPORTED =
			Collections.synchronizedMap(new WeakHashMap<>());

	private LegacyBeltPathPosition() {
	}

	public static Vec3 resolve(BeltBlockEntity controller, float offset) {
		// NaN and infinite offsets are refused before any lookup.
		if (!Float.isFinite(offset) || !RampProperties.isRamp(controller.m_58900_())
				|| !(controller instanceof BeltAssemblyAccess access)) {
			return null;
		}
		BeltAssemblyData data = access.betterbelts$getAssemblyData();
		RampData legacy = LegacyAssemblyEndpointResolver.compatibleRampData(data, controller.m_58899_());
		if (legacy == null) {
			return null;
		}
		int run = (int) data.endpoints().path().horizontalLength();
		if (controller.m_58900_().m_61143_(RampProperties.LENGTH) != run) {
			return null;
		}
		boolean atEnd = controller.m_58899_().equals(legacy.end());
		// Only the two end cells qualify; atEnd is passed on to pointAtOffset.
		if (!atEnd && !controller.m_58899_().equals(legacy.start())) {
			return null;
		}
		BeltPath.Point point = BeltPathTransportMapping.pointAtOffset(
				data.endpoints().path(), offset, run, atEnd);
		boolean report;
		synchronized (REPORTED) {
			report = !data.equals(REPORTED.get(controller));
			if (report) {
				REPORTED.put(controller, data);
			}
		}
		if (report) {
			LogUtils.getLogger().info(
					"BeltAssembly POSITION BeltPath controller={} atEnd={} run={} side={}",
					controller.m_58899_(), atEnd, run,
					controller.m_58904_() == null ? "unbound" : (controller.m_58904_().f_46443_ ? "client" : "server"));
		}
		return new Vec3(point.x(), point.y(), point.z());
	}
}
