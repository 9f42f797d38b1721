// Stand-in for Minecraft (not the real class): a seeded random source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    public void m_188584_(long seed) {
        random.setSeed(seed);
    }
}
