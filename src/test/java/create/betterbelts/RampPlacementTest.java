/*
 * Tests how the belt connector builds ramps between two Z-axis shafts, what it refuses, and what
 * it leaves to Create. shafts and connectors set up each case, ramp builds the state every segment
 * should carry apart from part and phase, and assertRamp checks each cell's state, controller,
 * index, length, speed and ramp data. refused snapshots every block in the box between A and B
 * before a connect and requires the same instances afterwards. The static placed listener records
 * Forge place events, including cancelled ones, so the last test can show a refused shaft never
 * raised one.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import create.betterbelts.geometry.BeltAssemblyAccess;
import create.betterbelts.geometry.BeltAssemblyData;
import create.betterbelts.geometry.BeltLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampPathMode;
import create.betterbelts.geometry.RampProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

/** The belt connector's ramps (job 4) and the protections around them (job 5). */
class RampPlacementTest {
    /**
     * A to B is three along and one up, an ordinary ramp; MID is the segment next to A.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(3, 65, 0), MID = new BlockPos(1, 64, 0);
    /**
     * Static because the listener is a static method registered by class; cleared before use since
     * it collects across the whole JVM.
     */
    private static final List<BlockPos> PLACE_EVENTS = new ArrayList<>();

    /**
     * receiveCanceled records events other handlers cancelled as well.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        PLACE_EVENTS.add(event.getPos());
    }

    /**
     * a always turns at 32; b's speed is a parameter so cases can give it 0.
     */
    private static BeltWorld shafts(BeltWorld w, BlockPos a, BlockPos b, float speedB) {
        w.shaft(a, Axis.Z, 32);
        w.shaft(b, Axis.Z, speedB);
        return w;
    }

    private static ItemStack connectors(int count) {
        return new ItemStack(AllItems.BELT_CONNECTOR.get(), count);
    }

    private static BlockState ramp(Direction facing, BeltSlope slope, int length, boolean descending, RampPathMode mode) {
        return AllBlocks.BELT.getDefaultState().m_61124_(BeltBlock.HORIZONTAL_FACING, facing)
                .m_61124_(BeltBlock.SLOPE, slope).m_61124_(RampProperties.RAMP, true).m_61124_(RampProperties.LENGTH, length)
                .m_61124_(RampProperties.DESCENDING, descending).m_61124_(RampProperties.PATH_MODE, mode);
    }

    /**
     * Part follows the index: START first, END last, MIDDLE between; the expected RampData spans
     * first to last cell.
     */
    private static void assertRamp(BeltWorld w, BlockState base, BlockPos[] cells, int[] phases) {
        RampData data = new RampData(cells[0], cells[cells.length - 1]);
        for (int i = 0; i < cells.length; i++) {
            BeltPart part = i == 0 ? BeltPart.START : i == cells.length - 1 ? BeltPart.END : BeltPart.MIDDLE;
            assertEquals(base.m_61124_(BeltBlock.PART, part).m_61124_(RampProperties.PHASE, phases[i]), w.state(cells[i]));
            BeltBlockEntity be = w.belt(cells[i]);
            assertEquals(cells[0], be.getController());
            assertEquals(i, be.index);
            assertEquals(cells.length, be.beltLength);
            // Every cell runs at 32, a's speed, even in the general ramp where b is at 0.
            assertEquals(32f, be.getSpeed());
            assertEquals(data, ((RampDataAccess) be).betterbelts$getRampData());
        }
    }

    @Test
    void ordinaryRampRisesOnTheLastSegment() {
        BeltWorld w = shafts(new BeltWorld(), A, B, 32);
        ItemStack stack = connectors(2);
        // With two connectors one is used, the stack's tag is cleared and the connector gets a
        // cooldown of 5.
        assertEquals(InteractionResult.SUCCESS, w.connect(A, B, stack));
        BlockPos[] cells = {A, MID, new BlockPos(2, 64, 0), B};
        // Facing east, upward, length 3, ascending, legacy path; phases 1, 2 and 3 on the first
        // three cells and 0 on the end.
        assertRamp(w, ramp(Direction.EAST, BeltSlope.UPWARD, 3, false, RampPathMode.LEGACY), cells, new int[] {1, 2, 3, 0});
        BeltAssemblyData assembly = ((BeltAssemblyAccess) w.belt(A)).betterbelts$getAssemblyData();
        assertEquals(new BeltLayout.Cell(0, 64, 0), assembly.endpoints().start());
        assertEquals(new BeltLayout.Cell(3, 65, 0), assembly.endpoints().end());
        // assertSame: all cells hold the one assembly instance, not equal copies.
        for (BlockPos cell : cells)
            assertSame(assembly, ((BeltAssemblyAccess) w.belt(cell)).betterbelts$getAssemblyData());
        assertEquals(1, stack.m_41613_());
        assertNull(stack.m_41783_());
        assertEquals(5, w.player.m_36335_().get(AllItems.BELT_CONNECTOR.get()));
    }

