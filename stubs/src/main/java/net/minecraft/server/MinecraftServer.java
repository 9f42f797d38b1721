// Stand-in for Minecraft (not the real class): the server a server-side level belongs to.
package net.minecraft.server;

public class MinecraftServer {
    private ServerAdvancementManager advancements;

    /** The advancement manager, which reads the advancement files on first use. */
    public ServerAdvancementManager m_129889_() {
        // Read lazily from the classpath in this stub, unlike Minecraft, which loads advancements
        // from data packs.
        if (advancements == null) advancements = new ServerAdvancementManager();
        return advancements;
    }
}
