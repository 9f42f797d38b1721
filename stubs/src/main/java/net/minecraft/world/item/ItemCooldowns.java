// Stand-in for Minecraft (not the real class): the item cooldowns a player was given.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        // Never counts down in this stub, unlike Minecraft, where cooldowns expire as ticks pass.
        cooldowns.put(item, ticks);
    }

    /** The ticks of the cooldown last given to item, 0 if none. */
    public int get(Item item) {
        return cooldowns.getOrDefault(item, 0);
    }
}
