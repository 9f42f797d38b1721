/*
 * Replaces Create's belt rendering for ramp belts: they draw their own surface, and their items
 * follow the ramp's slope and line instead of the stock slope. renderSafe is intercepted at its
 * head. Each ramp segment draws its surface. The controller then either passes its items to
 * GeneralRampItemRenderer or runs the stock renderItems with side offsets zeroed. The renderItem
 * hooks rescale rise and tilt, place general-ramp items on the start-to-end line, and lift items
 * so their lowest vertex clears the surface. betterbelts$rampRootInverse is set by renderSafe
 * before renderItems and read while items draw, and betterbelts$itemLift caches one measurement
 * per renderItem call.
 */
package create.betterbelts.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import create.betterbelts.BetterBeltsDebug;
import create.betterbelts.client.GeneralRampItemRenderer;
import create.betterbelts.client.GeneralRampSurfaceRenderer;
import create.betterbelts.client.RampSurfaceRenderer;
import create.betterbelts.client.RampVisualSettings;
import create.betterbelts.geometry.GeneralRampProfile;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;
import create.betterbelts.geometry.RampRunTopology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltRenderer.class, remap = false)
public abstract class RampSurfaceRendererMixin {

    /**
     * Exposes BeltRenderer.renderItems so the ramp path can run the stock item loop after its own
     * setup, even though renderSafe itself is cancelled.
     */
    @Invoker(value = "renderItems", remap = false)
    public abstract void betterbelts$invokeRenderItems(BeltBlockEntity be, float pt, PoseStack ms, MultiBufferSource buffers, int light, int overlay);
    /**
     * Last report time per key built from the level and controller position, used to throttle
     * betterbelts$report; it is static and is emptied all at once when it grows past 256 entries.
     */
    @Unique
    private static final Map<String, Long> betterbelts$lastReports = new HashMap<>();
    /**
     * Inverse of the pose at the ramp root, set only while a controller with contact ramp data
     * runs renderItems and removed in renderSafe's finally block; betterbelts$seatRampItem draws
     * unchanged when it is absent.
     */
    @Unique
    private static final ThreadLocal<Matrix4f> betterbelts$rampRootInverse = new ThreadLocal<>();
    /**
     * Caches the lift for the item currently being drawn, so repeated model draws within one
     * renderItem call reuse the first measurement.
     */
    @Unique
    private static final ThreadLocal<Double> betterbelts$itemLift = new ThreadLocal<>();