    @Test
    void generalRampFollowsTheLayout() {
        // Two along and five down: a vertical path; a cell of phase 1 steps along to the next.
        BeltWorld w = new BeltWorld();
        BlockPos a = new BlockPos(5, 70, 5), b = new BlockPos(7, 65, 5);
        shafts(w, a, b, 0);
        // In creative the single connector is not used up, so the count stays 1.
        w.player.setCreative(true);
        ItemStack stack = connectors(1);
        assertEquals(InteractionResult.SUCCESS, w.connect(a, b, stack));
        BlockPos[] cells = {a, a.m_6630_(-1), a.m_6630_(-2), new BlockPos(6, 67, 5), new BlockPos(6, 66, 5), b};
        assertRamp(w, ramp(Direction.EAST, BeltSlope.DOWNWARD, 4, true, RampPathMode.VERTICAL), cells, new int[] {0, 0, 1, 2, 1, 2});
        // The general ramp carries no assembly data.
        assertNull(((BeltAssemblyAccess) w.belt(a)).betterbelts$getAssemblyData());
        assertEquals(1, stack.m_41613_());
        assertNull(stack.m_41783_());
        assertEquals(5, w.player.m_36335_().get(AllItems.BELT_CONNECTOR.get()));
    }

    private static void refused(Consumer<BeltWorld> setup) {
        BeltWorld w = shafts(new BeltWorld(), A, B, 32);
        setup.accept(w);
        List<BlockState> before = new ArrayList<>();
        // Both loops walk the same box in the same order, so the snapshot lines up index by index;
        // assertSame demands the very same state instance.
        for (BlockPos pos : BlockPos.m_121940_(A, B))
            before.add(w.state(pos));
        assertEquals(InteractionResult.FAIL, w.connect(A, B));
        int i = 0;
        for (BlockPos pos : BlockPos.m_121940_(A, B))
            assertSame(before.get(i++), w.state(pos), pos::toString);
    }

    @Test
    void refusalsChangeNoBlock() {
        // Each setup breaks one condition: wrong shaft axis, a solid block, a stray block entity
        // or water in the path, an unloaded or out-of-border cell, a forbidden cell, a player who
        // may not build, a reversed end shaft.
        refused(w -> w.shaft(B, Axis.X, 32));
        refused(w -> w.level.setBlock(MID, Blocks.STONE.m_49966_()));
        refused(w -> w.level.setBlockEntity(new KineticBlockEntity(MID, Blocks.AIR.m_49966_())));
        refused(w -> w.level.setBlock(MID, Blocks.WATER.m_49966_()));
        refused(w -> w.level.setLoaded(A, false));
        refused(w -> w.level.m_6857_().setSize(5));
        refused(w -> w.level.forbid(MID));
        refused(w -> w.player.setMayBuild(false));
        refused(w -> w.shaft(B, Axis.Z, -32));
        // Neighbours: a shaft cutting the envelope above the middle, an unloaded chunk.
        refused(w -> w.shaft(new BlockPos(1, 65, 0), Axis.Y, 0));
        refused(w -> w.level.setLoaded(new BlockPos(-1, 64, 0), false));

        // Twenty along and two up is refused; the stack gets no tag and nothing is built.
        BeltWorld w = new BeltWorld();
        BlockPos far = new BlockPos(20, 66, 0);
        shafts(w, A, far, 32);
        ItemStack stack = connectors(1);
        assertEquals(InteractionResult.FAIL, w.connect(A, far, stack));
        assertNull(stack.m_41783_());
        assertSame(Blocks.AIR, w.state(MID).m_60734_());
    }

    @Test
    void otherLinksAreLeftToCreate() {
        BeltWorld w = new BeltWorld();
        w.shaft(A, Axis.Z, 32);
        BlockPos flat = new BlockPos(3, 64, 0), diagonal = new BlockPos(2, 66, 0), twoAxes = new BlockPos(3, 65, 1);
        w.shaft(flat, Axis.Z, 32);
        // A flat link and a vertical link are built by Create with its own slopes.
        assertEquals(InteractionResult.SUCCESS, w.connect(A, flat));
        assertEquals(BeltSlope.HORIZONTAL, w.state(MID).m_61143_(BeltBlock.SLOPE));
        BlockPos up = new BlockPos(0, 70, 0), top = new BlockPos(0, 73, 0);
        w.shaft(up, Axis.Z, 32);
        w.shaft(top, Axis.Z, 32);
        assertEquals(InteractionResult.SUCCESS, w.connect(up, top));
        assertEquals(BeltSlope.VERTICAL, w.state(up.m_6630_(1)).m_61143_(BeltBlock.SLOPE));
        w = shafts(new BeltWorld(), A, diagonal, 32);
        assertEquals(InteractionResult.SUCCESS, w.connect(A, diagonal));
        // States are canonical instances, so assertSame pins the exact upward middle segment
        // Create makes for two along and two up.
        assertSame(AllBlocks.BELT.getDefaultState().m_61124_(BeltBlock.SLOPE, BeltSlope.UPWARD).m_61124_(BeltBlock.PART,
                BeltPart.MIDDLE).m_61124_(BeltBlock.HORIZONTAL_FACING, Direction.EAST), w.state(new BlockPos(1, 65, 0)));
        w = shafts(new BeltWorld(), A, twoAxes, 32);
        // Ends differing on two horizontal axes are refused.
        assertEquals(InteractionResult.FAIL, w.connect(A, twoAxes));

        w = shafts(new BeltWorld(), A, B, 32);
        ItemStack stack = connectors(1);
        w.click(A, stack);
        // A sneaking second click still succeeds but builds no ramp.
        w.player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, w.click(B, stack));
        assertSame(Blocks.AIR, w.state(MID).m_60734_());

