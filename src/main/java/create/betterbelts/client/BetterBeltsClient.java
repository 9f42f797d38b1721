package create.betterbelts.client;

import create.betterbelts.client.ponder.BetterBeltsPonderPlugin;

import net.createmod.ponder.foundation.PonderIndex;

/** Client-only mod initialization entry point kept out of dedicated servers. */
public final class BetterBeltsClient {

    private BetterBeltsClient() {
    }

    public static void init() {
        // Create the slime model handles.
        BetterBeltsPartialModels.init();
        // The diagonal models and sprite shift live in static fields, so this call creates them.
        DiagonalSlimeRenderer.init();
        // Loading SlimeRimRenderer runs its static registration; fail visibly if it is missing.
        try {
            // initialize=true is what runs the static registration. false would load the class
            // without registering it.
            Class.forName("create.betterbelts.client.SlimeRimRenderer", true, BetterBeltsClient.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Better Belts slime renderer missing", e);
        }
        PonderIndex.addPlugin(new BetterBeltsPonderPlugin());
    }
}
