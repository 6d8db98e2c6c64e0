// Stand-in for the host: the fluid in a block.
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState FLOWING = new FluidState(false);

    public boolean m_76178_() {
        return empty;
    }
}
