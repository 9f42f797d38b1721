/*
 * Draws each item on a general-shape ramp so that it sits on the ramp profile's surface rather
 * than on a flat belt. render first checks that the block entity is a controller with ramp data
 * and that it sits at the ramp's start or end. It then builds the profile and a horizontal step
 * per profile unit from the start-to-end chord, and passes every transported item, plus the lazy
 * client item, to renderOne. renderOne turns the item's belt position into a profile distance with
 * pathDistance and gets along-offset, height and tilt from pose. It converts these into a world
 * point lifted along the surface normal, then draws one or more copies inside a pushed pose.
 */
package create.betterbelts.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.render.ShadowRenderHelper;

import create.betterbelts.geometry.GeneralRampProfile;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;

import java.util.Random;

import net.createmod.catnip.levelWrappers.WrappedLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders the items carried on a general-shape ramp. Position, tilt and
 * normal of each item come from the ramp profile ({@link #pose}) so items
 * follow the rendered surface.
 */
public final class GeneralRampItemRenderer {

    private GeneralRampItemRenderer() {}

    /**
     * Distance in blocks from the contact point out to the item's centre, measured along the
     * normal.
     */
    private static final double CENTRE_LIFT = 0.125;
    /**
     * A vertical gap of 1/256 block, added to the surface height so the item rests just above the
     * surface.
     */
    private static final double CONTACT = 1.0 / 256.0;
    /**
     * Half the item's footprint along the profile. pose samples the surface from distance - 0.25
     * to distance + 0.25, and light is read this far out along the normal from the item's centre.
     */
    private static final double HALF_ITEM = 0.25;

    /**
     * Returns false when the ramp path does not apply: not a controller, an empty belt, no level,
     * no ramp data, or a controller at neither endpoint. It returns true once it has taken over,
     * even when there is no inventory to draw.
     */
    public static boolean render(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        if (!be.isController() || be.beltLength == 0 || be.m_58904_() == null) {
            return false;
        }
        if (!(be instanceof RampDataAccess ramp)) {
            return false;
        }
        RampData data = ramp.betterbelts$getRampData();
        if (data == null) {
            return false;
        }
        // reversed is true when the controller is at the ramp's end; belt positions then count
        // from that end, and pathDistance mirrors them.
        boolean reversed = be.m_58899_().equals(data.end());
        if (!(reversed || be.m_58899_().equals(data.start()))) {
            return false;
        }

        int horizontal = RampConnectionLayout.horizontal(data);
        int rise = RampConnectionLayout.rise(data);
        int span = RampConnectionLayout.span(data);
        GeneralRampProfile profile = GeneralRampProfile.get(horizontal, rise);
        Vec3 origin = Vec3.m_82512_(data.start());
        Vec3 chord = Vec3.m_82512_(data.end()).m_82546_(origin);
        // The chord's x and z are divided by the horizontal count, and y is dropped because height
        // comes from the profile. For example, a chord of (3, 2, 0) with a horizontal count of 3
        // gives a forward step of (1, 0, 0).
        Vec3 forward = new Vec3(chord.f_82479_ / horizontal, 0.0, chord.f_82481_ / horizontal);

        BeltInventory inventory = be.getInventory();
        if (inventory == null) {
            return true;
        }
        Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        for (TransportedItemStack item : inventory.getTransportedItems()) {
            renderOne(be, partialTicks, ms, buffer, light, overlay, item, profile, span, reversed, origin, forward, facing);
        }
        if (inventory.getLazyClientItem() != null) {
            renderOne(be, partialTicks, ms, buffer, light, overlay, inventory.getLazyClientItem(), profile, span, reversed, origin, forward, facing);
        }
        return true;
    }

    /**
     * Maps a belt position to a distance along the profile, measured from
     * the end instead when the controller sits at the ramp's end.
     */
    public static double pathDistance(GeneralRampProfile profile, int span, boolean reversed, double beltPosition) {
        // Belt positions 0 to span + 1 map linearly onto -0.5 to length + 0.5. With length 4 and
        // span 4, position 0 gives -0.5 and 2.5 gives 2.0; reversed, position 0 gives 4 - (-0.5) =
        // 4.5.
        double along = -0.5 + beltPosition * (profile.length + 1) / (span + 1);
        return reversed ? profile.length - along : along;
    }

    /** Along-offset, height and tilt angle of an item resting at a distance along the profile. */
    private static double[] pose(GeneralRampProfile profile, double distance) {
        // The tilt is the slope of the chord between surface points half an item before and after
        // the distance, not the tangent at a single point.
        GeneralRampProfile.Point low = profile.surfacePoint(distance - HALF_ITEM);
        GeneralRampProfile.Point high = profile.surfacePoint(distance + HALF_ITEM);
        double angle = Math.atan2(high.up() - low.up(), high.along() - low.along());
        double nx = -Math.sin(angle);
        double ny = Math.cos(angle);
        // Before lifting, the centre is the midpoint of that chord, which can lie below a convex
        // surface.
        double along = (low.along() + high.along()) * 0.5;
        double up = (low.up() + high.up()) * 0.5;
        // Lift the item along the normal so it clears every surface point beneath it.
        double lift = 0.0;
        // Nine samples across the item's footprint; lift starts at 0, so the item is never pushed
        // into the surface, only away from it.
        for (int i = -4; i <= 4; i++) {
            GeneralRampProfile.Point sample = profile.surfacePoint(distance + HALF_ITEM * i / 4.0);
            // This is the signed distance of the sample from the chord midpoint along (nx, ny),
            // which is the chord direction turned 90 degrees.
            lift = Math.max(lift, (sample.along() - along) * nx + (sample.up() - up) * ny);
        }
        // Returns {along, up, angle} for the lifted centre, with angle in radians and positive
        // where the surface rises.
        return new double[] { along + nx * lift, up + ny * lift, angle };
    }

    private static void renderOne(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay, TransportedItemStack item, GeneralRampProfile profile, int span, boolean reversed, Vec3 origin, Vec3 forward, Direction facing) {
        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        // A stopped belt uses the current position as is; a moving one blends the previous and
        // current positions by partialTicks.
        float offset = be.getSpeed() == 0 ? item.beltPosition : Mth.m_14179_(partialTicks, item.prevBeltPosition, item.beltPosition);
        // sideOffset is 0 here, so sideShift below is a zero vector on either axis.
        float sideOffset = 0.0f;

        double distance = pathDistance(profile, span, reversed, offset);
        double[] pose = pose(profile, distance);
        double along = pose[0];
        double angle = pose[2];

        double contact = pose[1] + CONTACT;
        boolean alongX = facing.m_122427_().m_122434_() == Direction.Axis.X;
        Vec3 sideShift = alongX ? new Vec3(sideOffset, 0.0, 0.0) : new Vec3(0.0, 0.0, -sideOffset);
        // The profile normal (-sin, cos) is turned into world space by spreading its along part
        // over forward's x and z.
        Vec3 normal = new Vec3(-Math.sin(angle) * forward.f_82479_, Math.cos(angle), -Math.sin(angle) * forward.f_82481_);
        // The contact point is the ramp start's centre, plus along steps of forward, plus the
        // posed height and CONTACT in y.
        Vec3 contactPoint = origin.m_82549_(forward.m_82490_(along)).m_82549_(sideShift).m_82520_(0.0, contact, 0.0);
        // The item's centre sits CENTRE_LIFT (1/8 block) out along the normal from its contact point.
        Vec3 itemPosition = contactPoint.m_82549_(normal.m_82490_(CENTRE_LIFT));
        // The pose stack is relative to the block entity's corner, so the world point is shifted
        // by its block position.
        Vec3 position = itemPosition.m_82546_(Vec3.m_82528_(be.m_58899_()));
        boolean onContraption = be.m_58904_() instanceof WrappedLevel;
        int stackLight = onContraption
                // On contraptions the light handed in is used as is.
                ? light
                : RampLightSampler.sample(be.m_58904_(), itemPosition.m_82549_(normal.m_82490_(HALF_ITEM)), light);
        boolean upright = BeltHelper.isItemUpright(item.stack);
        BakedModel model = itemRenderer.m_174264_(item.stack, be.m_58904_(), null, 0);
        boolean blockItem = model.m_7539_();
        int extraCopies = 0;
        // Extra copies are drawn only when the local player's eye is less than 16 blocks from the
        // item; otherwise extraCopies stays 0.
        if (mc.f_91074_ != null && mc.f_91074_.m_20299_(1.0f).m_82554_(itemPosition) < 16.0) {
            extraCopies = Mth.m_14173_(item.stack.m_41613_()) / 2;
        }
        // Seeding with the item's angle keeps the per-copy jitter of block items the same from
        // frame to frame.
        Random r = new Random(item.angle);
        boolean box = PackageItem.isPackage(item.stack);

        ms.m_85836_();
        // The finally block pops once even if drawing throws. Only a throw inside one of the inner
        // pushes leaves the caller's pose stack a level deep.
        try {
            ms.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
            // Upright items that are not packages turn to face the camera, using the yaw of the
            // camera-to-item x/z difference plus pi.
            if (upright && !box) {
                Vec3 diff = itemPosition.m_82546_(mc.f_91063_.m_109153_().m_90583_());
                ms.m_252781_(Axis.f_252436_.m_252961_((float) (Mth.m_14136_(diff.f_82479_, diff.f_82481_) + Math.PI)));
                ms.m_85837_(0.0, 0.09375, 0.0625);
            } else {
                // All other items are yawed to the ramp's forward direction and pitched by -angle
                // so they lie along the slope. The shadow gets its own push so that its -0.12 drop
                // does not carry into the item copies.
                float yaw = (float) Math.atan2(forward.f_82479_, forward.f_82481_);
                ms.m_252781_(new Quaternionf().rotateY(yaw).rotateX((float) -angle));
                ms.m_85836_();
                ms.m_252880_(0.0f, -0.12f, 0.0f);
                ShadowRenderHelper.renderShadow(ms, buffer, 0.75f, 0.2f);
                ms.m_85849_();
            }

            // Loop bound is inclusive: extraCopies 0 still draws one copy.
            for (int i = 0; i <= extraCopies; ++i) {
                ms.m_85836_();
                ms.m_252781_(Axis.f_252436_.m_252977_(item.angle));
                // Flat items that are not blocks drop 3/32 block and turn 90 degrees about X so
                // they lie down.
                if (!blockItem && !upright) {
                    ms.m_85837_(0.0, -0.09375, 0.0);
                    ms.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                }
                if (blockItem && !box) {
                    ms.m_252880_(r.nextFloat() * 0.0625f * i, 0.0f, r.nextFloat() * 0.0625f * i);
                }
                // Packages are raised a quarter block and drawn at 1.5 scale; everything else is
                // drawn at half scale.
                if (box) {
                    ms.m_252880_(0.0f, 0.25f, 0.0f);
                    ms.m_85841_(1.5f, 1.5f, 1.5f);
                } else {
                    ms.m_85841_(0.5f, 0.5f, 0.5f);
                }
                itemRenderer.m_115143_(item.stack, ItemDisplayContext.FIXED, false, ms, buffer, stackLight, overlay, model);
                ms.m_85849_();
                // After each copy the shared pose moves on so the next copy stacks on it. Flat
                // items step up 1/64 for block items and 1/16 otherwise, and non-block items also
                // twist 10 degrees; upright items step back 1/16 along z.
                if (!upright) {
                    if (!blockItem) {
                        ms.m_252781_(Axis.f_252436_.m_252977_(10.0f));
                    }
                    ms.m_85837_(0.0, blockItem ? 0.015625 : 0.0625, 0.0);
                } else {
                    ms.m_252880_(0.0f, 0.0f, -0.0625f);
                }
            }
        } finally {
            ms.m_85849_();
        }
    }
}
