// Stand-in for Minecraft (not the real class): a camera at a settable position.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);

    public Vec3 m_90583_() {
        return position;
    }
}
