// Stand-in for Minecraft (not the real class): the outcome of using a block or an item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean consumesAction() {
        // This stub has no CONSUME_PARTIAL, which Minecraft also counts as consuming the action.
        return this == SUCCESS || this == CONSUME;
    }
}
