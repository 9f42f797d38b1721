/*
 * Draws the items carried on a sideways or vertical belt, once per belt, from its controller block
 * entity. render builds one rotation that turns item space so item +Y points out of the belt
 * surface. It passes that rotation to renderOne for each transported stack and for the inventory's
 * lazy client item. renderOne places the item along the belt and lifts it off the surface, then
 * chooses lighting and how many stacked copies to draw. It draws the shadow and the copies inside
 * one pushed pose that it pops before returning.
 */
package create.betterbelts.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.render.ShadowRenderHelper;

import create.betterbelts.VerticalBeltFaces;

import java.util.Random;

import net.createmod.catnip.levelWrappers.WrappedLevel;
import net.createmod.catnip.math.AngleHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-item render for sideways and vertical belts.
 */
public final class SideBeltItemRenderer {

    /** How far the item sits off the belt plane. */
    private static final float SURFACE = 0.4375f;

    private SideBeltItemRenderer() {
    }

    public static void render(BeltBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        // Only the controller draws, so each item on a multi-block belt is drawn once; a zero
        // length leaves no segment to place items on.
        if (!be.isController() || be.beltLength == 0) {
            return;
        }

        BlockState state = be.m_58900_();
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        boolean sideways = slope == BeltSlope.SIDEWAYS;
        boolean vertical = slope == BeltSlope.VERTICAL;

        // Item-space -> belt-space rotation; item +Y becomes the belt normal.
        float yRot = AngleHelper.horizontalAngle(facing) + (sideways ? 270 : 0);
        // Turns are applied as Y (facing, plus 270 when sideways), then Z 90 only for sideways
        // belts to lay them on their side, then X 90; for a vertical belt this reduces to the
        // facing turn followed by X 90.
        Quaternionf rotation = new Quaternionf()
            .rotateY((float) Math.toRadians(yRot))
            .rotateZ((float) Math.toRadians(sideways ? 90 : 0))
            .rotateX((float) Math.toRadians(90));
        // This normal is the offset direction used for non-vertical belts in renderOne.
        Vector3f normal = rotation.transform(new Vector3f(0, 1, 0));

        BeltInventory inventory = be.getInventory();
        if (inventory == null) {
            return;
        }
        // Each item is drawn in its own renderOne call, which pops every pose it pushes, so the
        // pose stack is unchanged between items.
        for (TransportedItemStack transported : inventory.getTransportedItems()) {
            renderOne(be, partialTicks, ms, buffer, light, overlay, rotation, normal, transported, vertical, facing);
        }
        if (inventory.getLazyClientItem() != null) {
            renderOne(be, partialTicks, ms, buffer, light, overlay, rotation, normal,
                inventory.getLazyClientItem(), vertical, facing);
        }
    }

