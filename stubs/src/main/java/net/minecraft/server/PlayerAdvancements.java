// Stand-in for Minecraft (not the real class): the advancement criteria a player was awarded.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> awarded = new HashMap<>();

    /** Awards a criterion the advancement declares; true when it was not awarded before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only records the criterion here, unlike Minecraft, which also completes the advancement
        // and grants its rewards.
        return advancement.criteria().contains(criterion)
                && awarded.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    /** The criteria awarded for the advancement id, empty if none. */
    public Set<String> getAwarded(ResourceLocation id) {
        return awarded.getOrDefault(id, Set.of());
    }
}
