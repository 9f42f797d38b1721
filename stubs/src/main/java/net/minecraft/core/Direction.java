// Stand-in for Minecraft (not the real class): the six block faces with their axis and unit normal.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        normal = new Vec3i(x, y, z);
    }

    public Vec3i m_122436_() {
        return normal;
    }

    public int m_122429_() {
        return normal.x;
    }

    public int m_122431_() {
        return normal.z;
    }

    public Axis m_122434_() {
        return normal.x != 0 ? Axis.X : normal.y != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection m_122421_() {
        return normal.x + normal.y + normal.z > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    // Declared in opposite pairs, so the opposite is the neighbour in the pair.
    public Direction m_122424_() {
        return values()[ordinal() ^ 1];
    }

    // Clockwise around the vertical axis, seen from above.
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return m_7912_();
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int m_122540_() {
            return step;
        }
    }
}
