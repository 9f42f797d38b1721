package create.betterbelts.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.BetterBelts;
import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.client.RampSurfaceRenderer;

import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Draws the surface of a slimed belt a second time as an overlay pass, using the slime
 * sprite and lifting every vertex slightly along its face normal.
 */
@Mixin(value = RampSurfaceRenderer.class, remap = false)
public abstract class RampSlimeSurfaceMixin {

    /** {@code true} while the call currently executing is the slime overlay pass. */
    @Unique private static final ThreadLocal<Boolean> betterbelts$overlay =
            ThreadLocal.withInitial(() -> false);

    /** Per-vertex lift along the face normal: 1/512 block. */
    @Unique private static final double betterbelts$COATING_OFFSET = 0.5 / 256.0;

    /** Slime's sprite shift entry. */
    @Unique
    private static final SpriteShiftEntry betterbelts$slime = SpriteShifter.get(
            ResourceLocation.fromNamespaceAndPath(BetterBelts.MOD_ID, "block/slime_surface"),
            ResourceLocation.fromNamespaceAndPath(BetterBelts.MOD_ID, "block/slime_surface_scroll")
    );

    /** Swap the sprite for slime during the overlay pass; otherwise pass the original
     *  sprite through untouched. */
    @ModifyExpressionValue(
            method = "render(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/belt/BeltRenderer;getSpriteShiftEntry(Lnet/minecraft/world/item/DyeColor;ZZ)Lnet/createmod/catnip/render/SpriteShiftEntry;"
            ),
            require = 1
    )
    private static SpriteShiftEntry betterbelts$selectOverlay(SpriteShiftEntry original) {
        // Any other caller of the hook gets the original sprite unchanged; only the overlay pass
        // sees slime.
        return betterbelts$overlay.get() ? betterbelts$slime : original;
    }

    /** Draw the pulley only once; the overlay pass skips it. */
    @ModifyExpressionValue(
            method = "render(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V",
            at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;hasPulley()Z"),
            require = 1
    )
    private static boolean betterbelts$noDuplicatePulley(boolean original) {
        return original && !betterbelts$overlay.get();
    }

    /**
     * Add the overlay's outward normal offset to every emitted vertex. The normal is the
     * helper's own normal argument, not recomputed from pitch or yaw.
     */
    @ModifyArgs(
            method = "vertex",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;addVertex(Lorg/joml/Matrix4f;FFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;"
            ),
            require = 1
    )
    private static void betterbelts$offsetAlongFaceNormal(
            Args args,
            @Local(argsOnly = true, ordinal = 1) Vec3 normal
    ) {
        // Normal-pass vertices stay in place; only the overlay layer is lifted.
        if (!betterbelts$overlay.get()) return;

        // Argument 0 is the Matrix4f; arguments 1 to 3 are x, y, z before that matrix is applied.
        float x = args.get(1);
        float y = args.get(2);
        float z = args.get(3);
        // With a unit normal of (0, 1, 0), y rises by 1/512 ≈ 0.00195 and x and z stay the same.
        args.set(1, x + (float) (normal.x * betterbelts$COATING_OFFSET));
        args.set(2, y + (float) (normal.y * betterbelts$COATING_OFFSET));
        args.set(3, z + (float) (normal.z * betterbelts$COATING_OFFSET));
    }

    /**
     * Replay the belt surface once for a slimed belt, after the normal pass has finished.
     * The {@code overlay} flag keeps the nested call from starting another overlay pass.
     */
    @Inject(
            method = "render(Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V",
            at = @At("RETURN")
    )
    private static void betterbelts$drawSlimeLayer(
            BeltBlockEntity be,
            PoseStack ms,
            MultiBufferSource buffers,
            int light,
            float pt,
            CallbackInfo ci
    ) {
        // The nested render below reaches this hook with the flag still set, so it returns here
        // instead of starting yet another pass.
        if (betterbelts$overlay.get()) return;
        if (!BetterBeltsProperties.isSlimed(be.getBlockState())) return;

        // Set before the nested render so the sprite, pulley and vertex hooks all treat that call
        // as the overlay pass.
        betterbelts$overlay.set(true);
        // The pose is pushed and popped around the replay so pose changes made by the nested
        // render do not carry into later draws.
        ms.pushPose();
        try {
            RampSurfaceRenderer.render(be, ms, buffers, light, pt);
        } finally {
            ms.popPose();
            // Runs even if the nested render throws. Removing the value brings the flag back to
            // its initial false, so the next belt starts with a normal pass.
            betterbelts$overlay.remove();
        }
    }
}
