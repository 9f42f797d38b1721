// Stand-in for Minecraft (not the real class): the fluid a block holds, or none.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState();

    public boolean m_76178_() {
        return this == EMPTY;
    }
}
