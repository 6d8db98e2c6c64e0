// Stand-in for the host: a level's saved data by name, with the tags it was saved as.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    public final Map<String, CompoundTag> saved;

    public DimensionDataStorage(Map<String, CompoundTag> saved) {
        this.saved = saved;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> saved.containsKey(key) ? load.apply(saved.get(key).m_6426_()) : create.get());
    }

    public void m_78151_() {
        // Every cached entry is written, dirty or not, and its flag stays set; Minecraft writes
        // only dirty data.
        cache.forEach((name, data) -> saved.put(name, data.m_7176_(new CompoundTag())));
    }
}
