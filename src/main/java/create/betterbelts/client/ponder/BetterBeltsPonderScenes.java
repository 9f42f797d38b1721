/*
 * Builds two ponder storyboards as timed sequences of show, overlay and idle calls on a
 * CreateSceneBuilder. customAngles shows a ramp from (1,1,4) up to (5,2,4) handing items to a belt
 * beyond its end, then a steeper span. stickyVertical coats a vertical belt with slime, feeds
 * items from the front, changes the belt speed and then feeds from the rear. Timing comes only
 * from idle() calls, so each text's display time is followed by a slightly longer idle before the
 * next step.
 */
package create.betterbelts.client.ponder;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import create.betterbelts.BetterBeltsProperties;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Ponder scenes documenting Better Belts' behaviour changes.
 */
public final class BetterBeltsPonderScenes {

    private BetterBeltsPonderScenes() {}

    public static void customAngles(SceneBuilder builder,
                                    SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("belt_custom_angles", "Custom Belt Angles");
        // A 9-wide plate from the origin, covering x 0 to 8 for the ramp and the destination belt.
        scene.configureBasePlate(0, 0, 9);
        scene.showBasePlate();
        scene.idle(10);

        ItemStack beltItem = AllItems.BELT_CONNECTOR.asStack();
        BlockPos drive = util.grid().at(1, 1, 4);
        BlockPos drivenEnd = util.grid().at(5, 2, 4);
        Selection driveSection = util.select().position(1, 1, 5);
        // The ramp rises one block over four, from y 1 at x 1 to y 2 at x 5. The destination belt
        // continues at y 2 from x 6 to 8.
        Selection rampSection = util.select().fromTo(1, 1, 4, 5, 2, 4);
        Selection destinationSection = util.select().fromTo(6, 2, 4, 8, 2, 4);

        scene.world().showSection(driveSection, Direction.DOWN);
        scene.idle(10);
        // Two right-click prompts with the belt connector, first on the drive position, then on
        // the raised end at (5,2,4).
        scene.overlay()
                .showControls(util.vector().topOf(drive), Pointing.DOWN, 30)
                .rightClick()
                .withItem(beltItem);
        scene.idle(20);
        scene.overlay()
                .showControls(util.vector().topOf(drivenEnd), Pointing.DOWN, 30)
                .rightClick()
                .withItem(beltItem);
        scene.idle(20);

        // Shown as independent sections so the returned links can hide them later, while the drive
        // section is hidden through its selection.
        ElementLink<WorldSectionElement> rampLink =
                scene.world().showIndependentSection(rampSection, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(90)
                .text("With Create: Better Belts, belts are no longer limited to flat, 45 degree and vertical connections")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(3, 1, 4));
        // Each 90-tick text is followed by a 100-tick idle, so it fades before the next step
        // starts.
        scene.idle(100);

        scene.overlay().showText(90)
                .text("Both shafts only need the same axis and must lie in one line - any height difference works, up to the normal belt length")
                .placeNearTarget()
                .pointAt(util.vector().topOf(drivenEnd));
        scene.idle(100);

        ElementLink<WorldSectionElement> destinationLink =
                scene.world().showIndependentSection(destinationSection, Direction.DOWN);
        scene.idle(15);

        // Three items go onto the belt at the drive position. The first wait is 10 ticks and the
        // later ones 25, so the loop spends 60 ticks in total.
        for (int i = 0; i < 3; i++) {
            scene.world().createItemOnBelt(drive, Direction.DOWN, new ItemStack(Items.f_151052_));
            scene.idle(i == 0 ? 10 : 25);
        }
        scene.overlay()
                .showText(90)
                .text("Items climb the slope and are handed over to a belt connected at its end")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(6, 2, 4));
        scene.idle(110);

        scene.world().hideIndependentSection(rampLink, Direction.UP);
        scene.world().hideIndependentSection(destinationLink, Direction.UP);
        scene.world().hideSection(driveSection, Direction.UP);
        scene.idle(20);
        // Items left on the ramp and on the destination belt are cleared before the steep example
        // appears.
        scene.world().removeItemsFromBelt(drive);
        scene.world().removeItemsFromBelt(util.grid().at(6, 2, 4));

