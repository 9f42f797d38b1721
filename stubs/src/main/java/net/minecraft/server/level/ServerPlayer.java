// Stand-in for Minecraft (not the real class): a player on the server, with advancements.
package net.minecraft.server.level;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(Level level) {
        super(level);
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }
}
