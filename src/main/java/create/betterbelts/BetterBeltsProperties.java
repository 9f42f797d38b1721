/*
 * Block-state predicates for Create belts, plus the extra SLIMED property that marks a belt as
 * slime-coated. The checks build on one another: isBelt gates every slope test, and isStickyBelt
 * needs a vertical or sideways slope together with a slimed value.
 */
package create.betterbelts;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltSlope;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class BetterBeltsProperties {
    /**
     * Only 0 or 1 are allowed, so a belt is either uncoated or coated. isSlimed treats states
     * without this property as not slimed.
     */
    public static final IntegerProperty SLIMED = IntegerProperty.m_61631_("slimed", 0, 1);

    private BetterBeltsProperties() {}

    public static boolean isBelt(BlockState state) {
        return state.m_60734_() instanceof BeltBlock && state.m_61138_(BeltBlock.SLOPE);
    }

    public static boolean isSlimed(BlockState state) {
        return state.m_61138_(SLIMED) && state.m_61143_(SLIMED) == 1;
    }

    public static boolean isVertical(BlockState state) {
        return isBelt(state) && state.m_61143_(BeltBlock.SLOPE) == BeltSlope.VERTICAL;
    }

    public static boolean isVerticalOrSideways(BlockState state) {
        if (!isBelt(state)) return false;
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        return slope == BeltSlope.VERTICAL || slope == BeltSlope.SIDEWAYS;
    }

    public static boolean isStickyBelt(BlockState state) {
        return isVerticalOrSideways(state) && isSlimed(state);
    }
}
