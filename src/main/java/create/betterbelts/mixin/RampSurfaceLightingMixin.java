/*
 * Relights each vertex the ramp surface renderer emits, using light taken from the world. Head and
 * return hooks on render push and pop the belt entity on a per-thread stack, so nested render
 * calls each see their own entity. The vertex hook reads the top entity, builds the vertex's world
 * position and swaps in the sampler's result, keeping the original light as the fallback.
 */
package create.betterbelts.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.client.RampLightSampler;
import create.betterbelts.client.RampSurfaceRenderer;

import java.util.ArrayDeque;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Replaces the surface renderer's per-vertex light with a sample taken at the vertex's
 * world position, nudged slightly along the face normal.
 */
@Mixin(value = RampSurfaceRenderer.class, remap = false)
public abstract class RampSurfaceLightingMixin {
    /** Tracks re-entrant renderer calls. */
    @Unique private static final ThreadLocal<ArrayDeque<BeltBlockEntity>> betterbelts$lightingContext =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "render(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V",
            at = @At("HEAD"))
    private static void betterbelts$beginLight(
            BeltBlockEntity be,
            PoseStack ms,
            MultiBufferSource buffers,
            int light,
            float pt,
            CallbackInfo ci
    ) {
        // Pushed before any vertex is emitted, so the vertex hook sees this entity for the whole
        // call.
        betterbelts$lightingContext.get().push(be);
    }

    @Inject(method = "render(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V",
            at = @At("RETURN"))
    private static void betterbelts$endLight(
            BeltBlockEntity be,
            PoseStack ms,
            MultiBufferSource buffers,
            int light,
            float pt,
            CallbackInfo ci
    ) {
        // The pop is guarded so an unmatched return cannot throw on an empty deque; once the deque
        // is empty, the ThreadLocal entry is removed.
        ArrayDeque<BeltBlockEntity> stack = betterbelts$lightingContext.get();
        if (!stack.isEmpty()) stack.pop();
        if (stack.isEmpty()) betterbelts$lightingContext.remove();
    }

    /**
     * Replace the light argument at the shared vertex emission point, keeping the original
     * value as the sampler's fallback.
     */
    @ModifyArgs(
            method = "vertex",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;setLight(I)Lcom/mojang/blaze3d/vertex/VertexConsumer;"
            ),
            require = 1
    )
    private static void betterbelts$localSurfaceLight(
            Args args,
            @Local(argsOnly = true, ordinal = 0) Vec3 position,
            @Local(argsOnly = true, ordinal = 1) Vec3 normal
    ) {
        ArrayDeque<BeltBlockEntity> stack = betterbelts$lightingContext.get();
        // An empty stack means vertex ran outside any render call, so the original light is kept.
        if (stack.isEmpty()) return;

        BeltBlockEntity be = stack.peek();
        Level level = be.getLevel();
        // A block entity with no level keeps the original light.
        if (level == null) return;

        // Example: a block at (10, 64, -3), local position (0.5, 0.8125, 0.5) and normal (0, 1, 0)
        // sample at (10.5, 64.84375, -2.5), since the push is 0.5/16 = 0.03125.
        Vec3 world = Vec3.atLowerCornerOf(be.getBlockPos()).add(position).add(normal.scale(0.5 / 16.0));
        int fallback = args.get(0);
        args.set(0, RampLightSampler.sample(level, world, fallback));
    }
}
