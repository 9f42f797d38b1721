// Stand-in for Create (not the real class): Create's scene builder, adding belt and kinetic instructions, recorded like the rest.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder scene) {
        super(scene);
    }

    @Override
    public World world() {
        return new World();
    }

    public Effects effects() {
        return new Effects();
    }

    public class World extends SceneBuilder.World {
        /**
         * This stub returns nothing, while Create's version returns a link to the belt item
         * element it creates.
         */
        public void createItemOnBelt(BlockPos beltPos, Direction insertionSide, ItemStack stack) {
            add("createItemOnBelt", beltPos, insertionSide, stack);
        }

        public void removeItemsFromBelt(BlockPos beltPos) {
            add("removeItemsFromBelt", beltPos);
        }

        public void setKineticSpeed(Selection selection, float speed) {
            add("setKineticSpeed", selection, speed);
        }
    }

    public class Effects {
        public void rotationDirectionIndicator(BlockPos pos) {
            add("rotationDirectionIndicator", pos);
        }
    }
}
