/*
 * Stores a belt assembly as two endpoint cells and four dimensions in a versioned NBT compound,
 * and rebuilds the full plan from them on demand. The compact constructor runs the same checks as
 * BeltLayout, so invalid dimensions are rejected when the record is made. The Endpoints record
 * rejects missing or equal cells. load turns a missing field, a wrong tag type, an unknown version
 * or any of those rejections into an empty Optional instead of throwing.
 */
package create.betterbelts.geometry;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/** Compact assembly persistence. Derived reservations are recalculated, not stored. */
public record BeltAssemblyData(BeltAssemblyPlan.Endpoints endpoints, double width, double below, double above, double endClearance) {
    public static final String KEY = "BetterBeltsAssembly";

    public BeltAssemblyData {
        if (endpoints == null) throw new IllegalArgumentException("Endpoints required");
        // Built only for its argument checks and then discarded; it throws
        // IllegalArgumentException for non-finite or negative dimensions, zero width or zero total
        // thickness.
        new BeltLayout(endpoints.path(), width, below, above, endClearance);
    }

    /**
     * Each call builds a new plan, so reserved and clearance cells are recalculated from the
     * stored fields every time.
     */
    public BeltAssemblyPlan plan() { return new BeltAssemblyPlan(endpoints, width, below, above, endClearance); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // load rejects any Version other than 1, so changing this value makes saved tags
        // unreadable by load.
        tag.m_128405_("Version", 1);
        tag.m_128365_("Start", cellTag(endpoints.start()));
        tag.m_128365_("End", cellTag(endpoints.end()));
        tag.m_128347_("Width", width);
        tag.m_128347_("Below", below);
        tag.m_128347_("Above", above);
        tag.m_128347_("EndClearance", endClearance);
        return tag;
    }

    public void writeTo(CompoundTag parent) { parent.m_128365_(KEY, save()); }

    // Tag type ids: 3 = int, 6 = double, 10 = compound
    public static Optional<BeltAssemblyData> readFrom(CompoundTag parent) {
        return parent.m_128425_(KEY, 10) ? load(parent.m_128469_(KEY)) : Optional.empty();
    }

    public static Optional<BeltAssemblyData> load(CompoundTag tag) {
        // Every required key must be present with the expected type id; a wrong type is treated
        // the same as a missing key.
        if (!tag.m_128425_("Version", 3) || tag.m_128451_("Version") != 1
            || !tag.m_128425_("Start", 10) || !tag.m_128425_("End", 10))
            return Optional.empty();
        for (String key : new String[] { "Width", "Below", "Above", "EndClearance" })
            if (!tag.m_128425_(key, 6)) return Optional.empty();
        try {
            // The Endpoints version is passed as 1 because the stored Version was already checked.
            // readCell and both constructors signal bad data with IllegalArgumentException, which
            // the catch below turns into an empty result.
            return Optional.of(new BeltAssemblyData(new BeltAssemblyPlan.Endpoints(1,
                readCell(tag.m_128469_("Start")), readCell(tag.m_128469_("End"))),
                tag.m_128459_("Width"), tag.m_128459_("Below"), tag.m_128459_("Above"), tag.m_128459_("EndClearance")));
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }

    private static CompoundTag cellTag(BeltLayout.Cell c) {
        CompoundTag t = new CompoundTag(); t.m_128405_("X", c.x()); t.m_128405_("Y", c.y()); t.m_128405_("Z", c.z()); return t;
    }

    private static BeltLayout.Cell readCell(CompoundTag t) {
        for (String key : new String[] { "X", "Y", "Z" })
            if (!t.m_128425_(key, 3)) throw new IllegalArgumentException("Missing integer coordinate");
        return new BeltLayout.Cell(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }
}
