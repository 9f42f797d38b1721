// Stand-in for Catnip (not the real class): a level that reads blocks, block entities and time from the level it wraps (as contraptions do).
package net.createmod.catnip.levelWrappers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WrappedLevel extends Level {
    protected final Level level;

    public WrappedLevel(Level level) {
        super(level.f_46443_);
        this.level = level;
    }

    /**
     * Only these four reads are forwarded; Catnip's wrapper also forwards writes, lighting and
     * more.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return level.m_7702_(pos);
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        return level.m_46749_(pos);
    }

    @Override
    public long m_46467_() {
        return level.m_46467_();
    }
}