    /**
     * Non-ramp belts return at once and the stock renderer runs; every ramp path ends in
     * ci.cancel, so Create's own belt drawing never runs for ramps.
     */
    @Inject(method = "renderSafe", at = @At("HEAD"), cancellable = true)
    private void betterbelts$drawRamp(BeltBlockEntity be, float pt, PoseStack ms, MultiBufferSource buffers,
                                      int light, int overlay, CallbackInfo ci) {
        if (!RampProperties.isRamp(be.m_58900_())) return;
        // Refreshed once per ramp draw, before itemYOffset and the diagnostics flag are read
        // below.
        RampVisualSettings.refresh();

        // The surface renderers run between a matching pair of pose-stack calls, and the finally
        // keeps them paired if rendering throws, so the item pass starts from the same pose.
        ms.m_85836_();
        try {
            if (RampProperties.isGeneral(be.m_58900_()))
                GeneralRampSurfaceRenderer.render(be, ms, buffers, light, pt);
            else
                RampSurfaceRenderer.render(be, ms, buffers, light, pt);
        } finally { ms.m_85849_(); }

        // Items are drawn only from the controller segment; other segments stop after their
        // surface.
        if (be.isController()) {
            betterbelts$report(be);
            ms.m_85836_();
            try {
                // When GeneralRampItemRenderer reports it drew the items, the stock loop is
                // skipped; the outer finally still clears the thread-locals and restores the pose
                // stack on this early return.
                if (RampProperties.isGeneral(be.m_58900_())
                        && GeneralRampItemRenderer.render(be, pt, ms, buffers, light, overlay)) {
                    ci.cancel();
                    return;
                }
                boolean straightRamp = betterbelts$contactRampData(be) != null;
                // Remember the ramp root so item rendering can measure poses relative to it.
                if (straightRamp) betterbelts$rampRootInverse.set(new Matrix4f(ms.m_85850_().m_252922_()).invert());
                // Shifts all items by the configured vertical offset before the per-item
                // translations inside renderItems.
                ms.m_85837_(0, RampVisualSettings.itemYOffset, 0);
                // Render every item centred on the belt, then restore the side offsets.
                BeltInventory inventory = be.getInventory();
                // Gathers the transported items plus the lazy client item if present; a null
                // inventory leaves the list empty, so nothing is zeroed or restored.
                List<TransportedItemStack> centred = new ArrayList<>();
                if (inventory != null) {
                    centred.addAll(inventory.getTransportedItems());
                    if (inventory.getLazyClientItem() != null) centred.add(inventory.getLazyClientItem());
                }
                // Two slots per item: saved[2i] holds sideOffset and saved[2i+1] prevSideOffset,
                // so item 1 uses saved[2] and saved[3].
                float[] saved = new float[centred.size() * 2];
                for (int i = 0; i < centred.size(); i++) {
                    TransportedItemStack t = centred.get(i);
                    saved[i * 2] = t.sideOffset;
                    saved[i * 2 + 1] = t.prevSideOffset;
                    t.prevSideOffset = 0;
                    t.sideOffset = 0;
                }
                try {
                    betterbelts$invokeRenderItems(be, pt, ms, buffers, light, overlay);
                } finally {
                    // Runs in finally so the saved offsets come back even if rendering throws,
                    // keeping the centring limited to this draw.
                    for (int i = 0; i < centred.size(); i++) {
                        TransportedItemStack t = centred.get(i);
                        t.sideOffset = saved[i * 2];
                        t.prevSideOffset = saved[i * 2 + 1];
                    }
                }
            } finally {
                // Cleared on every exit, including the early return, so a belt rendered later on
                // this thread never sees this ramp's root or lift.
                betterbelts$rampRootInverse.remove();
                betterbelts$itemLift.remove();
                ms.m_85849_();
            }
        }

        // Segments that are not controllers, and controllers after the stock item loop, both end
        // here with renderSafe cancelled.
        ci.cancel();
    }

    /**
     * Accepts only ramps whose run lies along one axis and changes height. General ramps accept
     * any such run. Other ramps need h between RampRunTopology.MIN_RUN and MAX_RUN and a rise of
     * exactly one. Example: start (0,0,0), end (3,1,0) gives h=3, dy=1, so d is returned when 3 is
     * within that range.
     */
    @Unique
    private static RampData betterbelts$contactRampData(BeltBlockEntity be) {
        if (!RampProperties.isRamp(be.m_58900_()) || !(be instanceof RampDataAccess access))
            return null;
        RampData d = access.betterbelts$getRampData();
        if (d == null)
            return null;
        int dx = d.end().m_123341_()-d.start().m_123341_(), dz = d.end().m_123343_()
                -d.start().m_123343_(), dy = d.end().m_123342_()-d.start().m_123342_();
        int h = Math.abs(dx)+Math.abs(dz);
        // Because && binds tighter than ||, this rejects a zero-length run, a flat run, or one
        // where both dx and dz are non-zero.
        if (h < 1 || dy == 0 || dx != 0 && dz != 0) return null;
        return RampProperties.isGeneral(be.m_58900_())
                || h >= RampRunTopology.MIN_RUN && h <= RampRunTopology.MAX_RUN && Math.abs(dy) == 1 ? d : null;
    }

