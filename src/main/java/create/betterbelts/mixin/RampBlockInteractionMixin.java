/*
 * Substitutes ramp shapes for belt outline and collision queries, and turns an item entity
 * touching a ramp into a stack on the controller's belt inventory. The contact hook projects the
 * item into ramp coordinates and tests it against either a straight slope or a general ramp
 * profile. It then maps the result to a belt position and slot, and inserts a new
 * TransportedItemStack there. For ramp states the belt's own contact handling is cancelled even
 * when a later check aborts the pickup. Rejections are debug-logged through a per-item, per-reason
 * throttle held in one static map shared by all worlds.
 */
package create.betterbelts.mixin;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.BeltTunnelInteractionHandler;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import create.betterbelts.BetterBeltsDebug;
import create.betterbelts.geometry.GeneralRampProfile;
import create.betterbelts.geometry.RampBlockShapes;
import create.betterbelts.geometry.RampConnectionLayout;
import create.betterbelts.geometry.RampData;
import create.betterbelts.geometry.RampDataAccess;
import create.betterbelts.geometry.RampProperties;
import create.betterbelts.geometry.RampRunTopology;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Performs ramp-specific outline, collision and overflow pickup. Pickup works in
 * ramp coordinates: {@code along} is horizontal displacement from the start
 * block's centre towards the end, {@code side} is the sideways offset, and
 * heights are measured from the start block's centre. Items touching the
 * working surface are inserted into the controller's belt inventory.
 */
