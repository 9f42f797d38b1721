/*
 * Mixin accessor that gives other code read access to the renderer's static MESH array.
 */
package create.betterbelts.mixin;

import create.betterbelts.client.RampSurfaceRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the surface renderer's static {@code MESH} array.
 */
@Mixin(value = RampSurfaceRenderer.class, remap = false)
public interface RampSurfaceMeshAccess {

    @Accessor("MESH")
    static float[][][] betterbelts$getMesh() {
        // Runs only if Mixin has not replaced this body with the generated getter.
        throw new AssertionError("Mixin accessor not transformed");
    }
}
