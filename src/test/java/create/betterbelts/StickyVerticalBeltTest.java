/*
 * Tests how slimed vertical and sideways belts carry items. Only coated belts transport. Item
 * entities dropped into the belt's cells are picked up onto the face opposite them, and items ride
 * one of two faces depending on the side they came in from. They keep their spacing, stop short of
 * a solid block, hand over to a belt below and are thrown out at the ends. Each test calls build
 * for a fresh world, keeps the bottom segment as controller, and advances time with level.tick or
 * the controller's own tick.
 */
package create.betterbelts;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.tunnel.BeltTunnelBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;


import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Slimed vertical belts (job 9), built bottom to top (facing SOUTH, 4 segments, y 64 to 67) at speed 48. */
class StickyVerticalBeltTest {
    /**
     * MID is the second segment; clicking it coats the whole chain.
     */
    private static final BlockPos BOTTOM = new BlockPos(0, 64, 0), MID = new BlockPos(0, 65, 0);
    private static final Item IRON = Items.f_42416_, GOLD = Items.f_42417_;
    /**
     * Both fields are replaced by build at the start of each test.
     */
    private BeltWorld w;
    private BeltBlockEntity controller;

    private BlockPos belt(int x, int y0, int y1, Direction.Axis axis) {
        // Links column x from y0 to y1 and returns the first position, where link puts the
        // controller.
        w.link(new BlockPos(x, y0, 0), new BlockPos(x, y1, 0), axis, 48);
        return new BlockPos(x, y0, 0);
    }

    private void build(boolean slime) {
        w = new BeltWorld();
        belt(0, 64, 67, Direction.Axis.X);
        if (slime) slime(MID);
        // The controller is the bottom segment, and its inventory holds every item on the chain.
        controller = w.belt(BOTTOM);
    }

    private void slime(BlockPos pos) {
        w.click(pos, new ItemStack(Items.f_42518_));
    }

    private List<TransportedItemStack> items() {
        return controller.getInventory().getTransportedItems();
    }

    /**
     * insertedFrom picks the face the item rides. Setting both positions equal lets one tick's
     * movement be read straight from beltPosition.
     */
    private TransportedItemStack add(Item item, Direction from, float pos) {
        TransportedItemStack t = new TransportedItemStack(new ItemStack(item));
        t.insertedFrom = from;
        t.beltPosition = t.prevBeltPosition = pos;
        controller.getInventory().addItem(t);
        return t;
    }

