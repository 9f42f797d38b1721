/*
 * Exposes BlockBehaviour's final dynamicShape field for writing; the belt constructor mixin uses
 * it to switch the flag on.
 */
package create.betterbelts.mixin;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BlockBehaviour.class)
public interface BlockBehaviourDynamicShapeAccess {

    @Mutable
    @Accessor("dynamicShape")
    void betterbelts$setDynamicShape(boolean value);
}
