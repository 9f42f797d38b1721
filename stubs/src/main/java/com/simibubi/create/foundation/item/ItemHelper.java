// Stand-in for Create (not the real class): item helpers.
package com.simibubi.create.foundation.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class ItemHelper {
    /** The stack an entity stands for: an alive item entity's stack, else empty. */
    public static ItemStack fromItemEntity(Entity entity) {
        return entity.m_6084_() && entity instanceof ItemEntity item ? item.m_32055_() : ItemStack.EMPTY;
    }
}
