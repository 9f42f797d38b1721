/*
 * Draws the sloped surface of a belt ramp as one run of geometry from the ramp's start block, and
 * draws the belt pulley when Flywheel visualization is not supported in the level. render builds
 * each one-block segment from the fixed pixel-space quads in MESH and splits the end segments at
 * their centre plane before handing polygons to draw. draw shifts texture v by a time-based scroll
 * offset, cuts each polygon into rows one texture repeat tall with clip, and fan-triangulates
 * them. Each corner passes through map, which bends the flat model onto the slope, and then vertex
 * writes it with light sampled from the level. A slimed belt repeats the whole pass with a second
 * sprite pushed slightly outward along each face normal.
 */
package create.betterbelts.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;

import create.betterbelts.BetterBelts;
import create.betterbelts.BetterBeltsProperties;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampRunTopology;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static routines; the shared state is the constant mesh table, the slime sprite shift
 * and the coating offset.
 */
public final class RampSurfaceRenderer {

    /** Belt quads per segment kind (start, middle, end; top half then bottom half), each quad
     *  given as four vertices of x y z (in pixels) and u v. */
    static final float[][][] MESH = {{{13.0F, 11.0F, 16.0F, 0.25F, 0.0F, 13.0F, 10.0F, 16.0F, 0.1875F, 0.0F, 13.0F, 10.0F, 2.0F, 0.1875F, 0.875F, 13.0F, 11.0F, 2.0F, 0.25F, 0.875F},
{3.0F, 11.0F, 2.0F, 0.75F, 0.875F, 3.0F, 10.0F, 2.0F, 0.8125F, 0.875F, 3.0F, 10.0F, 16.0F, 0.8125F, 0.0F, 3.0F, 11.0F, 16.0F, 0.75F, 0.0F},
{3.0F, 10.0F, 16.0F, 0.1875F, 0.0F, 3.0F, 10.0F, 2.0F, 0.1875F, 0.875F, 13.0F, 10.0F, 2.0F, 0.8125F, 0.875F, 13.0F, 10.0F, 16.0F, 0.8125F, 0.0F},
{15.0F, 13.0F, 1.0F, 0.0625F, 0.9375F, 15.0F, 11.0F, 1.0F, 0.0625F, 1.0F, 1.0F, 11.0F, 1.0F, 0.9375F, 1.0F, 1.0F, 13.0F, 1.0F, 0.9375F, 0.9375F},
{15.0F, 13.0F, 16.0F, 0.125F, 0.0F, 15.0F, 11.0F, 16.0F, 0.0F, 0.0F, 15.0F, 11.0F, 1.0F, 0.0F, 0.9375F, 15.0F, 13.0F, 1.0F, 0.125F, 0.9375F},
{1.0F, 13.0F, 1.0F, 0.875F, 0.9375F, 1.0F, 11.0F, 1.0F, 1.0F, 0.9375F, 1.0F, 11.0F, 16.0F, 1.0F, 0.0F, 1.0F, 13.0F, 16.0F, 0.875F, 0.0F},
{1.0F, 13.0F, 1.0F, 0.9375F, 0.9375F, 1.0F, 13.0F, 16.0F, 0.9375F, 0.0F, 15.0F, 13.0F, 16.0F, 0.0625F, 0.0F, 15.0F, 13.0F, 1.0F, 0.0625F, 0.9375F},
{1.0F, 11.0F, 16.0F, 0.0625F, 0.0F, 1.0F, 11.0F, 1.0F, 0.0625F, 0.9375F, 15.0F, 11.0F, 1.0F, 0.9375F, 0.9375F, 15.0F, 11.0F, 16.0F, 0.9375F, 0.0F},
{14.9F, 12.0F, -0.05F, 0.0625F, 0.0F, 14.9F, 4.0F, -0.05F, 0.0625F, 0.5F, 1.1F, 4.0F, -0.05F, 0.9375F, 0.5F, 1.1F, 12.0F, -0.05F, 0.9375F, 0.0F},
{14.9F, 12.0F, 1.95F, 0.0F, 0.0F, 14.9F, 4.0F, 1.95F, 0.0F, 0.5F, 14.9F, 4.0F, -0.05F, 0.125F, 0.5F, 14.9F, 12.0F, -0.05F, 0.125F, 0.0F},
{1.1F, 12.0F, 1.95F, 0.0625F, 0.0F, 1.1F, 4.0F, 1.95F, 0.0625F, 0.5F, 14.9F, 4.0F, 1.95F, 0.9375F, 0.5F, 14.9F, 12.0F, 1.95F, 0.9375F, 0.0F},
{1.1F, 12.0F, -0.05F, 0.875F, 0.0F, 1.1F, 4.0F, -0.05F, 0.875F, 0.5F, 1.1F, 4.0F, 1.95F, 1.0F, 0.5F, 1.1F, 12.0F, 1.95F, 1.0F, 0.0F},
{1.1F, 12.0F, -0.05F, 0.9375F, 1.0F, 1.1F, 12.0F, 1.95F, 0.9375F, 0.9375F, 14.9F, 12.0F, 1.95F, 0.0625F, 0.9375F, 14.9F, 12.0F, -0.05F, 0.0625F, 1.0F},
{1.1F, 4.0F, 1.95F, 0.9375F, 0.5625F, 1.1F, 4.0F, -0.05F, 0.9375F, 0.5F, 14.9F, 4.0F, -0.05F, 0.0625F, 0.5F, 14.9F, 4.0F, 1.95F, 0.0625F, 0.5625F},
{13.0F, 10.0F, 3.0F, 0.1875F, 0.375F, 13.0F, 6.0F, 3.0F, 0.1875F, 0.625F, 13.0F, 6.0F, 2.0F, 0.25F, 0.625F, 13.0F, 10.0F, 2.0F, 0.25F, 0.375F},
{3.0F, 10.0F, 3.0F, 0.1875F, 0.125F, 3.0F, 6.0F, 3.0F, 0.1875F, 0.375F, 13.0F, 6.0F, 3.0F, 0.8125F, 0.375F, 13.0F, 10.0F, 3.0F, 0.8125F, 0.125F},
{3.0F, 10.0F, 2.0F, 0.75F, 0.375F, 3.0F, 6.0F, 2.0F, 0.75F, 0.625F, 3.0F, 6.0F, 3.0F, 0.8125F, 0.625F, 3.0F, 10.0F, 3.0F, 0.8125F, 0.375F}},
{{15.0F, 13.0F, 16.0F, 0.125F, 0.0F, 15.0F, 11.0F, 16.0F, 0.0F, 0.0F, 15.0F, 11.0F, 0.0F, 0.0F, 1.0F, 15.0F, 13.0F, 0.0F, 0.125F, 1.0F},
{1.0F, 13.0F, 0.0F, 0.875F, 1.0F, 1.0F, 11.0F, 0.0F, 1.0F, 1.0F, 1.0F, 11.0F, 16.0F, 1.0F, 0.0F, 1.0F, 13.0F, 16.0F, 0.875F, 0.0F},
{1.0F, 13.0F, 0.0F, 0.9375F, 1.0F, 1.0F, 13.0F, 16.0F, 0.9375F, 0.0F, 15.0F, 13.0F, 16.0F, 0.0625F, 0.0F, 15.0F, 13.0F, 0.0F, 0.0625F, 1.0F},
{1.0F, 11.0F, 16.0F, 0.0625F, 0.0F, 1.0F, 11.0F, 0.0F, 0.0625F, 1.0F, 15.0F, 11.0F, 0.0F, 0.9375F, 1.0F, 15.0F, 11.0F, 16.0F, 0.9375F, 0.0F},
{13.0F, 11.0F, 16.0F, 0.8125F, 0.0F, 13.0F, 10.0F, 16.0F, 0.75F, 0.0F, 13.0F, 10.0F, 0.0F, 0.75F, 1.0F, 13.0F, 11.0F, 0.0F, 0.8125F, 1.0F},
{3.0F, 11.0F, 0.0F, 0.1875F, 1.0F, 3.0F, 10.0F, 0.0F, 0.25F, 1.0F, 3.0F, 10.0F, 16.0F, 0.25F, 0.0F, 3.0F, 11.0F, 16.0F, 0.1875F, 0.0F},
{3.0F, 10.0F, 16.0F, 0.1875F, 0.0F, 3.0F, 10.0F, 0.0F, 0.1875F, 1.0F, 13.0F, 10.0F, 0.0F, 0.8125F, 1.0F, 13.0F, 10.0F, 16.0F, 0.8125F, 0.0F}},
{{15.0F, 13.0F, 15.0F, 0.125F, 0.0625F, 15.0F, 11.0F, 15.0F, 0.0F, 0.0625F, 15.0F, 11.0F, 0.0F, 0.0F, 1.0F, 15.0F, 13.0F, 0.0F, 0.125F, 1.0F},
{1.0F, 13.0F, 15.0F, 0.9375F, 0.0625F, 1.0F, 11.0F, 15.0F, 0.9375F, 0.0F, 15.0F, 11.0F, 15.0F, 0.0625F, 0.0F, 15.0F, 13.0F, 15.0F, 0.0625F, 0.0625F},
{1.0F, 13.0F, 0.0F, 0.875F, 1.0F, 1.0F, 11.0F, 0.0F, 1.0F, 1.0F, 1.0F, 11.0F, 15.0F, 1.0F, 0.0625F, 1.0F, 13.0F, 15.0F, 0.875F, 0.0625F},
{1.0F, 13.0F, 0.0F, 0.9375F, 1.0F, 1.0F, 13.0F, 15.0F, 0.9375F, 0.0625F, 15.0F, 13.0F, 15.0F, 0.0625F, 0.0625F, 15.0F, 13.0F, 0.0F, 0.0625F, 1.0F},
{1.0F, 11.0F, 15.0F, 0.0625F, 0.0625F, 1.0F, 11.0F, 0.0F, 0.0625F, 1.0F, 15.0F, 11.0F, 0.0F, 0.9375F, 1.0F, 15.0F, 11.0F, 15.0F, 0.9375F, 0.0625F},
{13.0F, 11.0F, 14.0F, 0.25F, 0.125F, 13.0F, 10.0F, 14.0F, 0.1875F, 0.125F, 13.0F, 10.0F, 0.0F, 0.1875F, 1.0F, 13.0F, 11.0F, 0.0F, 0.25F, 1.0F},
{3.0F, 11.0F, 0.0F, 0.75F, 1.0F, 3.0F, 10.0F, 0.0F, 0.8125F, 1.0F, 3.0F, 10.0F, 14.0F, 0.8125F, 0.125F, 3.0F, 11.0F, 14.0F, 0.75F, 0.125F},
{3.0F, 10.0F, 14.0F, 0.1875F, 0.125F, 3.0F, 10.0F, 0.0F, 0.1875F, 1.0F, 13.0F, 10.0F, 0.0F, 0.8125F, 1.0F, 13.0F, 10.0F, 14.0F, 0.8125F, 0.125F},
{14.9F, 12.0F, 14.05F, 0.9375F, 1.0F, 14.9F, 4.0F, 14.05F, 0.9375F, 0.5F, 1.1F, 4.0F, 14.05F, 0.0625F, 0.5F, 1.1F, 12.0F, 14.05F, 0.0625F, 1.0F},
{14.9F, 12.0F, 16.05F, 0.125F, 1.0F, 14.9F, 4.0F, 16.05F, 0.125F, 0.5F, 14.9F, 4.0F, 14.05F, 0.0F, 0.5F, 14.9F, 12.0F, 14.05F, 0.0F, 1.0F},
{1.1F, 12.0F, 16.05F, 0.9375F, 1.0F, 1.1F, 4.0F, 16.05F, 0.9375F, 0.5F, 14.9F, 4.0F, 16.05F, 0.0625F, 0.5F, 14.9F, 12.0F, 16.05F, 0.0625F, 1.0F},
{1.1F, 12.0F, 14.05F, 1.0F, 1.0F, 1.1F, 4.0F, 14.05F, 1.0F, 0.5F, 1.1F, 4.0F, 16.05F, 0.875F, 0.5F, 1.1F, 12.0F, 16.05F, 0.875F, 1.0F},
{1.1F, 12.0F, 14.05F, 0.9375F, 0.0625F, 1.1F, 12.0F, 16.05F, 0.9375F, 0.0F, 14.9F, 12.0F, 16.05F, 0.0625F, 0.0F, 14.9F, 12.0F, 14.05F, 0.0625F, 0.0625F},
{1.1F, 4.0F, 16.05F, 0.9375F, 0.5F, 1.1F, 4.0F, 14.05F, 0.9375F, 0.4375F, 14.9F, 4.0F, 14.05F, 0.0625F, 0.4375F, 14.9F, 4.0F, 16.05F, 0.0625F, 0.5F},
{13.0F, 10.0F, 13.0F, 0.8125F, 0.875F, 13.0F, 6.0F, 13.0F, 0.8125F, 0.625F, 3.0F, 6.0F, 13.0F, 0.1875F, 0.625F, 3.0F, 10.0F, 13.0F, 0.1875F, 0.875F},
{13.0F, 10.0F, 14.0F, 0.8125F, 0.875F, 13.0F, 6.0F, 14.0F, 0.8125F, 0.625F, 13.0F, 6.0F, 13.0F, 0.75F, 0.625F, 13.0F, 10.0F, 13.0F, 0.75F, 0.875F},
{3.0F, 10.0F, 13.0F, 0.25F, 0.875F, 3.0F, 6.0F, 13.0F, 0.25F, 0.625F, 3.0F, 6.0F, 14.0F, 0.1875F, 0.625F, 3.0F, 10.0F, 14.0F, 0.1875F, 0.875F}}, {{15.0F, 5.0F, 1.0F, 0.0625F, 0.0F, 15.0F, 3.0F, 1.0F, 0.0625F, 0.0625F, 1.0F, 3.0F, 1.0F, 0.9375F, 0.0625F, 1.0F, 5.0F, 1.0F, 0.9375F, 0.0F},
{15.0F, 5.0F, 16.0F, 0.0F, 1.0F, 15.0F, 3.0F, 16.0F, 0.125F, 1.0F, 15.0F, 3.0F, 1.0F, 0.125F, 0.0625F, 15.0F, 5.0F, 1.0F, 0.0F, 0.0625F},
{1.0F, 5.0F, 1.0F, 1.0F, 0.0625F, 1.0F, 3.0F, 1.0F, 0.875F, 0.0625F, 1.0F, 3.0F, 16.0F, 0.875F, 1.0F, 1.0F, 5.0F, 16.0F, 1.0F, 1.0F},
{1.0F, 5.0F, 1.0F, 0.0625F, 0.0625F, 1.0F, 5.0F, 16.0F, 0.0625F, 1.0F, 15.0F, 5.0F, 16.0F, 0.9375F, 1.0F, 15.0F, 5.0F, 1.0F, 0.9375F, 0.0625F},
{1.0F, 3.0F, 16.0F, 0.9375F, 1.0F, 1.0F, 3.0F, 1.0F, 0.9375F, 0.0625F, 15.0F, 3.0F, 1.0F, 0.0625F, 0.0625F, 15.0F, 3.0F, 16.0F, 0.0625F, 1.0F},
{13.0F, 6.0F, 16.0F, 0.75F, 1.0F, 13.0F, 5.0F, 16.0F, 0.8125F, 1.0F, 13.0F, 5.0F, 2.0F, 0.8125F, 0.125F, 13.0F, 6.0F, 2.0F, 0.75F, 0.125F},
{3.0F, 6.0F, 2.0F, 0.25F, 0.125F, 3.0F, 5.0F, 2.0F, 0.1875F, 0.125F, 3.0F, 5.0F, 16.0F, 0.1875F, 1.0F, 3.0F, 6.0F, 16.0F, 0.25F, 1.0F},
{3.0F, 6.0F, 2.0F, 0.1875F, 0.125F, 3.0F, 6.0F, 16.0F, 0.1875F, 1.0F, 13.0F, 6.0F, 16.0F, 0.8125F, 1.0F, 13.0F, 6.0F, 2.0F, 0.8125F, 0.125F}},
{{15.0F, 5.0F, 16.0F, 0.0F, 1.0F, 15.0F, 3.0F, 16.0F, 0.125F, 1.0F, 15.0F, 3.0F, 0.0F, 0.125F, 0.0F, 15.0F, 5.0F, 0.0F, 0.0F, 0.0F},
{1.0F, 5.0F, 0.0F, 1.0F, 0.0F, 1.0F, 3.0F, 0.0F, 0.875F, 0.0F, 1.0F, 3.0F, 16.0F, 0.875F, 1.0F, 1.0F, 5.0F, 16.0F, 1.0F, 1.0F},
{1.0F, 5.0F, 0.0F, 0.0625F, 0.0F, 1.0F, 5.0F, 16.0F, 0.0625F, 1.0F, 15.0F, 5.0F, 16.0F, 0.9375F, 1.0F, 15.0F, 5.0F, 0.0F, 0.9375F, 0.0F},
{1.0F, 3.0F, 16.0F, 0.9375F, 1.0F, 1.0F, 3.0F, 0.0F, 0.9375F, 0.0F, 15.0F, 3.0F, 0.0F, 0.0625F, 0.0F, 15.0F, 3.0F, 16.0F, 0.0625F, 1.0F},
{13.0F, 6.0F, 16.0F, 0.75F, 1.0F, 13.0F, 5.0F, 16.0F, 0.8125F, 1.0F, 13.0F, 5.0F, 0.0F, 0.8125F, 0.0F, 13.0F, 6.0F, 0.0F, 0.75F, 0.0F},
{3.0F, 6.0F, 0.0F, 0.25F, 0.0F, 3.0F, 5.0F, 0.0F, 0.1875F, 0.0F, 3.0F, 5.0F, 16.0F, 0.1875F, 1.0F, 3.0F, 6.0F, 16.0F, 0.25F, 1.0F},
{3.0F, 6.0F, 0.0F, 0.1875F, 0.0F, 3.0F, 6.0F, 16.0F, 0.1875F, 1.0F, 13.0F, 6.0F, 16.0F, 0.8125F, 1.0F, 13.0F, 6.0F, 0.0F, 0.8125F, 0.0F}},
{{15.0F, 5.0F, 15.0F, 0.0F, 0.9375F, 15.0F, 3.0F, 15.0F, 0.125F, 0.9375F, 15.0F, 3.0F, 0.0F, 0.125F, 0.0F, 15.0F, 5.0F, 0.0F, 0.0F, 0.0F},
{1.0F, 5.0F, 15.0F, 0.9375F, 1.0F, 1.0F, 3.0F, 15.0F, 0.9375F, 0.9375F, 15.0F, 3.0F, 15.0F, 0.0625F, 0.9375F, 15.0F, 5.0F, 15.0F, 0.0625F, 1.0F},
{1.0F, 5.0F, 0.0F, 1.0F, 0.0F, 1.0F, 3.0F, 0.0F, 0.875F, 0.0F, 1.0F, 3.0F, 15.0F, 0.875F, 0.9375F, 1.0F, 5.0F, 15.0F, 1.0F, 0.9375F},
{1.0F, 5.0F, 0.0F, 0.0625F, 0.0F, 1.0F, 5.0F, 15.0F, 0.0625F, 0.9375F, 15.0F, 5.0F, 15.0F, 0.9375F, 0.9375F, 15.0F, 5.0F, 0.0F, 0.9375F, 0.0F},
{1.0F, 3.0F, 15.0F, 0.9375F, 0.9375F, 1.0F, 3.0F, 0.0F, 0.9375F, 0.0F, 15.0F, 3.0F, 0.0F, 0.0625F, 0.0F, 15.0F, 3.0F, 15.0F, 0.0625F, 0.9375F},
{13.0F, 6.0F, 14.0F, 0.1875F, 0.875F, 13.0F, 5.0F, 14.0F, 0.25F, 0.875F, 13.0F, 5.0F, 0.0F, 0.25F, 0.0F, 13.0F, 6.0F, 0.0F, 0.1875F, 0.0F},
{3.0F, 6.0F, 0.0F, 0.8125F, 0.0F, 3.0F, 5.0F, 0.0F, 0.75F, 0.0F, 3.0F, 5.0F, 14.0F, 0.75F, 0.875F, 3.0F, 6.0F, 14.0F, 0.8125F, 0.875F},
{3.0F, 6.0F, 0.0F, 0.1875F, 0.0F, 3.0F, 6.0F, 14.0F, 0.1875F, 0.875F, 13.0F, 6.0F, 14.0F, 0.8125F, 0.875F, 13.0F, 6.0F, 0.0F, 0.8125F, 0.0F}}};

