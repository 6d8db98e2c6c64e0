// Stand-in for the host: per-level data that the storage saves.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void m_77762_() {
        dirty = true;
    }

    public boolean m_77764_() {
        return dirty;
    }

    public abstract CompoundTag m_7176_(CompoundTag tag);
}
