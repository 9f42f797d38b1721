/*
 * Holds a ramp between two block positions that the constructor checks. geometry turns it into a
 * RampGeometry between block centres, and save and load write and read it as a tag of two packed
 * long positions.
 */
package create.betterbelts.geometry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** Ramp between two block positions, offset along one horizontal axis and in height. */
public record RampData(BlockPos start, BlockPos end) {

    public RampData {
        // Endpoints are stored in immutable form, so a mutable position passed in cannot change
        // the record afterwards.
        start = start.m_7949_();
        end = end.m_7949_();
        int dx = end.m_123341_() - start.m_123341_();
        int dy = end.m_123342_() - start.m_123342_();
        int dz = end.m_123343_() - start.m_123343_();
        // Exactly one horizontal axis must change and the height must change, e.g. (0,0,0) to
        // (3,2,0) passes, while (3,2,1) or a flat (3,0,0) throws.
        if ((dx == 0) == (dz == 0) || dy == 0) {
            throw new IllegalArgumentException("Invalid ramp endpoints");
        }
    }

    public RampGeometry geometry() {
        return new RampGeometry(
            new RampGeometry.Point(start.m_123341_() + 0.5D, start.m_123342_() + 0.5D, start.m_123343_() + 0.5D),
            new RampGeometry.Point(end.m_123341_() + 0.5D, end.m_123342_() + 0.5D, end.m_123343_() + 0.5D)
        );
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Start", start.m_121878_());
        tag.m_128356_("End", end.m_121878_());
        return tag;
    }

    public static RampData load(CompoundTag tag) {
        // Tag type 4 is a long; a missing or wrongly typed key yields null.
        if (!tag.m_128425_("Start", 4) || !tag.m_128425_("End", 4)) {
            return null;
        }
        // Stored endpoints that fail the constructor's check yield null instead of an exception.
        try {
            return new RampData(BlockPos.m_122022_(tag.m_128454_("Start")), BlockPos.m_122022_(tag.m_128454_("End")));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