    /**
     * A mesh corner with x, y and z in pixels of a 16-pixel block and u, v texture coordinates;
     * after scrolling, v may go negative or above 1.
     */
    private record Vertex(double x, double y, double z, double u, double v) {
        /**
         * Interpolates all five components linearly, so t = 0 gives this corner and t = 1 gives b;
         * clip uses it to place new corners exactly on a cutting plane.
         */
        Vertex lerp(Vertex b, double t) {
            return new Vertex(x + (b.x - x) * t, y + (b.y - y) * t, z + (b.z - z) * t, u + (b.u - u) * t, v + (b.v - v) * t);
        }
    }

    private RampSurfaceRenderer() {}

    /**
     * Renders without a partial tick. The surface scroll reads the render time, which holds its own
     * partial tick, so it matches the other form.
     */
    public static void render(BeltBlockEntity belt, PoseStack poseStack, MultiBufferSource buffers, int fallbackLight) {
        render(belt, poseStack, buffers, fallbackLight, 0.0F);
    }

    /**
     * Sprite shift for the slime coat, used by the second layer in place of the belt colour's
     * shift.
     */
    private static final SpriteShiftEntry SLIME = SpriteShifter.get(
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface"),
            new ResourceLocation(BetterBelts.MOD_ID, "block/slime_surface_scroll"));
    /** Offset of the slime coat along the surface normal, in blocks. */
    private static final double COATING = 1 / 512.0;

