/*
 * Mod entry point. The constructor logs a load message and runs the client initialization only
 * when running as a client, so client-only classes are never loaded on a dedicated server.
 */
package create.betterbelts;

import com.mojang.logging.LogUtils;

import create.betterbelts.client.BetterBeltsClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(BetterBelts.MOD_ID)
public class BetterBelts {
    public static final String MOD_ID = "betterbelts";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BetterBelts() {
        LOGGER.info("Create: Better Belts loaded");
        if (FMLEnvironment.dist == Dist.CLIENT) {
            BetterBeltsClient.init();
        }
    }
}
