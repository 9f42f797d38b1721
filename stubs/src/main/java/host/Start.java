// The host's start (not the real game): loads the mod as Forge would, with every mixin applied, and prints what was loaded.
package host;

import host.agent.MixinAgent;
import host.loader.ForgeLoader;
import java.lang.reflect.Method;
import java.util.List;
import net.createmod.ponder.foundation.PonderIndex;

public final class Start {
    public static void main(String[] args) throws Exception {
        ForgeLoader.LoadedMod mod = ForgeLoader.load();
        System.out.println("Mod " + mod.modId() + " constructed: " + mod.instance().getClass().getName());
        for (Method handler : mod.handlers()) {
            System.out.println("Event handler: " + handler.getDeclaringClass().getSimpleName() + "." + handler.getName()
                    + "(" + handler.getParameterTypes()[0].getCanonicalName() + ")");
        }
        for (String target : MixinAgent.targets()) {
            Class.forName(target, false, ClassLoader.getSystemClassLoader());
            for (String mixin : MixinAgent.appliedMixins().getOrDefault(target, List.of())) {
                System.out.println("Mixin applied: " + mixin + " -> " + target);
            }
        }
        for (var storyBoard : PonderIndex.getStoryBoards()) {
            System.out.println("Ponder storyboard: " + storyBoard.component() + " -> " + storyBoard.path());
        }
        // The agent has printed each Mixin error; any one fails the start.
        if (!MixinAgent.errors().isEmpty()) System.exit(1);
    }
}
