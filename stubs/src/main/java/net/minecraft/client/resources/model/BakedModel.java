// Stand-in for Minecraft (not the real class): a baked model made of the six face quads of one box.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BakedModel {
    private final boolean gui3d;
    private final List<BakedQuad> quads = new ArrayList<>();
    private final ItemTransforms transforms = new ItemTransforms();

    /** A model of the box from min to max (in block units), with one quad per face. */
    public BakedModel(boolean gui3d, float[] min, float[] max) {
        this.gui3d = gui3d;
        for (Direction face : Direction.values()) {
            int[] n = {face.m_122436_().m_123341_(), face.m_122436_().m_123342_(), face.m_122436_().m_123343_()};
            int a = n[0] != 0 ? 0 : n[1] != 0 ? 1 : 2, b = (a + 1) % 3, c = (a + 2) % 3;
            int[] data = new int[32];
            for (int i = 0; i < 4; i++) {
                float[] p = new float[3];
                p[a] = n[a] > 0 ? max[a] : min[a];
                p[b] = i == 1 || i == 2 ? max[b] : min[b];
                p[c] = i >= 2 ? max[c] : min[c];
                for (int k = 0; k < 3; k++)
                    data[i * 8 + k] = Float.floatToRawIntBits(p[k]);
                data[i * 8 + 3] = -1;
                // UVs span 0 to 1 here rather than a sprite's region of the atlas as in
                // Minecraft's quads, and light and normal stay zero.
                data[i * 8 + 4] = Float.floatToRawIntBits(i == 1 || i == 2 ? 1 : 0);
                data[i * 8 + 5] = Float.floatToRawIntBits(i >= 2 ? 1 : 0);
            }
            quads.add(new BakedQuad(data, face));
        }
    }

    public boolean m_7539_() {
        return gui3d;
    }

    public boolean m_7521_() {
        return false;
    }

    public ItemTransforms m_7442_() {
        return transforms;
    }

    /** All quads are unculled, so they come with the null side. */
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? quads : List.of();
    }
}
