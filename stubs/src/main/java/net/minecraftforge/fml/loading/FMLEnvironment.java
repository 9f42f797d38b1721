// Stand-in for Forge (not the real class): the side the loader started the game on.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Null until assigned; Forge's loader sets it.
     */
    public static Dist dist;
}
