// Stand-in for Create (not the real class): the part of a belt chain a segment is.
package com.simibubi.create.content.kinetics.belt;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum BeltPart implements StringRepresentable {
    START, MIDDLE, END, PULLEY;

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