@Mixin(value=BeltBlock.class,remap=false)
public abstract class RampBlockInteractionMixin {
	/**
	 * For ramp states the selection outline comes from RampBlockShapes.outline and the belt's own
	 * shape is skipped; every other state falls through to the original method.
	 */
	@Inject(method={"getShape","m_5940_"},at=@At("HEAD"),cancellable=true)private void betterbelts$rampOutline(BlockState state,BlockGetter world,BlockPos pos,CollisionContext context,CallbackInfoReturnable<VoxelShape>cir){if(RampProperties.isRamp(state))cir.setReturnValue(RampBlockShapes.outline(state,world,pos));}
	/**
	 * Collision uses RampBlockShapes.get rather than the outline, so the solid shape may differ
	 * from the selection box; non-ramp states keep the original behaviour.
	 */
	@Inject(method={"getCollisionShape","m_5939_"},at=@At("HEAD"),cancellable=true)private void betterbelts$rampCollision(BlockState state,BlockGetter world,BlockPos pos,CollisionContext context,CallbackInfoReturnable<VoxelShape>cir){if(RampProperties.isRamp(state))cir.setReturnValue(RampBlockShapes.get(state,world,pos));}
	/**
	 * The controller's beltLength must equal rampSpan+1, and straight ramps need a run within
	 * RampRunTopology limits and a rise of exactly one. Straight ramps map along linearly: with
	 * run 3 and span 3, along 1.2 gives position 1.2. That is belt position 1.7 and slot 1 with
	 * the controller at start, or 3−1.2+0.5=2.3 and slot 2 with it at end. General ramps rescale
	 * slope displacement, clamped to [−0.5, length+0.5], onto [−0.5, span+0.5], so −0.5 reaches
	 * belt position 0, then clamps to 0.01.
	 */
	@Inject(method={"entityInside","m_7892_"},at=@At("HEAD"),cancellable=true)private void betterbelts$rampPickup(BlockState state,Level world,BlockPos pos,Entity entity,CallbackInfo ci){if(!RampProperties.isRamp(state)||!(entity instanceof ItemEntity itemEntity))return;ci.cancel();if(world.f_46443_||!itemEntity.m_6084_()||itemEntity.m_32055_().m_41619_()||itemEntity.m_20184_().f_82480_>0.0||!(world.m_7702_(pos)instanceof BeltBlockEntity segment))return;BeltBlockEntity controller=segment.getControllerBE();if(controller==null||!(controller instanceof RampDataAccess access))return;RampData data=access.betterbelts$getRampData();if(data==null||BeltTunnelInteractionHandler.getTunnelOnPosition(world,pos)!=null)return;Vec3 start=Vec3.m_82512_(data.start()),end=Vec3.m_82512_(data.end()),delta=end.m_82546_(start);final double horizontalDistance=Math.hypot(delta.f_82479_,delta.f_82481_);if(horizontalDistance<1.0)return;boolean general=RampProperties.isGeneral(state);if(!general&&(horizontalDistance<RampRunTopology.MIN_RUN||horizontalDistance>RampRunTopology.MAX_RUN||Math.abs(delta.f_82480_)!=1.0))return;int rampSpan=general?RampConnectionLayout.span(data):(int)Math.round(horizontalDistance);if(controller.beltLength!=rampSpan+1)return;Vec3 forward=new Vec3(delta.f_82479_/horizontalDistance,0.0,delta.f_82481_/horizontalDistance),sideways=new Vec3(-forward.f_82481_,0.0,forward.f_82479_);Vec3 item=itemEntity.m_20182_().m_82546_(start);double along=item.m_82526_(forward),side=item.m_82526_(sideways),position;if(general){GeneralRampProfile profile=GeneralRampProfile.get(RampConnectionLayout.horizontal(data),RampConnectionLayout.rise(data));AABB box=itemEntity.m_20191_();double halfX=box.m_82362_()*0.5,halfZ=box.m_82385_()*0.5,halfAlong=Math.abs(forward.f_82479_)*halfX+Math.abs(forward.f_82481_)*halfZ,halfSide=Math.abs(sideways.f_82479_)*halfX+Math.abs(sideways.f_82481_)*halfZ;if(side+halfSide<-0.4375-betterbelts$CONTACT_TOLERANCE||side-halfSide>0.4375+betterbelts$CONTACT_TOLERANCE){betterbelts$reject(world,pos,itemEntity,"outside-width",along,side);return;}double q0=along-halfAlong,q1=along+halfAlong,y0=box.f_82289_-start.f_82480_,y1=box.f_82292_-start.f_82480_,down=0.1875,up=0.3125;boolean touches=betterbelts$touches(profile,q0,q1,y0,y1,-0.4375,profile.length+0.4375,down,up,betterbelts$CONTACT_TOLERANCE);touches|=betterbelts$touches(profile,q0,q1,y0,y1,-0.503125,-0.378125,0.0,0.25,betterbelts$CONTACT_TOLERANCE);touches|=betterbelts$touches(profile,q0,q1,y0,y1,profile.length+0.378125,profile.length+0.503125,0.0,0.25,betterbelts$CONTACT_TOLERANCE);if(!touches&&(q0<0.5||q1>profile.horizontal-0.5)){double rim=Math.max(profile.surfaceHeight(q0),Math.max(profile.surfaceHeight(along),profile.surfaceHeight(q1)));touches=y0>=rim-0.125&&y0<=rim+0.25;}if(!touches){betterbelts$reject(world,pos,itemEntity,"no-working-surface-contact",along,side);return;}double displacement=profile.cos*along+profile.sin*((y0+y1)*0.5);position=(Mth.m_14008_(displacement,-0.5,profile.length+0.5)+0.5)*(rampSpan+1)/(profile.length+1.0)-0.5;}else{if(along<-0.4375||along>horizontalDistance+0.4375||Math.abs(side)>0.4375)return;double surface=start.f_82480_+Mth.m_14008_(along,0.0,horizontalDistance)*delta.f_82480_/horizontalDistance+0.3125;AABB box=itemEntity.m_20191_();if(box.f_82289_<surface-0.125||box.f_82289_>surface+0.25)return;position=along*rampSpan/horizontalDistance;}boolean forwardDirection=controller.m_58899_().equals(data.start());if(!forwardDirection&&!controller.m_58899_().equals(data.end()))return;double beltPosition=Mth.m_14008_(forwardDirection?position+0.5:rampSpan-position+0.5,0.01,controller.beltLength-0.01);int slot=Mth.m_14045_((int)Math.floor(beltPosition),0,controller.beltLength-1);BeltInventory inventory=controller.getInventory();if(inventory==null)return;if(!inventory.canInsertAtFromSide(slot,Direction.UP)){if(general)betterbelts$reject(world,pos,itemEntity,"inventory-reject",along,side);return;}TransportedItemStack inserted=new TransportedItemStack(itemEntity.m_32055_().m_41777_());inserted.beltPosition=(float)beltPosition;inserted.prevBeltPosition=(float)beltPosition;inserted.prevSideOffset=0.0F;inserted.sideOffset=0.0F;inserted.insertedAt=slot;inserted.insertedFrom=Direction.UP;inventory.addItem(inserted);itemEntity.m_146870_();controller.m_6596_();controller.notifyUpdate();if(BetterBeltsDebug.LOG)LogUtils.getLogger().info("[RampPickup] event=accepted contact=profile-v2 segment={} controller={} offset={} item={}",pos,controller.m_58899_(),beltPosition,inserted.stack);}

