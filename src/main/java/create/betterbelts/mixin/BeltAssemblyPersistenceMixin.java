/*
 * Gives every Create belt block entity one extra field of BeltAssemblyData, exposed through
 * BeltAssemblyAccess, and carries it through the entity's write and read methods. The setter only
 * works when a level is present and its f_46443_ flag is false. It ignores an equal value;
 * otherwise it stores the data, calls m_6596_ and then sendData. Writing adds the data to the tag
 * and logs saves made at the assembly's start cell. Reading replaces the field with whatever the
 * tag parses to, and warns when the key was there but unusable.
 */
package create.betterbelts.mixin;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import create.betterbelts.geometry.BeltAssemblyAccess;
import create.betterbelts.geometry.BeltAssemblyData;
import create.betterbelts.geometry.BeltLayout;
import create.betterbelts.geometry.LegacyRampAssemblyBridge;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class BeltAssemblyPersistenceMixin implements BeltAssemblyAccess {

    @Unique
    private BeltAssemblyData betterbelts$assemblyData;

    @Override
    public BeltAssemblyData betterbelts$getAssemblyData() {
        return betterbelts$assemblyData;
    }

    @Override
    public void betterbelts$setAssemblyData(BeltAssemblyData data) {
        BeltBlockEntity blockEntity = (BeltBlockEntity)(Object) this;
        // Throws instead of returning quietly, as the message says, when the level is missing or
        // its f_46443_ flag is set.
        if (blockEntity.m_58904_() == null || blockEntity.m_58904_().f_46443_)
            throw new IllegalStateException("Assembly metadata must be assigned on a loaded server level");
        // Objects.equals treats two nulls as equal, so clearing data that is already empty also
        // returns early, without marking or sending.
        if (Objects.equals(betterbelts$assemblyData, data))
            return;
        betterbelts$assemblyData = data;
        blockEntity.m_6596_();
        blockEntity.sendData();
    }

    @Inject(method = "write", at = @At("RETURN"), require = 1)
    private void betterbelts$writeAssembly(CompoundTag tag, boolean clientPacket, CallbackInfo ci) {
        // With no data, the KEY entry is passed to m_128473_, and neither writeTo nor the log
        // runs.
        if (betterbelts$assemblyData == null) {
            tag.m_128473_(BeltAssemblyData.KEY);
            return;
        }
        betterbelts$assemblyData.writeTo(tag);
        BeltBlockEntity blockEntity = (BeltBlockEntity)(Object) this;
        BlockPos pos = blockEntity.m_58899_();
        BeltLayout.Cell expectedStart = betterbelts$assemblyData.endpoints().start();
        // Logs only for saves, not client packets, and only at the cell named as the assembly's
        // start, so other segments of the same assembly write silently.
        if (!clientPacket && pos.m_123341_() == expectedStart.x()
            && pos.m_123342_() == expectedStart.y() && pos.m_123343_() == expectedStart.z()) {
            LogUtils.getLogger().info(
                "BeltAssembly WRITE pos={} packet=false keyPresent={}",
                pos, tag.m_128425_(BeltAssemblyData.KEY, 10));
        }
    }

    @Inject(method = "read", at = @At("RETURN"), require = 1)
    private void betterbelts$readAssembly(CompoundTag tag, boolean clientPacket, CallbackInfo ci) {
        // An absent or unparseable entry leaves the field null; the previous value is always
        // overwritten, never kept.
        betterbelts$assemblyData = BeltAssemblyData.readFrom(tag).orElse(null);
        BeltBlockEntity blockEntity = (BeltBlockEntity)(Object) this;
        LegacyRampAssemblyBridge.logRead(blockEntity, betterbelts$assemblyData, clientPacket);
        // The warning tells a tag that had the key but failed to parse apart from one that simply
        // had none.
        if (tag.m_128441_(BeltAssemblyData.KEY) && betterbelts$assemblyData == null) {
            LogUtils.getLogger().warn(
                "BeltAssembly READ rejected pos={} packet={} reason=invalid-or-unsupported-data",
                blockEntity.m_58899_(), clientPacket);
        }
    }
}
