// Stand-in for Minecraft (not the real class): the two ways shapes are combined, AND and OR.
package net.minecraft.world.phys.shapes;

public final class BooleanOp {
    /**
     * Only two named markers with no logic, while Minecraft's ops are functions of two booleans.
     */
    public static final BooleanOp f_82689_ = new BooleanOp("AND");
    public static final BooleanOp f_82695_ = new BooleanOp("OR");

    private final String name;

    private BooleanOp(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