    /**
     * For general ramps, rewrites the first translate in renderItem for items on the start or end
     * segment, placing them on the straight line between the ramp's end points. t =
     * (offset-0.5)/span; with span 4 and offset 1.5, t=0.25. If the controller sits at d.end, t is
     * mirrored to 0.75. Every other case passes the original arguments through.
     */
    @WrapOperation(method = "renderItem", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(DDD)V", remap = true, ordinal = 0),
            require = 1)
    private void betterbelts$positionGeneralItem(PoseStack ms, double x, double y, double z,
                                                 Operation<Void> original, @Local(argsOnly = true) BeltBlockEntity be,
                                                 @Local(index = 18) float offset,
                                                 @Local(argsOnly = true) Vec3 beltStartOffset) {
        if (RampProperties.isGeneral(be.m_58900_())) {
            RampData d = betterbelts$contactRampData(be);
            if (d != null) {
                boolean reversed = be.m_58899_().equals(d.end());
                if (reversed || be.m_58899_().equals(d.start())) {
                    double t = (offset-0.5) / RampConnectionLayout.span(d);
                    if (reversed) t = 1-t;
                    Vec3 a = Vec3.m_82512_(d.start()), b = Vec3.m_82512_(d.end()),
                            p = a.m_82549_(b.m_82546_(a).m_82490_(t));
                    // The interpolated point is made relative to this segment's position, minus
                    // beltStartOffset on x and z and a fixed .5 on y.
                    x = p.f_82479_ - be.m_58899_().m_123341_() - beltStartOffset.f_82479_;
                    y = p.f_82480_ - be.m_58899_().m_123342_() - .5;
                    z = p.f_82481_ - be.m_58899_().m_123343_() - beltStartOffset.f_82481_;
                }
            }
        }
        original.call(ms, x, y, z);
    }

    /**
     * Overrides renderItem's local 25 for general ramps with the same interpolation as
     * betterbelts$positionGeneralItem. Both methods must compute t identically, or this value and
     * the drawn position drift apart.
     */
    @ModifyVariable(method = "renderItem", at = @At("STORE"), index = 25, require = 1)
    private Vec3 betterbelts$generalCullPosition(Vec3 original, @Local(argsOnly = true) BeltBlockEntity be,
                                                 @Local(index = 18) float offset) {
        if (!RampProperties.isGeneral(be.m_58900_()))
            return original;
        RampData d = betterbelts$contactRampData(be);
        if (d == null)
            return original;
        boolean reversed = be.m_58899_().equals(d.end());
        if (!(reversed || be.m_58899_().equals(d.start())))
            return original;
        double t = (offset-0.5) / RampConnectionLayout.span(d);
        if (reversed) t = 1-t;
        // Use the same point along the ramp that the item is drawn at.
        Vec3 a = Vec3.m_82512_(d.start()), b = Vec3.m_82512_(d.end());
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }

    /**
     * For straight, non-general ramps of horizontal length 2 or 4, replaces the tilt stored in
     * local 24 with an eased angle. The full angle is atan(1/h), which is valid because
     * contactRampData requires a rise of 1 here: 26.57 degrees for h=2 and 14.04 degrees for h=4.
     * Other lengths, and segments that are neither start nor end, keep the original tilt.
     */
    @ModifyVariable(method = "renderItem", at = @At("STORE"), index = 24, require = 1)
    private float betterbelts$blendEndTilt(float original, @Local(argsOnly = true) BeltBlockEntity be,
                                           @Local(index = 18) float offset,
                                           @Local(index = 23) boolean negativeTilt) {
        if (RampProperties.isGeneral(be.m_58900_()))
            return original;
        RampData d = betterbelts$contactRampData(be);
        if (d == null)
            return original;
        double h = Math.hypot(d.end().m_123341_()-d.start().m_123341_(),
                d.end().m_123343_()-d.start().m_123343_());
        if (h != 2 && h != 4)
            return original;
        double along = offset-.5;
        // along is the distance from the start; when this segment is the end, it is mirrored to
        // the distance from the far side.
        if (be.m_58899_().equals(d.end())) along = h-along;
        else if (!be.m_58899_().equals(d.start()))
            return original;
        // Ease the tilt in and out with a smoothstep around each end of the ramp.
        double t = Math.max(0, Math.min(1, (Math.min(along,h-along)+.25)/.5)), angle =
                Math.toDegrees(Math.atan(1/h)) * t*t*(3-2*t);
        // The sign follows renderItem's negativeTilt local (index 23).
        return (float) (negativeTilt ? -angle : angle);
    }

