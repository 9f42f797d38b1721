/*
 * Checks that casing items are refused on a vertical belt but still accepted on a flat one, in one
 * shared world holding a run of each kind built with SlimeCoatingTest's helpers. Both casing types
 * must fail and leave the vertical segment uncased, while a shaft on that same segment succeeds,
 * turns it into a pulley and is consumed.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity.CasingType;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CasingRefusalTest {

    @Test
    void casingIsRefusedOnVerticalBeltsOnly() {
        BeltWorld w = new BeltWorld();
        // get(1) takes the second position of each run rather than an end.
        BlockPos vertical = SlimeCoatingTest.build(w, SlimeCoatingTest.line(new BlockPos(0, 64, 0), 0, 1, 4), Direction.Axis.X).get(1);
        BlockPos flat = SlimeCoatingTest.build(w, SlimeCoatingTest.line(new BlockPos(5, 64, 0), 1, 0, 4), Direction.Axis.Z).get(1);
        for (ItemStack casing : List.of(AllBlocks.ANDESITE_CASING.asStack(), AllBlocks.BRASS_CASING.asStack())) {
            assertEquals(InteractionResult.FAIL, w.click(vertical, casing));
            assertEquals(CasingType.NONE, w.belt(vertical).casing);
        }
        ItemStack shaft = AllBlocks.SHAFT.asStack();
        assertEquals(InteractionResult.SUCCESS, w.click(vertical, shaft));
        assertEquals(BeltPart.PULLEY, w.state(vertical).m_61143_(BeltBlock.PART));
        // The single shaft in the stack is used up by the pulley, leaving a count of 0.
        assertEquals(0, shaft.m_41613_());
        assertEquals(InteractionResult.SUCCESS, w.click(flat, AllBlocks.ANDESITE_CASING.asStack()));
        assertEquals(CasingType.ANDESITE, w.belt(flat).casing);
    }
}
