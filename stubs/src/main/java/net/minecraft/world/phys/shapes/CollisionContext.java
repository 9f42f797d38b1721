// Stand-in for Minecraft (not the real class): who a shape is asked for; only the empty context here.
package net.minecraft.world.phys.shapes;

/**
 * A class with one empty instance, while Minecraft's is an interface with entity-aware contexts.
 */
public class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    public static CollisionContext m_82749_() {
        return EMPTY;
    }
}
