package create.betterbelts.client;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Render-only hook that could reverse the slime texture scroll of a belt; it currently never does.
 */
public final class VerticalBeltScroll {

    private VerticalBeltScroll() {
    }

    /**
     * Returning true would invert the scroll direction that the renderer computes.
     */
    public static boolean flip(BlockState state) {
        return false;
    }
}
