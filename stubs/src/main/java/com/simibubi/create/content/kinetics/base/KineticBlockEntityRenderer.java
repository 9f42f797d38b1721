// Stand-in for Create (not the real class): turns a kinetic part's buffer by the block entity's rotation.
package com.simibubi.create.content.kinetics.base;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class KineticBlockEntityRenderer {
    /**
     * Lit and turned about the block's rotation axis (its AXIS, else the axis across its horizontal
     * facing) by the angle reached at this render time: speed is in rpm, 20 ticks a second, so
     * 0.3 degrees per tick per rpm.
     */
    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, int light) {
        BlockState state = be.m_58900_();
        Direction.Axis axis = state.m_61138_(BlockStateProperties.f_61365_) ? state.m_61143_(BlockStateProperties.f_61365_)
                : state.m_61138_(BlockStateProperties.f_61374_) ? state.m_61143_(BlockStateProperties.f_61374_).m_122427_().m_122434_()
                : Direction.Axis.Y;
        // No per-position angle offset is added; Create's adds one so neighbouring gears and
        // shafts mesh.
        float angle = AnimationTickHolder.getRenderTime(be.m_58904_()) * be.getSpeed() * .3f % 360;
        return buffer.light(light).rotateCentered(axis, angle);
    }
}
