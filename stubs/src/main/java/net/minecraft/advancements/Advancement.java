// Stand-in for Minecraft (not the real class): an advancement id with the criteria it declares.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record Advancement(ResourceLocation id, Set<String> criteria) {
}