	/**
	 * Slack of 1/32 block added to the general-ramp ±0.4375 width check and to every touches call.
	 * Contact counts against three sloped bands. The working surface runs from −0.4375 to
	 * length+0.4375 along the slope, 0.1875 to 0.3125 off it, and two end caps 0.125 long span 0
	 * to 0.25. Near either end, an item missing all bands still counts if its box bottom lies from
	 * 0.125 below to 0.25 above the highest profile surface under its two edges and centre.
	 * Straight ramps use the same window around the slope line raised by 0.3125, without this
	 * slack.
	 */
	@Unique private static final double betterbelts$CONTACT_TOLERANCE=0.03125;
	/** Tests an item box given in horizontal/height ramp coordinates against a box in the sloped frame (s along the slope, r normal to it). */
	@Unique private static boolean betterbelts$touches(GeneralRampProfile profile,double q0,double q1,double y0,double y1,double s0,double s1,double r0,double r1,double tolerance){double qc=(q0+q1)*0.5,yc=(y0+y1)*0.5,qh=(q1-q0)*0.5,yh=(y1-y0)*0.5,sc=(s0+s1)*0.5,rc=(r0+r1)*0.5,sh=(s1-s0)*0.5,rh=(r1-r0)*0.5,boxQ=profile.cos*sc-profile.sin*rc,boxY=profile.sin*sc+profile.cos*rc,boxHalfQ=profile.cos*sh+Math.abs(profile.sin)*rh,boxHalfY=Math.abs(profile.sin)*sh+profile.cos*rh;if(Math.abs(qc-boxQ)>qh+boxHalfQ+tolerance||Math.abs(yc-boxY)>yh+boxHalfY+tolerance)return false;double centerS=profile.cos*qc+profile.sin*yc,centerR=-profile.sin*qc+profile.cos*yc,itemS=profile.cos*qh+Math.abs(profile.sin)*yh,itemR=Math.abs(profile.sin)*qh+profile.cos*yh;return Math.abs(centerS-sc)<=itemS+sh+tolerance&&Math.abs(centerR-rc)<=itemR+rh+tolerance;}
	/**
	 * Holds the last logged game time for each key of dimension, item identifier and reason. A
	 * repeat within 20 ticks is skipped, but a stored time later than now logs again. At 512 keys
	 * the whole map is cleared rather than single entries evicted, so throttling restarts for
	 * every item at once.
	 */
	@Unique private static final Map<String,Long>betterbelts$pickupRejectTimes=new HashMap<>();
	/** Logs a pickup rejection in debug mode, at most once per 20 ticks for each item and reason. */
	@Unique private static void betterbelts$reject(Level world,BlockPos pos,ItemEntity itemEntity,String reason,double along,double side){if(!BetterBeltsDebug.LOG)return;String key=world.m_46472_().m_135782_()+":"+itemEntity.m_20148_()+":"+reason;long now=world.m_46467_();Long prev=betterbelts$pickupRejectTimes.get(key);if(prev!=null&&now>=prev&&now-prev<20L)return;if(betterbelts$pickupRejectTimes.size()>=512)betterbelts$pickupRejectTimes.clear();betterbelts$pickupRejectTimes.put(key,now);LogUtils.getLogger().info("[RampPickup] event=rejected contact=profile-v2 reason={} segment={} entity={} along={} across={} itemBox={}",reason,pos,itemEntity.m_19879_(),along,side,itemEntity.m_20191_());}
}