    public static void render(BeltBlockEntity belt, PoseStack poseStack, MultiBufferSource buffers, int fallbackLight, float partialTick) {
        // Nothing is drawn without a level, or when the belt does not expose ramp data through
        // RampDataAccess.
        if (belt.m_58904_() == null || !(belt instanceof RampDataAccess access)) return;
        RampData data = access.betterbelts$getRampData();
        // A belt with no ramp data draws neither the surface nor the pulley.
        if (data == null) return;
        // Only the start block renders the whole ramp surface.
        if (belt.m_58899_().equals(data.start())) {
        // Here the belt's position equals data.start(), so this is the start block's centre
        // relative to its corner, (0.5, 0.5, 0.5); every mapped point is built from it in
        // block-local coordinates.
        Vec3 originVec = Vec3.m_82512_(data.start()).m_82546_(Vec3.m_82528_(belt.m_58899_()));
        Vec3 fullVec = Vec3.m_82512_(data.end()).m_82546_(Vec3.m_82512_(data.start()));
        // fullVec's y is the rise and its horizontal length is the run; for example, an end 3
        // blocks east and 1 up gives fullVec (3, 1, 0) and run 3.
        double run = Math.hypot(fullVec.f_82479_, fullVec.f_82481_);
        // Breaking out of this label skips only the surface; the pulley step below still runs.
        surface: {
        int n = (int) Math.round(run);
        // The surface needs a whole-number horizontal run within RampRunTopology's bounds and a
        // rise of exactly one block up or down. A diagonal offset of (1, 1) gives run ≈ 1.414,
        // which rounds to 1 but fails the 1e-6 test; an offset of (3, 4) gives exactly 5 and
        // passes if 5 is within the bounds.
        if (n < RampRunTopology.MIN_RUN || n > RampRunTopology.MAX_RUN || Math.abs(run - n) >= 1.0e-6 || Math.abs(fullVec.f_82480_) != 1.0) break surface;
        // Unit forward vector in the horizontal plane; dividing by run keeps it length 1 for
        // diagonal ramps too.
        Vec3 f = new Vec3(fullVec.f_82479_ / run, 0.0D, fullVec.f_82481_ / run);
        // Horizontal perpendicular to f, e.g. (0, 0, 1) for f = (1, 0, 0); it carries the mesh's x
        // axis across the belt's width.
        Vec3 r = new Vec3(-f.f_82481_, 0.0D, f.f_82479_);
        // One buffer serves both layers.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // Scroll in texture repeats: the render time multiplied by the direction-aware belt speed,
        // negated.
        double offset = -GeneralRampSurfaceRenderer.renderTime(belt, partialTick) * belt.getDirectionAwareBeltMovementSpeed();
        // Keeps only the fractional part in [0, 1), e.g. -2.3 becomes 0.7. Because draw tiles v
        // per whole repeat, dropping whole repeats does not change the picture, and the value
        // stays small however long the game runs.
        offset -= Math.floor(offset);
        boolean slimeBelt = BetterBeltsProperties.isSlimed(belt.m_58900_());
        // A plain belt gets one layer; a slimed belt adds the slime layer.
        for (int layer = 0; layer < (slimeBelt ? 2 : 1); layer++) {
        // Layer 0 uses Create's belt sprite shift for the belt's dye colour, passing null when the
        // belt has none.
        SpriteShiftEntry shift = layer == 0 ? BeltRenderer.getSpriteShiftEntry(belt.color.orElse(null), false, false)
                : SLIME;
        TextureAtlasSprite sprite = shift == null ? null : shift.getTarget();
        // A layer whose shift or target sprite is missing is skipped.
        if (sprite == null) continue;
        // Only the slime layer moves out along the normal, by COATING, so it sits just above the
        // belt texture rather than in the same plane.
        double push = layer == 0 ? 0.0 : COATING;
        // seg runs from 0 to n inclusive, giving n + 1 segments centred on along = 0, 1, ..., n;
        // for n = 3 that is the start, two middles and the end.
        for (int seg = 0; seg <= n; seg++) {
            // Picks the mesh kind: 0 for the start, 2 for the end, 1 for every segment between.
            int m = seg == 0 ? 0 : seg == n ? 2 : 1;
            // MESH holds the three top-half kinds at indices 0 to 2 and the matching bottom halves
            // at 3 to 5, so half * 3 selects the bottom variant.
            for (int half = 0; half < 2; half++) for (float[] quad : MESH[m + half * 3]) {
                List<Vertex> poly = new ArrayList<>();
                // Unpacks a quad's 20 floats into four corners of five values each.
                for (int k = 0; k < 4; k++) poly.add(new Vertex(quad[k*5], quad[k*5+1], quad[k*5+2], quad[k*5+3], quad[k*5+4]));
                // In an end segment, z = 8 maps to along = 0 or along = run, where map's clamp
                // bends the surface between slope and flat. Splitting the quad there into a z >= 8
                // piece and a z <= 8 piece puts corners on the bend, so each piece lies in one
                // plane; an unsplit quad would be interpolated straight across the bend.
                if (seg == 0 || seg == n) {
                    draw(clip(poly, 8, false, true), seg, offset, originVec, f, r, fullVec.f_82480_, run, out, poseStack.m_85850_(), sprite, fallbackLight, belt, push);
                    draw(clip(poly, 8, false, false), seg, offset, originVec, f, r, fullVec.f_82480_, run, out, poseStack.m_85850_(), sprite, fallbackLight, belt, push);
                } else draw(poly, seg, offset, originVec, f, r, fullVec.f_82480_, run, out, poseStack.m_85850_(), sprite, fallbackLight, belt, push);
            }
        }
        }
        }
        }
        // This step sits outside the start-block test, so it runs for every belt block with ramp
        // data, including when the surface was skipped.
        if (belt.hasPulley() && !VisualizationManager.supportsVisualization(belt.m_58904_())) {
            Direction beltFacing = belt.m_58900_().m_61143_(BeltBlock.HORIZONTAL_FACING);
            // The pulley's direction is the belt's facing turned a quarter turn horizontally, so
            // its axis lies across the belt.
            Direction facing = beltFacing.m_122427_();
            SuperByteBuffer pulley = CachedBuffers.partialDirectional(AllPartialModels.BELT_PULLEY,
                belt.m_58900_(), facing, () -> {
                PoseStack ms = new PoseStack();
                ms.m_85837_(0.5D, 0.5D, 0.5D);
                // Moving to the block centre first and back afterwards makes both quarter turns
                // pivot on the centre; pulleys facing along X get an extra quarter turn about the
                // vertical axis before the turn about X.
                if (facing.m_122434_() == Direction.Axis.X) ms.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                ms.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                ms.m_85837_(-0.5D, -0.5D, -0.5D);
                return ms;
            });
            // Adds the spin from the belt's kinetic state; the whole pulley uses fallbackLight,
            // unlike the surface's per-vertex light.
            KineticBlockEntityRenderer.standardKineticRotationTransform(pulley, belt, fallbackLight)
                    .renderInto(poseStack, buffers.m_6299_(RenderType.m_110451_()));
        }
    }

