/*
 * Lets the belt mixin call Block's protected registerDefaultState to give the belt a default state
 * carrying the ramp properties.
 */
package create.betterbelts.mixin;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Block.class)
public interface BlockStateDefaultsAccess {

    @Invoker("registerDefaultState")
    void betterbelts$registerDefaultState(BlockState state);
}
