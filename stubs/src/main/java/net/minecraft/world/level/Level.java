// Stand-in for Minecraft (not the real class): a level that holds block states, block entities and entities, and ticks them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    public final boolean f_46443_;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final Set<BlockPos> forbidden = new HashSet<>();
    private final Map<BlockPos, Integer> light = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final MinecraftServer server;
    private long gameTime;
    private int blockUpdates;

    public record PlayedSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public Level(boolean clientSide) {
        f_46443_ = clientSide;
        server = clientSide ? null : new MinecraftServer();
    }

    /** Packed block and sky light at a position; full bright where none was set. */
    public int getLightColor(BlockPos pos) {
        return light.getOrDefault(pos, 0xF000F0);
    }

    public void setLightColor(BlockPos pos, int packed) {
        light.put(pos.m_7949_(), packed);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sets the state; a new block drops the old block entity, and an EntityBlock gets one if it has none. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        // No neighbour updates or onPlace and onRemove calls in this stub, unlike Minecraft's
        // setBlock.
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (state.m_60734_() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) blockEntities.remove(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.m_60734_() instanceof EntityBlock block) setBlockEntity(block.newBlockEntity(pos, state));
        return true;
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.m_58899_(), be);
    }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && !unloadedChunks.contains(chunk(pos));
    }

    /** Loads or unloads the 16x16 chunk column holding pos. */
    public void setLoaded(BlockPos pos, boolean loaded) {
        if (loaded) unloadedChunks.remove(chunk(pos));
        else unloadedChunks.add(chunk(pos));
    }

    private static long chunk(BlockPos pos) {
        return ((long) (pos.m_123341_() >> 4) << 32) ^ (pos.m_123343_() >> 4 & 0xFFFFFFFFL);
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public ResourceKey<Level> m_46472_() {
        // Always the overworld in this stub.
        return OVERWORLD;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return !forbidden.contains(pos);
    }

    /** Makes mayInteract refuse pos. */
    public void forbid(BlockPos pos) {
        forbidden.add(pos.m_7949_());
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only counts calls here, unlike Minecraft, which sends the change to clients.
        blockUpdates++;
    }

    public int getBlockUpdates() {
        return blockUpdates;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the call here, unlike Minecraft, which sends the sound to nearby players
        // other than player.
        sounds.add(new PlayedSound(player, pos, sound, source, volume, pitch));
    }

    public List<PlayedSound> getPlayedSounds() {
        return sounds;
    }

    public boolean m_7967_(Entity entity) {
        // Always accepted in this stub, unlike Minecraft, which refuses a duplicate UUID and fires
        // the Forge join event.
        entities.add(entity);
        return true;
    }

    /** The entities still alive. */
    public List<Entity> getEntities() {
        return entities.stream().filter(Entity::m_6084_).toList();
    }

    /** One game tick: time advances, block entities tick, then entities tick. */
    public void tick() {
        gameTime++;
        // Block entities tick before entities here, unlike Minecraft's server level, which ticks
        // entities first.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) be.tick();
        for (Entity entity : new ArrayList<>(entities)) if (entity.m_6084_()) entity.tick();
        entities.removeIf(entity -> !entity.m_6084_());
    }
}