    /**
     * Clips a convex polygon against one axis-aligned plane, on z when useV is false or on v when
     * it is true. With greater set, corners with coord >= plane are kept, otherwise corners with
     * coord <= plane; corners lying on the plane count as inside either way.
     */
    private static List<Vertex> clip(List<Vertex> polygon, double plane, boolean useV, boolean greater) {
        List<Vertex> output = new ArrayList<>();
        if (polygon.isEmpty()) return output;
        // Starting from the last corner makes the first edge examined the closing edge from last
        // back to first.
        Vertex previous = polygon.get(polygon.size() - 1);
        double previousCoord = useV ? previous.v : previous.z;
        boolean previousInside = greater ? previousCoord >= plane : previousCoord <= plane;
        for (Vertex current : polygon) {
            double currentCoord = useV ? current.v : current.z;
            boolean currentInside = greater ? currentCoord >= plane : currentCoord <= plane;
            // An edge crossing the plane gains a new corner where it meets the plane; for an edge
            // from z = 2 to z = 16 against plane 8, t = 6 / 14 ≈ 0.43. Edges whose two coordinates
            // are almost equal are passed over to avoid dividing by nearly zero.
            if (currentInside != previousInside && Math.abs(currentCoord - previousCoord) > 1.0e-12) {
                output.add(previous.lerp(current, (plane - previousCoord) / (currentCoord - previousCoord)));
            }
            // Inside corners are kept in order after any crossing point, which preserves the
            // winding.
            if (currentInside) output.add(current);
            previous = current; previousCoord = currentCoord; previousInside = currentInside;
        }
        // The result can be empty or hold fewer than three corners when the polygon lies outside
        // the plane; callers check the size.
        return output;
    }

