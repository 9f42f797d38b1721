// Stand-in for Ponder (not the real class): a set of scene positions.
package net.createmod.ponder.api.scene;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public record Selection(Set<BlockPos> positions) implements Predicate<BlockPos> {
    @Override
    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }
}