        // On the client the stack carries FirstPulley as synced from the server.
        w = shafts(new BeltWorld(true), A, B, 32);
        stack = connectors(1);
        // With FirstPulley already on the stack the client click succeeds yet changes no block,
        // keeps the tag and sets no cooldown.
        stack.getOrCreateTag().m_128365_("FirstPulley", NbtUtils.writeBlockPos(A));
        assertEquals(InteractionResult.SUCCESS, w.click(B, stack));
        assertTrue(ShaftBlock.isShaft(w.state(A)));
        assertSame(Blocks.AIR, w.state(MID).m_60734_());
        assertTrue(stack.m_41783_().m_128441_("FirstPulley"));
        assertEquals(0, w.player.m_36335_().get(AllItems.BELT_CONNECTOR.get()));
    }

    /**
     * Calls the block's own method on its state directly, skipping useItemOn, so only the belt's
     * answer is checked.
     */
    private static InteractionResult use(BeltWorld w, BlockPos pos, ItemStack stack) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockState state = w.state(pos);
        return state.m_60734_().m_6227_(state, w.level, pos, w.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos));
    }

    @Test
    void shaftsAndCasingsKeepClearOfRamps() {
        // Registers the class so the static placed listener receives events.
        MinecraftForge.EVENT_BUS.register(RampPlacementTest.class);
        BeltWorld w = shafts(new BeltWorld(), A, B, 32);
        w.connect(A, B);
        BlockState upright = AllBlocks.SHAFT.getDefaultState().m_61124_(ShaftBlock.AXIS, Axis.Y);
        ItemStack shafts = new ItemStack(AllBlocks.SHAFT.asStack().m_41720_(), 8);
        // A shaft hung under a block over the middle would cut its envelope: canPlace refuses it.
        BlockPos over = new BlockPos(1, 65, 0), roof = new BlockPos(1, 66, 0);
        w.level.setBlock(roof, Blocks.STONE.m_49966_());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, shafts);
        // Clicking the roof's underside aims the shaft at (1,65,0), just above MID.
        BlockHitResult below = new BlockHitResult(Vec3.m_82512_(roof), Direction.DOWN, roof);
        PLACE_EVENTS.clear();
        // The refusal comes before any place event, so PLACE_EVENTS stays empty.
        assertEquals(InteractionResult.FAIL, ServerPlayerGameMode.useItemOn(w.player, w.level, InteractionHand.MAIN_HAND, below));
        assertSame(Blocks.AIR, w.state(over).m_60734_());
        assertEquals(List.of(), PLACE_EVENTS);
        // Forge's place event refuses the same shaft on its own, and lets other blocks through.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(w.level, over, upright, w.player)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(w.level, over, Blocks.STONE.m_49966_(), w.player)));
        // On the start segment Create places the shaft above it, clear of every envelope.
        assertEquals(InteractionResult.SUCCESS, w.click(A, shafts));
        assertSame(upright, w.state(A.m_6630_(1)));
        assertEquals(7, shafts.m_41613_());

        BlockState middle = w.state(MID);
        // On MID the click fails, the segment is unchanged and no shaft is used.
        assertEquals(InteractionResult.FAIL, w.click(MID, shafts));
        assertSame(middle, w.state(MID));
        assertEquals(7, shafts.m_41613_());
        // The belt's own use refuses casings on any segment (the item may then place itself as a block).
        assertEquals(InteractionResult.FAIL, use(w, B, AllBlocks.ANDESITE_CASING.asStack()));
        assertEquals(InteractionResult.FAIL, use(w, MID, AllBlocks.BRASS_CASING.asStack()));
        // Setting brass casing on the controller still leaves every segment at NONE.
        w.belt(A).setCasingType(BeltBlockEntity.CasingType.BRASS);
        for (BlockPos pos : new BlockPos[] {A, MID, B})
            assertEquals(BeltBlockEntity.CasingType.NONE, w.belt(pos).casing);
    }
}