        Selection steepStart = util.select().position(2, 1, 1);
        // The steep span climbs four blocks, from y 1 to y 5, across x 2 to 4.
        Selection steepSpan = util.select().fromTo(2, 1, 2, 4, 5, 2);
        scene.world().showSection(steepStart, Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(steepSpan, Direction.DOWN);
        scene.idle(20);
        scene.overlay()
                .showText(80)
                .text("Steep connections work as well")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().topOf(3, 3, 2));
        scene.idle(90);
    }

    public static void stickyVertical(SceneBuilder builder,
                                      SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("belt_sticky_vertical", "Vertical Transport with Slime Belts");
        // A 5 by 5 plate.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The vertical belt occupies y 1 to 4 at x 2, z 2. The feeders sit in front at z 3 to 4
        // and behind at z 0 to 1, and the output sits at y 5.
        Selection verticalSection = util.select().fromTo(2, 1, 2, 2, 4, 2);
        Selection frontFeedSection = util.select().fromTo(2, 1, 3, 3, 1, 4);
        Selection rearFeedSection = util.select().fromTo(2, 1, 0, 3, 1, 1);
        Selection topOutputSection = util.select().fromTo(2, 5, 1, 2, 5, 2);

        scene.world().showSection(util.select().position(1, 1, 2), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(verticalSection, Direction.DOWN);
        scene.idle(20);
        // Red marks the limitation that the slime coating later removes.
        scene.overlay().showText(70)
                .text("Vertical belts normally cannot carry items")
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 2), Direction.SOUTH));
        scene.idle(80);

        // Only a prompt with the slime item; the coating itself happens in modifyBlocks below.
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.SOUTH),
                        Pointing.RIGHT, 40)
                .rightClick()
                .withItem(new ItemStack(Items.f_42518_));
        scene.idle(10);
        // States that pass m_61138_ for SLIMED get the value 1 through m_61124_. Any other block
        // in the selection is returned unchanged.
        scene.world().modifyBlocks(verticalSection, state -> {
            if (state.m_61138_(BetterBeltsProperties.SLIMED))
                state = state.m_61124_(BetterBeltsProperties.SLIMED, 1);
            return state;
        }, false);
        scene.idle(10);
        scene.overlay()
                .showText(90)
                .text("Right-Click a belt with a Slime Ball to coat the whole belt - now both of its sides are sticky")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.SOUTH));
        scene.idle(100);

        scene.world().showSection(frontFeedSection, Direction.NORTH);
        scene.idle(5);
        scene.world().showSection(topOutputSection, Direction.DOWN);
        scene.idle(15);
        for (int i = 0; i < 3; i++) {
            // Items are placed on the front feeder at (2,1,4), three of them 25 ticks apart after
            // the first.
            scene.world().createItemOnBelt(util.grid().at(2, 1, 4), Direction.DOWN, new ItemStack(Items.f_42416_));
            scene.idle(i == 0 ? 10 : 25);
        }
        scene.overlay().showText(90)
                .text("Items stick to the side they arrive on. This side moves up, so the items are lifted")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.SOUTH));
        scene.idle(100);
        scene.overlay().showText(80)
                .text("At the top they are handed over to a belt above, or hop off over the top pulley")
                .placeNearTarget()
                .pointAt(util.vector().topOf(2, 5, 2));
        scene.idle(100);

        // The front feeder is hidden before the speed change, so only the rear feed is visible
        // afterwards.
        scene.world().hideSection(frontFeedSection, Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(90)
                .text("Like a real belt loop, the other side moves down. Reverse the rotation to make that side go up instead")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 2), Direction.NORTH));
        scene.idle(30);
        // The belt and the block at (1,1,2) get the same speed of 32 so they keep turning
        // together. The indicator then marks that block.
        scene.world().setKineticSpeed(verticalSection, 32);
        scene.world().setKineticSpeed(util.select().position(1, 1, 2), 32);
        scene.effects().rotationDirectionIndicator(util.grid().at(1, 1, 2));
        scene.idle(70);

        scene.world().showSection(rearFeedSection, Direction.SOUTH);
        scene.idle(15);
        for (int i = 0; i < 3; i++) {
            // The same three-item loop now feeds from the rear feeder at z 0.
            scene.world().createItemOnBelt(util.grid().at(2, 1, 0), Direction.DOWN, new ItemStack(Items.f_42417_));
            scene.idle(i == 0 ? 10 : 25);
        }
        scene.overlay().showText(80)
                .text("Now items fed from this side are carried up")
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.NORTH));
        scene.idle(100);
    }
}
