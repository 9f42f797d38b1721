// Stand-in for Minecraft (not the real class): an item display transform (rotation in degrees, translation, scale).
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    public final Vector3f rotation;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }

    public void m_111763_(boolean leftHand, PoseStack ms) {
        if (this == NO_TRANSFORM)
            return;
        // The left hand mirrors the transform across the X axis.
        float mirror = leftHand ? -1 : 1;
        ms.m_252880_(mirror * translation.x, translation.y, translation.z);
        ms.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x),
                (float) Math.toRadians(mirror * rotation.y), (float) Math.toRadians(mirror * rotation.z)));
        ms.m_85841_(scale.x, scale.y, scale.z);
    }
}
