// Stand-in for Create (not the real class): finds the tunnel over a belt segment.
package com.simibubi.create.content.kinetics.belt.transport;

import com.simibubi.create.content.logistics.tunnel.BeltTunnelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BeltTunnelInteractionHandler {
    public static BeltTunnelBlockEntity getTunnelOnPosition(Level level, BlockPos pos) {
        return level.m_7702_(pos.m_7494_()) instanceof BeltTunnelBlockEntity tunnel ? tunnel : null;
    }
}
