// Stand-in for Minecraft (not the real class): a player with game-mode flags and item cooldowns.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /**
     * Flags are plain fields here; Minecraft reads them from abilities, game mode and entity data.
     */
    private boolean creative, mayBuild = true, shift;

    public Player(Level level) {
        super(level, .6f, 1.8f);
        eyeHeight = 1.62f;
    }

    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean m_36326_() {
        return mayBuild;
    }

    public void setMayBuild(boolean mayBuild) {
        this.mayBuild = mayBuild;
    }

    public boolean m_6144_() {
        return shift;
    }

    public void setShiftKeyDown(boolean shift) {
        this.shift = shift;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }
}
