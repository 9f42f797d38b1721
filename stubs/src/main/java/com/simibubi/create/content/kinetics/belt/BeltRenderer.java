// Stand-in for Create (not the real class): the belt's block entity renderer: band, pulley and the items riding on it.
package com.simibubi.create.content.kinetics.belt;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.levelWrappers.WrappedLevel;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BeltRenderer {

    /** Belt textures: create:block/belt/<colour or plain>[_diagonal][_bottom], scrolling onto the "_scroll" sprite. */
    public static SpriteShiftEntry getSpriteShiftEntry(DyeColor color, boolean diagonal, boolean bottom) {
        String name = "block/belt/" + (color == null ? "belt" : color.name().toLowerCase() + "_belt")
                + (diagonal ? "_diagonal" : "") + (bottom ? "_bottom" : "");
        return SpriteShifter.get(new ResourceLocation("create", name), new ResourceLocation("create", name + "_scroll"));
    }

    /** As a block entity renderer does: a block entity outside a level is not drawn. */
    public void render(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        if (be.m_58904_() == null)
            return;
        renderSafe(be, partialTicks, ms, buffer, light, overlay);
    }

    protected void renderSafe(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.m_58900_();
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        BeltPart part = state.m_61143_(BeltBlock.PART);
        Direction facing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
        float speed = be.getSpeed();
        // The band scrolls speed/504 of a texture cycle per tick; a cycle is half the target sprite's height.
        double scroll = speed * AnimationTickHolder.getRenderTime(be.m_58904_()) * facing.m_122421_().m_122540_() / 504d;
        scroll -= Math.floor(scroll);
        SpriteShiftEntry shift = getSpriteShiftEntry(be.color.orElse(null), slope.isDiagonal(), false);
        float spriteHeight = shift.getTarget().m_118412_() - shift.getTarget().m_118411_();
        // The band model runs south; it is turned to the facing and tilted by the slope about the block centre.
        PoseStack local = new PoseStack();
        local.m_85837_(.5, .5, .5);
        local.m_252781_(Axis.f_252436_.m_252977_(AngleHelper.horizontalAngle(facing) + (slope == BeltSlope.SIDEWAYS ? 270 : 0)));
        local.m_252781_(Axis.f_252403_.m_252977_(slope == BeltSlope.SIDEWAYS ? 90 : 0));
        local.m_252781_(Axis.f_252529_.m_252977_(slope == BeltSlope.VERTICAL ? 90 : slope == BeltSlope.UPWARD ? -45 : slope == BeltSlope.DOWNWARD ? 45 : 0));
        local.m_85837_(-.5, -.5, -.5);
        // Only the top band is drawn; Create's also draws the underside with the _bottom sprites.
        PartialModel band = part == BeltPart.START ? AllPartialModels.BELT_START
                : part == BeltPart.END ? AllPartialModels.BELT_END : AllPartialModels.BELT_MIDDLE;
        // Drawn even where instanced visuals run; Create's renderer then leaves band and pulley to
        // its visual and draws only items.
        CachedBuffers.partial(band, state)
                .light(light)
                .shiftUVScrolling(shift, (float) (scroll * spriteHeight * .5f))
                .transform(local)
                .renderInto(ms, buffer.m_6299_(RenderType.m_110451_()));
        // The pulley turns about the axis across the facing; drawn here unless an instanced visual draws it.
        if (be.hasPulley() && !VisualizationManager.supportsVisualization(be.m_58904_())) {
            Direction across = facing.m_122427_();
            PoseStack pulleyPose = new PoseStack();
            pulleyPose.m_85837_(.5, .5, .5);
            pulleyPose.m_252781_(Axis.f_252436_.m_252977_(across.m_122434_() == Direction.Axis.X ? 90 : 0));
            pulleyPose.m_252781_(Axis.f_252529_.m_252977_(90));
            pulleyPose.m_85837_(-.5, -.5, -.5);
            SuperByteBuffer pulley = CachedBuffers.partialDirectional(AllPartialModels.BELT_PULLEY, state, across, () -> pulleyPose);
            KineticBlockEntityRenderer.standardKineticRotationTransform(pulley, be, light)
                    .renderInto(ms, buffer.m_6299_(RenderType.m_110451_()));
        }
        renderItems(be, partialTicks, ms, buffer, light, overlay);
    }

    /** The controller draws every item of the belt, from the belt's start: its back edge, at the height items ride. */
    protected void renderItems(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        if (!be.isController() || be.beltLength == 0 || be.getInventory() == null)
            return;
        BlockState state = be.m_58900_();
        Direction beltFacing = state.m_61143_(BeltBlock.HORIZONTAL_FACING);
        Vec3i directionVec = beltFacing.m_122436_();
        Vec3 beltStartOffset = Vec3.m_82528_(directionVec).m_82490_(-.5).m_82520_(.5, 15 / 16f, .5);
        BeltSlope slope = state.m_61143_(BeltBlock.SLOPE);
        int verticality = slope == BeltSlope.DOWNWARD ? -1 : slope == BeltSlope.UPWARD ? 1 : 0;
        boolean slopeAlongX = beltFacing.m_122434_() == Direction.Axis.X;
        boolean onContraption = be.m_58904_() instanceof WrappedLevel;
        ms.m_85836_();
        ms.m_85837_(beltStartOffset.f_82479_, beltStartOffset.f_82480_, beltStartOffset.f_82481_);
        for (TransportedItemStack transported : be.getInventory().getTransportedItems())
            renderItem(be, partialTicks, ms, buffer, light, overlay, beltFacing, directionVec, slope, verticality,
                    slopeAlongX, onContraption, transported, beltStartOffset);
        if (be.getInventory().getLazyClientItem() != null)
            renderItem(be, partialTicks, ms, buffer, light, overlay, beltFacing, directionVec, slope, verticality,
                    slopeAlongX, onContraption, be.getInventory().getLazyClientItem(), beltStartOffset);
        ms.m_85849_();
    }

    // Locals keep fixed slots (offset 18, tiltNegative 23, tilt 24, itemPosition 25): keep this code straight-line.
    protected void renderItem(BeltBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light,
                              int overlay, Direction beltFacing, Vec3i directionVec, BeltSlope slope, int verticality,
                              boolean slopeAlongX, boolean onContraption, TransportedItemStack transported, Vec3 beltStartOffset) {
        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        boolean renderUpright = BeltHelper.isItemUpright(transported.stack);
        float offset = Mth.m_14179_(partialTicks, transported.prevBeltPosition, transported.beltPosition);
        float sideOffset = Mth.m_14179_(partialTicks, transported.prevSideOffset, transported.sideOffset);
        // Along the belt from its start; on slopes the y is the rise from the controller's centre.
        Vec3 offsetVec = Vec3.m_82528_(directionVec).m_82490_(offset).add(0, verticality * (offset - .5f), 0);
        // Across the belt: along +X for belts running along Z, along -Z for belts running along X.
        Vec3 sideVec = slopeAlongX ? new Vec3(0, 0, -sideOffset) : new Vec3(sideOffset, 0, 0);
        // A sloped belt's surface stands higher above its centre line than a flat one's.
        float heightStep = verticality != 0 ? .125f : 0;
        // Items on a slope tilt up the rise: about Z for belts along X, about X for belts along Z.
        boolean tiltNegative = (slopeAlongX ? -1 : 1) * beltFacing.m_122421_().m_122540_() * verticality > 0;
        float tilt = tiltNegative ? -45f : 45f;
        Vec3 itemPosition = Vec3.m_82528_(be.m_58899_()).m_82549_(beltStartOffset).m_82549_(offsetVec).m_82549_(sideVec);
        ms.m_85836_();
        ms.translate(offsetVec.f_82479_ + sideVec.f_82479_, offsetVec.f_82480_, offsetVec.f_82481_ + sideVec.f_82481_);
        ms.translate(0, heightStep, 0);
        if (verticality != 0)
            ms.m_252781_((slopeAlongX ? Axis.f_252403_ : Axis.f_252529_).m_252977_(tilt));
        BakedModel model = itemRenderer.getModel(transported.stack, be.m_58904_(), null, 0);
        int stackLight = onContraption ? light : LevelRenderer.getLightColor(be.m_58904_(), BlockPos.m_274446_(itemPosition));
        ms.m_252781_(Axis.f_252436_.m_252977_(transported.angle));
        // Flat items lie down on the belt unless they ride upright.
        if (!model.m_7539_() && !renderUpright) {
            ms.m_85837_(0, -.09375, 0);
            ms.m_252781_(Axis.f_252529_.m_252977_(90));
        }
        ms.m_85841_(.5f, .5f, .5f);
        // One model per stack here; Create's draws extra, slightly shifted copies as the stack
        // count grows.
        itemRenderer.render(transported.stack, ItemDisplayContext.FIXED, false, ms, buffer, stackLight, overlay, model);
        ms.m_85849_();
    }
}
