// Stand-in for Ponder (not the real class): a scene builder that records every instruction in order.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    public record Instruction(String name, List<Object> args) {}

    /** Every instruction given, in order (a prompt's settings follow the prompt). */
    public final List<Instruction> instructions;
    /** The scene's blocks, as far as set; modifyBlocks changes the selected ones. */
    public final Map<BlockPos, BlockState> blocks;

    public SceneBuilder() {
        this.instructions = new ArrayList<>();
        this.blocks = new LinkedHashMap<>();
    }

    /** A builder over the same scene. */
    protected SceneBuilder(SceneBuilder scene) {
        this.instructions = scene.instructions;
        this.blocks = scene.blocks;
    }

    protected void add(String name, Object... args) {
        instructions.add(new Instruction(name, Arrays.asList(args)));
    }

    public void title(String id, String title) {
        add("title", id, title);
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        add("configureBasePlate", xOffset, zOffset, size);
    }

    public void showBasePlate() {
        add("showBasePlate");
    }

    public void idle(int ticks) {
        add("idle", ticks);
    }

    public World world() {
        return new World();
    }

    public Overlay overlay() {
        return new Overlay();
    }

    public class World {
        public void showSection(Selection selection, Direction fadeInDirection) {
            add("showSection", selection, fadeInDirection);
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            ElementLink<WorldSectionElement> link = new ElementLink<>();
            add("showIndependentSection", selection, fadeInDirection, link);
            return link;
        }

        public void hideSection(Selection selection, Direction fadeOutDirection) {
            add("hideSection", selection, fadeOutDirection);
        }

        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
            add("hideIndependentSection", link, fadeOutDirection);
        }

        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> change, boolean spawnParticles) {
            add("modifyBlocks", selection, change, spawnParticles);
            // Applies the change to the recorded blocks at once, while Ponder runs it as a timed
            // instruction when the scene plays.
            blocks.replaceAll((pos, state) -> selection.test(pos) ? change.apply(state) : state);
        }
    }

    public class Overlay {
        public Prompt showText(int duration) {
            add("showText", duration);
            return new Prompt();
        }

        public Prompt showControls(Vec3 at, Pointing pointing, int duration) {
            add("showControls", at, pointing, duration);
            return new Prompt();
        }
    }

    /** The settings of a text or controls prompt. */
    public class Prompt {
        private Prompt set(String name, Object... args) {
            add(name, args);
            return this;
        }

        public Prompt text(String text) {
            return set("text", text);
        }

        public Prompt attachKeyFrame() {
            return set("attachKeyFrame");
        }

        public Prompt placeNearTarget() {
            return set("placeNearTarget");
        }

        public Prompt pointAt(Vec3 at) {
            return set("pointAt", at);
        }

        public Prompt colored(PonderPalette color) {
            return set("colored", color);
        }

        public Prompt rightClick() {
            return set("rightClick");
        }

        public Prompt withItem(ItemStack stack) {
            return set("withItem", stack);
        }
    }
}
