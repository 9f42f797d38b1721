// Stand-in for Create (not the real class): a package (a boxed bundle of items).
package com.simibubi.create.content.logistics.box;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PackageItem extends Item {
    public static boolean isPackage(ItemStack stack) {
        return stack.m_41720_() instanceof PackageItem;
    }
}
