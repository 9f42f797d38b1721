// Stand-in for Minecraft (not the real class): the game renderer holding the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    public final Camera camera = new Camera();

    public Camera m_109153_() {
        return camera;
    }
}