    /**
     * Clearing at both head and return means one item's lift never carries over to the next, even
     * if an earlier call threw before returning.
     */
    @Inject(method = "renderItem", at = @At("HEAD"))
    private void betterbelts$beginItemContact(CallbackInfo ci) {
        betterbelts$itemLift.remove();
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void betterbelts$endItemContact(CallbackInfo ci) {
        betterbelts$itemLift.remove();
    }

    /**
     * Wraps the model draw. When a ramp root is recorded and contact data exists, the pose is
     * shifted so the lowest measured vertex sits 1/1024 above the surface. Models for which
     * m_7521_ is true draw unchanged.
     */
    @WrapOperation(method = "renderItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;render(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/resources/model/BakedModel;)V"
            , remap = true), require = 1)
    private void betterbelts$seatRampItem(ItemRenderer renderer, ItemStack stack, ItemDisplayContext context,
                                          boolean leftHand, PoseStack ms, MultiBufferSource buffers,
                                          int light, int overlay, BakedModel model, Operation<Void> original,
                                          @Local(argsOnly = true) BeltBlockEntity be) {
        // Lift the item so its lowest vertex rests just above the ramp surface.
        Matrix4f root = betterbelts$rampRootInverse.get();
        RampData d = betterbelts$contactRampData(be);
        if (root == null || d == null || model.m_7521_()) {
            original.call(renderer, stack, context, leftHand, ms, buffers, light, overlay, model);
            return;
        }
        // Maps the current pose into ramp-root space, the frame in which betterbelts$surfaceHeight
        // is evaluated.
        Matrix4f relative = new Matrix4f(root).mul(ms.m_85850_().m_252922_());
        Double lift = betterbelts$itemLift.get();
        // Measured only on the first draw inside this renderItem call; later draws reuse the
        // cached value.
        if (lift == null) {
            // Measure the model under its display transform, relative to the ramp root.
            PoseStack probe = new PoseStack();
            probe.m_85850_().m_252922_().set(relative);
            // The probe applies the model's display transform and the -.5 recentring so the
            // measured vertices line up with the drawn ones.
            model.m_7442_().m_269404_(context).m_111763_(leftHand, probe);
            probe.m_85837_(-.5, -.5, -.5);
            double minimum = betterbelts$minimumContact(model, probe.m_85850_().m_252922_(), d, be);
            // For example, a lowest vertex 0.05 below the surface gives a lift of about 0.051, and
            // one 0.2 above gives about -0.199, which lowers the item. When no finite vertex is
            // found, the lift is 0 and the item draws unchanged.
            lift = Double.isFinite(minimum) ? 1/1024d - minimum : 0d;
            betterbelts$itemLift.set(lift);
        }
        if (lift == 0) {
            original.call(renderer, stack, context, leftHand, ms, buffers, light, overlay, model);
            return;
        }
        // Converts the upward lift in root space into a direction in the current pose, so the
        // translation moves the item straight up relative to the ramp. A pose that cannot be
        // inverted yields non-finite components, and the item is then drawn without lift.
        Vector3f v = new Matrix4f(relative).invert().transformDirection(new Vector3f(0, lift.floatValue(), 0));
        if (!Float.isFinite(v.x) || !Float.isFinite(v.y) || !Float.isFinite(v.z)) {
            original.call(renderer, stack, context, leftHand, ms, buffers, light, overlay, model);
            return;
        }
        ms.m_85836_();
        try {
            ms.m_252880_(v.x,v.y,v.z);
            original.call(renderer, stack, context, leftHand, ms, buffers, light, overlay, model);
        } finally {
            ms.m_85849_();
        }
    }

    /**
     * Queries quads for a null direction and then each Direction, calling m_188584_(42) before
     * each query so every face starts from the same random state. Each of a quad's four vertices
     * is read from the first three ints of its stride as float x, y, z, transformed, and compared
     * with the surface height below it. Quads whose data length is not a multiple of 4, or whose
     * stride is under 3, are skipped. Returns positive infinity when no vertex counts.
     */
    @Unique
    private static double betterbelts$minimumContact(BakedModel model, Matrix4f matrix, RampData d, BeltBlockEntity be) {
        double minimum = Double.POSITIVE_INFINITY;
        RandomSource random = RandomSource.m_216335_(42);
        for (int face = -1; face < Direction.values().length; face++) {
            random.m_188584_(42);
            Direction direction = face < 0 ? null : Direction.values()[face];
            for (BakedQuad quad : model.m_213637_(null, direction, random)) {
                int[] vertices = quad.m_111303_();
                if (vertices.length%4 != 0) continue;
                int stride = vertices.length/4;
                if (stride < 3) continue;
                for (int vertex = 0; vertex < 4; vertex++) {
                    int i = vertex*stride;
                    Vector3f p = new Vector3f(Float.intBitsToFloat(vertices[i]),
                            Float.intBitsToFloat(vertices[i+1]), Float.intBitsToFloat(vertices[i+2]));
                    matrix.transformPosition(p);
                    if (!Float.isFinite(p.x) || !Float.isFinite(p.y) || !Float.isFinite(p.z)) continue;
                    minimum = Math.min(minimum, p.y - betterbelts$surfaceHeight(d,be,p.x,p.z));
                }
            }
        }
        return minimum;
    }

