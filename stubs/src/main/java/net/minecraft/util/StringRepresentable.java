// Stand-in for Minecraft (not the real class): a value with a name for saving and block-state strings.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