    private static void renderOne(BeltBlockEntity be, float partialTicks, PoseStack ms,
                                  MultiBufferSource buffer, int light, int overlay, Quaternionf rotation,
                                  Vector3f normal, TransportedItemStack transported, boolean vertical,
                                  Direction facing) {
        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();

        // A stopped belt uses the current position directly; otherwise it blends previous and
        // current tick positions, e.g. prev 2.0, current 2.25, partialTicks 0.5 gives 2.125.
        float offset = be.getSpeed() == 0
            ? transported.beltPosition
            : Mth.m_14179_(partialTicks, transported.prevBeltPosition, transported.beltPosition);
        Vec3 centerWorld = BeltHelper.getVectorForOffset(be, offset);

        if (vertical) {
            // On a vertical belt the item sits on the face it rides along.
            Direction ride = VerticalBeltFaces.rideFace(be.m_58900_(), transported);
            // The incoming rotation already matches the belt facing and has the same form as this
            // rebuild, so it is rebuilt only when the ride face differs.
            if (ride != facing) {
                rotation = new Quaternionf()
                    .rotateY((float) Math.toRadians(AngleHelper.horizontalAngle(ride)))
                    .rotateX((float) Math.toRadians(90));
            }
            // Facing is replaced so the surface offset below pushes out from the ride face.
            facing = ride;
        }

        // Vertical belts shift horizontally along the ride face and keep the height, e.g. a face
        // with x step 1 adds 0.4375 to x; other belts shift along the rotated normal.
        Vec3 itemWorld = vertical
            ? new Vec3(centerWorld.f_82479_ + facing.m_122429_() * SURFACE, centerWorld.f_82480_,
                centerWorld.f_82481_ + facing.m_122431_() * SURFACE)
            : centerWorld.m_82520_(normal.x() * SURFACE, normal.y() * SURFACE, normal.z() * SURFACE);
        // Render space is relative to the controller's position.
        Vec3 local = itemWorld.m_82546_(Vec3.m_82528_(be.m_58899_()));

        // Contraption items have no world position to light from.
        boolean onContraption = be.m_58904_() instanceof WrappedLevel;
        int stackLight = light;
        // On a contraption the caller's light value is kept.
        if (!onContraption) {
            // The segment is clamped into the belt, e.g. offset 3.7 on a 3-long belt floors to 3
            // and clamps to 2.
            int segment = Mth.m_14045_((int) Math.floor(offset), 0, be.beltLength - 1);
            BlockPos segPos = BeltHelper.getPositionForOffset(be, segment);
            stackLight = LevelRenderer.m_109541_(be.m_58904_(), segPos);
        }

        boolean upright = BeltHelper.isItemUpright(transported.stack);
        BakedModel bakedModel = itemRenderer.m_174264_(transported.stack, be.m_58904_(), null, 0);
        boolean blockItem = bakedModel.m_7539_();

        int count = 0;
        // Extra copies are drawn only when the player's eyes are within 16 blocks; a 64-item stack
        // gives log2 6, halved to 3, so the loop draws 4 copies, and farther away or with no
        // player one copy is drawn.
        if (mc.f_91074_ != null && mc.f_91074_.m_20299_(1.0f).m_82554_(itemWorld) < 16) {
            count = Mth.m_14173_(transported.stack.m_41613_()) / 2;
        }

        // Seeding from the item's angle keeps the random jitter the same on every frame.
        Random r = new Random(transported.angle);

        ms.m_85836_();
        ms.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
        // Upright items turn about Y to face the camera, using atan2 of the camera-to-item offset
        // plus pi.
        if (upright) {
            Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
            Vec3 diff = centerWorld.m_82546_(cam);
            float camYRot = (float) (Mth.m_14136_(diff.f_82479_, diff.f_82481_) + Math.PI);
            ms.m_252781_(Axis.f_252436_.m_252961_(camYRot));
            ms.m_85837_(0, 0.09375, 0.0625);
        } else {
            ms.m_252781_(rotation);
            // The shadow gets its own push so its downward shift does not move the item copies.
            ms.m_85836_();
            ms.m_252880_(0, -0.12f, 0);
            ShadowRenderHelper.renderShadow(ms, buffer, 0.75f, 0.2f);
            ms.m_85849_();
        }

        for (int i = 0; i <= count; i++) {
            ms.m_85836_();
            boolean box = PackageItem.isPackage(transported.stack);
            ms.m_252781_(Axis.f_252436_.m_252977_(transported.angle));
            // Flat, non-block items are lowered and tipped 90 degrees about X to lie on the
            // surface.
            if (!blockItem && !upright) {
                ms.m_85837_(0, -0.09375, 0.0);
                ms.m_252781_(Axis.f_252529_.m_252977_(90.0f));
            }

            // Block items spread out with a random offset that grows with the copy index; the
            // first copy is never shifted.
            if (blockItem && !box) {
                ms.m_252880_(r.nextFloat() * 0.0625f * i, 0, r.nextFloat() * 0.0625f * i);
            }
            // Packages are raised and drawn at 1.5 scale, everything else at half size.
            if (box) {
                ms.m_252880_(0.0F, 0.25F, 0);
                ms.m_85841_(1.5F, 1.5F, 1.5F);
            } else {
                ms.m_85841_(.5f, .5f, .5f);
            }
            itemRenderer.m_115143_(transported.stack, ItemDisplayContext.FIXED, false, ms, buffer, stackLight,
                overlay, bakedModel);
            ms.m_85849_();

            // After each copy the next one is stacked: block items 1/64 higher, flat items 1/16
            // higher with a 10 degree twist, upright items 1/16 back along z.
            if (!upright) {
                if (!blockItem)
                    ms.m_252781_(Axis.f_252436_.m_252977_(10));
                ms.m_85837_(0, blockItem ? 1 / 64f : 1 / 16f, 0);
            } else {
                ms.m_252880_(0.0F, 0.0F, -1 / 16f);
            }
        }

        // Pops the pose pushed before the translate, leaving the stack as the caller passed it.
        ms.m_85849_();
    }
}
