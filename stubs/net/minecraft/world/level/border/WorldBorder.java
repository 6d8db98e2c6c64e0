// Stand-in for the host: the world border, a square of the given half size around 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public double size = 29_999_984;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < size && Math.abs(pos.m_123343_() + 0.5) < size;
    }
}