    private static void draw(List<Vertex> polygon, int seg, double offset, Vec3 origin, Vec3 f, Vec3 r,
                             double rise, double run, VertexConsumer out, PoseStack.Pose pose, TextureAtlasSprite sprite, int fallbackLight, BeltBlockEntity belt, double push) {
        // Fewer than three corners enclose no area, as happens when a clip leaves nothing on one
        // side.
        if (polygon.size() < 3) return;
        List<Vertex> poly = new ArrayList<>();
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (Vertex vertex : polygon) {
            // Subtracting offset moves the texture along the belt without moving any positions.
            Vertex shifted = new Vertex(vertex.x, vertex.y, vertex.z, vertex.u, vertex.v - offset);
            poly.add(shifted);
            min = Math.min(min, shifted.v);
            max = Math.max(max, shifted.v);
        }
        // Cuts the polygon into bands one v unit tall so each piece maps within a single texture
        // repeat. For example, v from 0 to 0.875 with offset 0.7 becomes -0.7 to 0.175, which
        // gives rows -1 and 0.
        for (int row = (int) Math.floor(min); row <= (int) Math.floor(max); row++) {
            List<Vertex> tile = clip(clip(poly, row, true, true), row + 1, true, false);
            if (tile.size() < 3) continue;
            // Fan-triangulates the clipped convex piece from its first corner; a piece with k
            // corners yields k - 2 triangles.
            for (int i = 1; i < tile.size() - 1; i++) {
                Vertex a = tile.get(0), b = tile.get(i), c = tile.get(i + 1);
                Vec3 pa = map(a, seg, origin, f, r, rise, run);
                Vec3 pb = map(b, seg, origin, f, r, rise, run);
                Vec3 pc = map(c, seg, origin, f, r, rise, run);
                // Computed from the mapped positions, so the face direction follows the slope
                // rather than the flat mesh.
                Vec3 face = pb.m_82546_(pa).m_82537_(pc.m_82546_(pa));
                // Skips triangles that collapsed to almost zero area, which have no usable normal.
                if (face.m_82556_() < 1.0e-16D) continue;
                // Negated because the corners are written as a, c, b, the opposite winding to this
                // cross product.
                Vec3 normal = face.m_82541_().m_82490_(-1.0D);
                // Each triangle goes out as a four-corner quad with b repeated, a degenerate quad
                // that covers just the triangle.
                vertex(out, pose, sprite, fallbackLight, a, pa, normal, row, belt, push);
                vertex(out, pose, sprite, fallbackLight, c, pc, normal, row, belt, push);
                vertex(out, pose, sprite, fallbackLight, b, pb, normal, row, belt, push);
                vertex(out, pose, sprite, fallbackLight, b, pb, normal, row, belt, push);
            }
        }
    }

