// Stand-in for Minecraft (not the real class): an item stack lying or falling in the world.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, .25f, .25f);
        this.stack = stack;
        setPos(x, y, z);
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public void m_32060_() {
        pickupDelay = 10;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    /** Falls by gravity onto the collision boxes below, lands on the block it rests on, then touches those its box is in. */
    @Override
    public void tick() {
        // Items never age, despawn or merge with nearby stacks in this stub, unlike Minecraft.
        if (pickupDelay > 0) pickupDelay--;
        Vec3 motion = m_20184_().m_82520_(0, -.04, 0);
        AABB box = m_20191_();
        double dy = motion.f_82480_;
        BlockPos support = null;
        // One cell around too, as the game's collision does for shapes that reach past their block (ramps).
        for (BlockPos pos : BlockPos.m_121940_(cell(box.minX - 1, box.f_82289_ + dy - 1, box.minZ - 1), cell(box.maxX + 1, box.f_82289_, box.maxZ + 1))) {
            BlockState state = level.m_8055_(pos);
            for (AABB part : state.m_60742_(level, pos, CollisionContext.m_82749_()).toAabbs()) {
                AABB b = part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                if (b.maxX > box.minX && b.minX < box.maxX && b.maxZ > box.minZ && b.minZ < box.maxZ
                        && b.f_82292_ <= box.f_82289_ + 1e-7 && b.f_82292_ > box.f_82289_ + dy) {
                    dy = b.f_82292_ - box.f_82289_;
                    support = pos;
                }
            }
        }
        boolean landed = support != null;
        Vec3 position = m_20182_();
        setPos(position.f_82479_ + motion.f_82479_, position.f_82480_ + dy, position.f_82481_ + motion.f_82481_);
        // Ground friction is always 0.6 here, unlike Minecraft, which takes it from the block
        // below, so items slide farther on ice.
        double friction = landed ? .98 * .6 : .98;
        m_20256_(new Vec3(motion.f_82479_ * friction, landed ? 0 : dy * .98, motion.f_82481_ * friction));
        box = m_20191_();
        if (landed) level.m_8055_(support).m_60734_().m_5548_(level, this);
        for (BlockPos pos : BlockPos.m_121940_(cell(box.minX + 1e-7, box.f_82289_ + 1e-7, box.minZ + 1e-7),
                cell(box.maxX - 1e-7, box.f_82292_ - 1e-7, box.maxZ - 1e-7))) {
            if (!m_6084_()) return;
            BlockState state = level.m_8055_(pos);
            state.m_60734_().m_7892_(state, level, pos.m_7949_(), this);
        }
    }

    private static BlockPos cell(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
