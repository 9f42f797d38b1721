// Stand-in for Minecraft (not the real class): an item type, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public String m_5524_() {
        return "item." + String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)).replace(':', '.');
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        // Gives the full id here, unlike Minecraft, which gives only the path.
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }
}