    private static Vec3 map(Vertex v, int seg, Vec3 origin, Vec3 f, Vec3 r, double rise, double run) {
        // Distance along the ramp in blocks: z = 8 is the segment centre, so segment 0 spans along
        // -0.5 to 0.5. high is the offset from the belt centre and is negative for the bottom
        // half.
        double along = seg + (v.z - 8.0) / 16.0;
        double high = (v.y - 8.0) / 16.0;
        // edge is the distance to the nearer ramp end. gap is 1/128 block at an end and fades to
        // zero 5/8 block away, e.g. 1/256 at edge 0.3125.
        double edge = Math.min(Math.abs(along), Math.abs(along - run));
        double gap = (1 / 128.0) * Math.max(0.0, 1.0 - edge / (5.0 / 8.0));
        // Short ramps thicken the belt near their ends to clear the bend of the slope.
        double clearance = (run >= 2 && run <= 3)
                ? Math.max(0.0, 1.0 - edge / (5.0 / 8.0)) * (Math.sqrt(1.0 + (rise / run) * (rise / run)) - 1.0) : 0.0;
        // For example, rise 1 and run 2 give sqrt(1.25) - 1 ≈ 0.118, so at an end the belt's
        // thickness grows by about 12% and the growth fades with gap; runs above 3 get none.
        high *= 1.0 + clearance;
        // The slope term uses along clamped to [0, run], so parts beyond either end stay level
        // with that end. gap then moves the top and bottom faces apart by the sign of high and
        // leaves points at high = 0 in place.
        double height = Math.max(0.0, Math.min(run, along)) * rise / run + high + Math.signum(high) * gap;
        // Parts past either end are also pushed outward along the ramp by gap, to match the
        // vertical spread there.
        double overhang = along < 0 ? -gap : along > run ? gap : 0.0;
        // The final point is in the start block's local space: origin, plus (along + overhang)
        // times f, plus the mesh's x offset times r, plus height on y.
        return origin.m_82549_(f.m_82490_(along + overhang)).m_82549_(r.m_82490_((v.x - 8.0) / 16.0)).m_82520_(0.0D, height, 0.0D);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, TextureAtlasSprite sprite, int fallbackLight, Vertex vertex, Vec3 pos, Vec3 normal, int row, BeltBlockEntity belt, double push) {
        // u spans the sprite's full width.
        float u = sprite.m_118409_() + (sprite.m_118410_() - sprite.m_118409_()) * (float) vertex.u;
        // The corner's v within its row, clamped to [0, 1] against rounding, covers only the first
        // half of the sprite's v range.
        float v = sprite.m_118411_() + (sprite.m_118412_() - sprite.m_118411_()) * 0.5F * (float) Math.max(0.0, Math.min(1.0, vertex.v - row));
        // Light is sampled in world coordinates 1/32 block out from the surface along its normal,
        // so the sample point is on the face's outer side; fallbackLight is passed along to
        // RampLightSampler.
        Vec3 sample = Vec3.m_82528_(belt.m_58899_()).m_82549_(pos).m_82549_(normal.m_82490_(0.03125D));
        int light = RampLightSampler.sample(belt.m_58904_(), sample, fallbackLight);
        // push moves the written position along the normal but leaves the light sample point where
        // it was.
        float px = (float) (pos.f_82479_ + normal.f_82479_ * push);
        float py = (float) (pos.f_82480_ + normal.f_82480_ * push);
        float pz = (float) (pos.f_82481_ + normal.f_82481_ * push);
        // Writes a white colour, the default overlay, the sampled light and the normal transformed
        // by the pose's normal matrix.
        out.m_252986_(pose.m_252922_(), px, py, pz).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
    }
}
