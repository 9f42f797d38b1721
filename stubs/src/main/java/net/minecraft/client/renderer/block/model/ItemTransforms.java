// Stand-in for Minecraft (not the real class): a model's display transforms per display context.
package net.minecraft.client.renderer.block.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    public final Map<ItemDisplayContext, ItemTransform> transforms = new HashMap<>();

    public ItemTransform m_269404_(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM);
    }
}