    /**
     * Gives the surface height at (x,z) in the block-relative frame; along is the projection onto
     * the horizontal run, measured from the start point. General ramps defer to
     * GeneralRampProfile.
     */
    @Unique
    private static double betterbelts$surfaceHeight(RampData d, BeltBlockEntity be, double x, double z) {
        double dx = d.end().m_123341_()-d.start().m_123341_(),
                dz = d.end().m_123343_()-d.start().m_123343_(),
                rise = d.end().m_123342_()-d.start().m_123342_(),
                h = Math.hypot(dx,dz),
                ax = d.start().m_123341_()+.5-be.m_58899_().m_123341_(),
                az = d.start().m_123343_()+.5-be.m_58899_().m_123343_(),
                ay = d.start().m_123342_()+.5-be.m_58899_().m_123342_(),
                along = (x-ax)*dx/h + (z-az)*dz/h;
        if (RampProperties.isGeneral(be.m_58900_()))
            return ay + GeneralRampProfile.get(RampConnectionLayout.horizontal(d),
                    RampConnectionLayout.rise(d)).surfaceHeight(along);
        // For straight ramps, weight falls linearly from 1 at either end to 0 at 0.625 away. For h
        // of 2 or 3, boost is the weight times (secant of the slope − 1). Example: h=2, rise=1,
        // along=0 gives weight 1 and boost ≈ 0.118, so the height is ay + .3125·1.118 + 1/128 ≈ ay
        // + 0.357. At along=1 the height is ay + 0.8125.
        double weight = Math.max(0,1-Math.min(Math.abs(along),Math.abs(along-h))/.625),
                boost = h >= 2 && h <= 3 ? weight*(Math.sqrt(1+rise/h*(rise/h))-1) : 0;
        return ay + Math.max(0,Math.min(h,along))*rise/h + .3125*(1+boost) + weight/128;
    }

    /**
     * Logs a summary of the controller's items only when BetterBeltsDebug.LOG and diagnostics are
     * both on. Each key reports at most once per 60 units of m_46467_; a value lower than the last
     * one skips the throttle. The summary covers the stack count, the sum of m_41613_, and a
     * sample of the first six stacks.
     */
    @Unique
    private static void betterbelts$report(BeltBlockEntity be) {
        if (!BetterBeltsDebug.LOG || !RampVisualSettings.diagnostics
                || be.m_58904_() == null) return;
        String key = be.m_58904_().m_46472_().m_135782_() + ":" + be.m_58899_();
        long now = be.m_58904_().m_46467_();
        Long last = betterbelts$lastReports.get(key);
        if (last != null && now >= last && now - last < 60L) return;
        if (betterbelts$lastReports.size() > 256) betterbelts$lastReports.clear();
        betterbelts$lastReports.put(key, now);

        BeltInventory inventory = be.getInventory();
        if (inventory == null) return;
        int stacks = 0, items = 0; StringBuilder sample = new StringBuilder();
        for (TransportedItemStack t : inventory.getTransportedItems()) {
            stacks++; items += t.stack.m_41613_();
            if (stacks <= 6) sample.append(" [").append(t.stack).append(" pos=")
                    .append(t.beltPosition).append(" prev=").append(t.prevBeltPosition).append(']');
        }
        LogUtils.getLogger().info("[RampBatch] controller={} length={} speed={} stacks={} items={} height={} "
                        + "sample={} lazy={}", be.m_58899_(), be.beltLength, be.getSpeed(), stacks,
                items, RampVisualSettings.itemYOffset, sample.toString(),
                inventory.getLazyClientItem() != null);
    }

