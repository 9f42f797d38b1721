// Stand-in for Ponder (not the real class): grid positions, selections and vectors for building scenes.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    public Grid grid() {
        return new Grid();
    }

    public Select select() {
        return new Select();
    }

    public Vectors vector() {
        return new Vectors();
    }

    public static class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class Select {
        public Selection position(int x, int y, int z) {
            return new Selection(Set.of(new BlockPos(x, y, z)));
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            Set<BlockPos> positions = new LinkedHashSet<>();
            for (BlockPos pos : BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)))
                positions.add(pos.m_7949_());
            return new Selection(positions);
        }
    }

    public static class Vectors {
        public Vec3 topOf(BlockPos pos) {
            return Vec3.m_82512_(pos).m_82520_(0, .5, 0);
        }

        public Vec3 topOf(int x, int y, int z) {
            return topOf(new BlockPos(x, y, z));
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(.5));
        }
    }
}
