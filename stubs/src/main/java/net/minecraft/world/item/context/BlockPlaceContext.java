// Stand-in for Minecraft (not the real class): where an item use would place a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    /** The clicked block if it is replaceable, else its neighbour on the clicked face. */
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43723_(), context.getHand(), context.getHitResult());
        BlockPos clicked = context.m_8083_();
        // Ignores the held item here, unlike Minecraft, where for example a slab can be placed
        // into a half slab.
        pos = m_43725_().m_8055_(clicked).m_247087_() ? clicked : clicked.m_5484_(getClickedFace(), 1);
    }

    @Override
    public BlockPos m_8083_() {
        return pos;
    }
}