    // Rise per horizontal block of the ramp; 1 for anything that is not a ramp.
    @Unique
    private static double betterbelts$itemSlopeRatio(BeltBlockEntity be) {
        if (!RampProperties.isRamp(be.m_58900_()) || !(be instanceof RampDataAccess access))
            return 1;
        RampData d = access.betterbelts$getRampData();
        if (d == null) return 1;
        double h = RampConnectionLayout.horizontal(d);
        // A horizontal length below 1e-9 falls back to 1 to avoid dividing by zero; a rise of 1
        // over 3 gives 0.333.
        return h < 1e-9 ? 1 : Math.abs(RampConnectionLayout.rise(d)) / h;
    }

    // Scale the vertical part of the item offset to the ramp's slope.
    @ModifyExpressionValue(method = "renderItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;add(DDD)Lnet/minecraft/world/phys/Vec3;",
                remap = true, ordinal = 0), require = 1)
    private Vec3 betterbelts$correctItemRise(Vec3 original, @Local(argsOnly = true) BeltBlockEntity be) {
        double ratio = betterbelts$itemSlopeRatio(be);
        // A ratio of exactly 1 leaves the vector as is; otherwise only y is scaled, so y 0.8 with
        // ratio 0.5 becomes 0.4.
        if (ratio == 1) return original;
        return new Vec3(original.f_82479_, original.f_82480_ * ratio, original.f_82481_);
    }

    /**
     * Replaces renderItem's ±45-degree constants with the ramp's slope angle while keeping the
     * sign, so ratio 0.5 gives ±26.57; non-ramps keep ±45.
     */
    @ModifyConstant(method = "renderItem",
                    constant = {
                            @Constant(floatValue = 45f),
                            @Constant(floatValue = -45f)
                    }, require = 2)
    private float betterbelts$correctItemTilt(float original, BeltBlockEntity be, float pt,
                                              PoseStack ms, MultiBufferSource buffer, int light, int overlay,
                                              Direction facing,
                                              Vec3i directionVec,
                                              BeltSlope slope,
                                              int verticality, boolean alongX, boolean contraption,
                                              TransportedItemStack transported,
                                              Vec3 beltStartOffset) {
        if (!RampProperties.isRamp(be.m_58900_())) return original;
        return (float) Math.copySign(Math.toDegrees(Math.atan(betterbelts$itemSlopeRatio(be))), original);
    }

    /**
     * Uses the model lookup in renderItem only as a hook point: for ramps, the pose rises by .125
     * plus RampVisualSettings.modelOffset. Together with betterbelts$removeSlopeHeightStep, this
     * replaces the .125 constant with a fixed step plus a per-model offset.
     */
    @ModifyExpressionValue(method = "renderItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;getModel(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)Lnet/minecraft/client/resources/model/BakedModel;"
            , remap = true), require = 1)
    private BakedModel betterbelts$adjustModelHeight(BakedModel model, @Local(argsOnly = true) BeltBlockEntity be,
                                                     @Local(argsOnly = true) PoseStack ms,
                                                     @Local(argsOnly = true) TransportedItemStack t) {
        if (RampProperties.isRamp(be.m_58900_())) ms.m_85837_(0, .125 + RampVisualSettings.modelOffset(t.stack, model), 0);
        return model;
    }

    /**
     * Sets every .125f constant in renderItem to 0 for ramps; at least one must be matched.
     */
    @ModifyConstant(method = "renderItem", constant = @Constant(floatValue = .125f), require = 1)
    private float betterbelts$removeSlopeHeightStep(float original, BeltBlockEntity be, float pt,
                                                    PoseStack ms, MultiBufferSource buffer,
                                                    int light, int overlay,
                                                    Direction facing,
                                                    Vec3i directionVec,
                                                    BeltSlope slope,
                                                    int verticality, boolean alongX,
                                                    boolean contraption,
                                                    TransportedItemStack transported,
                                                    Vec3 beltStartOffset) {
        return RampProperties.isRamp(be.m_58900_()) ? 0 : original;
    }
}
