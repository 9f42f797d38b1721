// Stand-in for Minecraft (not the real class): how an item model is displayed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
