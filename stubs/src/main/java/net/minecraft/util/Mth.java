// Stand-in for Minecraft (not the real class): the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static double m_14136_(double y, double x) {
        // Exact in this stub, unlike Minecraft's table-based approximation of atan2.
        return Math.atan2(y, x);
    }

    // Floor of the base-2 logarithm.
    public static int m_14173_(int value) {
        return 31 - Integer.numberOfLeadingZeros(value);
    }
}