    private ItemEntity drop(double y, double z, double vy) {
        // The entity sits at the centre of the x column. Its z picks the south half (.8) or the
        // north half (.2) of the belt's cell.
        ItemEntity e = new ItemEntity(w.level, .5, y, z, new ItemStack(IRON));
        e.m_20256_(new Vec3(0, vy, 0));
        w.level.m_7967_(e);
        return e;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) w.level.tick();
    }

    @Test
    void slimeLetsVerticalAndSidewaysBeltsTransport() {
        build(false);
        // Uncoated vertical and sideways belts can't transport; coating turns this on for both.
        assertFalse(BeltBlock.canTransportObjects(w.state(MID)));
        slime(MID);
        assertTrue(BeltBlock.canTransportObjects(w.state(MID)));
        BlockPos side = new BlockPos(5, 64, 0);
        // Linking along Y at one height gives a sideways belt.
        w.link(side, new BlockPos(7, 64, 0), Direction.Axis.Y, 48);
        assertEquals(BeltSlope.SIDEWAYS, w.state(side).m_61143_(BeltBlock.SLOPE));
        assertFalse(BeltBlock.canTransportObjects(w.state(side)));
        slime(side);
        assertTrue(BeltBlock.canTransportObjects(w.state(side)));
    }

    @Test
    void pickupPutsItemOnFaceOppositeEntityBehindSegmentCentre() {
        build(false);
        // Comes to rest on top of segment 2, in segment 3's cell, before the belt is slimed.
        ItemEntity resting = drop(67.3, .8, 0);
        ticks(5);
        // The uncoated belt lets the entity settle at y 67 without picking it up.
        assertEquals(67, resting.m_20182_().f_82480_, 1e-9);
        slime(MID);
        drop(65.3, .8, 0);
        drop(66.3, .2, 0);
        w.level.tick();
        // The entities are gone after the first tick, but all three items are in the inventory
        // only after the second.
        assertTrue(w.level.getEntities().isEmpty());
        w.level.tick();
        assertEquals(3, items().size());
        TransportedItemStack rested = items().get(2);
        // The entity at y 67 goes to index 3. Coming from the south half, it is put on as if from
        // NORTH at 3 + .5 + 1/16 = 3.5625, then moves .1 down the chain.
        assertEquals(3, rested.insertedAt);
        assertEquals(Direction.NORTH, rested.insertedFrom);
        assertEquals(3.5625f, rested.prevBeltPosition, 1e-5);
        assertEquals(3.4625f, rested.beltPosition, 1e-5);
        // Negative direction-aware speed: index + .5 + 1/16.
        TransportedItemStack south = items().get(0), north = items().get(1);
        assertEquals(1, south.insertedAt);
        assertEquals(Direction.NORTH, south.insertedFrom);
        assertEquals(1.5625f, south.prevBeltPosition, 1e-5);
        assertEquals(1.4625f, south.beltPosition, 1e-5);
        assertEquals(2, north.insertedAt);
        assertEquals(Direction.SOUTH, north.insertedFrom);
        assertEquals(2.5625f, north.prevBeltPosition, 1e-5);
        // The item taken from the north half rides the other face and moves the other way, from
        // 2.5625 up to 2.6625.
        assertEquals(2.6625f, north.beltPosition, 1e-5);
    }

    @Test
    void pickupLeavesRisingTunnelledAndRefusedItems() {
        build(true);
        w.level.setBlockEntity(new BeltTunnelBlockEntity(new BlockPos(0, 68, 0), Blocks.AIR.m_49966_()));
        // The rising entity moves upward, the one at y 67.3 sits under a tunnel block entity at y
        // 68, and the second drop at y 65.3 finds its place taken. All three stay as entities and
        // only one item is picked up.
        ItemEntity rising = drop(64.1, .8, .5), tunnelled = drop(67.3, .8, 0);
        drop(65.3, .8, 0);
        ItemEntity refused = drop(65.3, .8, 0);
        ticks(2);
        assertEquals(List.<Entity>of(rising, tunnelled, refused), w.level.getEntities());
        assertEquals(1, items().size());
    }

    @Test
    void insertionRulesAndMovementOfVerticalBelts() {
        build(false);
        DirectBeltInputBehaviour input = BlockEntityBehaviour.get(w.level, MID, DirectBeltInputBehaviour.TYPE);
        // Before coating, the vertical segment accepts no side insertion.
        assertFalse(input.canInsertFromSide(Direction.NORTH));
        slime(MID);
        BeltBlockEntity seg = w.belt(MID);
        // Create's 48 / 480 along a SOUTH chain, reversed.
        assertEquals(-.1f, seg.getDirectionAwareBeltMovementSpeed(), 1e-6);
        assertEquals(Direction.DOWN, seg.getMovementFacing());
        assertEquals(new Vec3i(0, -1, 0), seg.getMovementDirection(true, false));
        for (Direction d : Direction.values())
            assertEquals(d != Direction.UP, input.canInsertFromSide(d), d.toString());
        seg.setSpeed(-48);
        assertEquals(.1f, seg.getDirectionAwareBeltMovementSpeed(), 1e-6);
        assertEquals(Direction.UP, seg.getMovementFacing());
        assertEquals(new Vec3i(0, 1, 0), seg.getMovementDirection(true, false));
        // Reversed, the belt moves UP; DOWN no longer accepts and SOUTH still does.
        assertFalse(input.canInsertFromSide(Direction.DOWN));
        assertTrue(input.canInsertFromSide(Direction.SOUTH));
        seg.setSpeed(0);
        // A stopped belt has zero movement and accepts from no side.
        assertEquals(BlockPos.f_121853_, seg.getMovementDirection(true, false));
        for (Direction d : Direction.values())
            assertFalse(input.canInsertFromSide(d), d.toString());
        // Built top to bottom: facing NORTH, so the same turning still moves DOWN.
        BlockPos top = belt(3, 67, 64, Direction.Axis.X);
        assertEquals(Direction.NORTH, w.state(top).m_61143_(BeltBlock.HORIZONTAL_FACING));
        // The speed is positive but the facing is reversed, so the movement is still DOWN.
        assertEquals(.1f, w.belt(top).getDirectionAwareBeltMovementSpeed(), 1e-6);
        assertEquals(Direction.DOWN, w.belt(top).getMovementFacing());
        // An item fed in from above rides the face moving down on this build too.
        slime(top);
        BlockEntityBehaviour.get(w.level, top, DirectBeltInputBehaviour.TYPE)
                .handleInsertion(new TransportedItemStack(new ItemStack(IRON)), Direction.DOWN, false);
        w.belt(top).tick();
        TransportedItemStack fed = w.belt(top).getInventory().getTransportedItems().get(0);
        // The item's position grows on the first tick, so it moves along the chain.
        assertTrue(fed.beltPosition > fed.prevBeltPosition);
    }

    @Test
    void tickMovesItemsByRideFaceWithSpacing() {
        build(true);
        // SOUTH-inserted items move up by .1 a tick and NORTH or EAST items move down by .1, each
        // kept apart from the items on its own face.
        TransportedItemStack upBehind = add(IRON, Direction.SOUTH, 1f), downA = add(IRON, Direction.NORTH, 1.5f),
                upAhead = add(IRON, Direction.SOUTH, 1.95f), downB = add(IRON, Direction.EAST, 2.45f);
        w.level.tick();
        assertEquals(List.of(upBehind, downA, upAhead, downB), items());
        // upAhead starts only .95 ahead of upBehind, so upBehind stays put on the first tick.
        assertEquals(1f, upBehind.beltPosition, 1e-5);
        assertEquals(1.4f, downA.beltPosition, 1e-5);
        assertEquals(2.05f, upAhead.beltPosition, 1e-5);
        // Rides the facing (SOUTH) face behind downA: capped at one unit from it.
        assertEquals(2.4f, downB.beltPosition, 1e-5);
        w.level.tick();
        // On the second tick upBehind moves .05 and downB moves .1.
        assertEquals(1.05f, upBehind.beltPosition, 1e-5);
        assertEquals(2.3f, downB.beltPosition, 1e-5);
    }

    @Test
    void endsStopShortOfSolidBlockAndHandOverToInput() {
        build(true);
        // The stone above the top cell is what the rising item stops short of.
        w.level.setBlock(new BlockPos(0, 68, 0), Blocks.STONE.m_49966_());
        BlockPos flat = new BlockPos(0, 63, 0);
        // A flat belt at y 63 under the bottom cell takes items leaving the bottom.
        w.link(flat, new BlockPos(0, 63, 2), Direction.Axis.X, 48);
        TransportedItemStack up = add(IRON, Direction.SOUTH, 3.3f), down = add(GOLD, Direction.NORTH, .5f);
        BeltInventory inv = controller.getInventory();
        ticks(3);
        assertEquals(List.of(up), items());
        assertSame(down, inv.getLazyClientItem());
        assertTrue(down.stack.m_41619_());
        // The falling item goes down .5, .4, .3 and then stops at .25. Its stack has been emptied
        // into the flat belt, and it stays as the lazy client item, not yet locked.
        assertEquals(.25f, down.beltPosition, 1e-5);
        assertFalse(down.locked);
        List<TransportedItemStack> taken = w.belt(flat).getInventory().getTransportedItems();
        assertEquals(1, taken.size());
        assertTrue(taken.get(0).stack.m_150930_(GOLD));
        assertEquals(Direction.DOWN, taken.get(0).insertedFrom);
        w.level.tick();
        // One tick later it is locked, and five ticks after that it is cleared.
        assertTrue(down.locked);
        assertSame(down, inv.getLazyClientItem());
        ticks(5);
        assertNull(inv.getLazyClientItem());
        // The rising item stops at 3.55 below the stone, and it stays the only item.
        assertEquals(3.55f, up.beltPosition, 1e-5);
        assertEquals(List.of(up), items());
    }

    @Test
    void ejectsOffTopOverTheBeltAndOffBottomFalling() {
        build(true);
        add(IRON, Direction.SOUTH, 3.5f);
        add(GOLD, Direction.NORTH, .5f);
        // Ten controller ticks carry both items off the ends.
        for (int i = 0; i < 10; i++) controller.tick();
        assertTrue(items().isEmpty());
        List<Entity> out = w.level.getEntities();
        assertEquals(2, out.size());
        ItemEntity top = (ItemEntity) out.stream().filter(e -> ((ItemEntity) e).m_32055_().m_150930_(IRON)).findFirst().orElseThrow();
        ItemEntity bottom = (ItemEntity) out.stream().filter(e -> ((ItemEntity) e).m_32055_().m_150930_(GOLD)).findFirst().orElseThrow();
        // Top block centre, .1 away from the NORTH ride face, .56 up; speed .1 * 1.5 raised to .2.
        assertVec(new Vec3(.5, 68.06, .6), top.m_20182_());
        assertVec(new Vec3(0, .18, .2), top.m_20184_());
        // Bottom block centre, .7 out on the SOUTH ride face, .45 down.
        assertVec(new Vec3(.5, 64.05, 1.2), bottom.m_20182_());
        assertVec(new Vec3(0, -.2, .05), bottom.m_20184_());
        // The item thrown out at the bottom can't be picked up for 10 ticks.
        assertEquals(10, bottom.getPickupDelay());
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        assertEquals(expected.f_82479_, actual.f_82479_, 1e-6);
        assertEquals(expected.f_82480_, actual.f_82480_, 1e-6);
        assertEquals(expected.f_82481_, actual.f_82481_, 1e-6);
    }
}
