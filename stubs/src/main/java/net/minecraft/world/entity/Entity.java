// Stand-in for Minecraft (not the real class): an entity with a position, motion and a box of its size.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    protected final Level level;
    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private final float width, height;
    protected float eyeHeight;
    private Vec3 position = new Vec3(0, 0, 0), deltaMovement = new Vec3(0, 0, 0);
    private AABB box;
    private boolean removed;
    public boolean f_19864_;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        eyeHeight = height * .85f;
        setPos(0, 0, 0);
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        box = new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public Vec3 m_20182_() {
        return position;
    }

    public AABB m_20191_() {
        return box;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public Vec3 m_20299_(float partialTicks) {
        // Ignores partialTicks in this stub, unlike Minecraft, which interpolates from the
        // previous position.
        return position.m_82520_(0, eyeHeight, 0);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public int m_19879_() {
        return id;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public void m_146870_() {
        removed = true;
    }

    public MinecraftServer m_20194_() {
        return level.getServer();
    }

    /**
     * Empty in this stub, unlike Minecraft's base tick of fire, fluids and portals.
     */
    public void tick() {
    }
}
