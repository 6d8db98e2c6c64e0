/*
 * Resolves the village a villager belongs to and caches its UUID in persistent data under TAG. get
 * reuses a stored id that ShelterData still resolves, rewriting it to the id ShelterData reports
 * if they differ. Otherwise it drops the stored id and binds to the village nearest the villager's
 * home. bind sets a village only when ShelterData.editable allows both the requested village and
 * the current one.
 */
package ru.valtalor.shelter;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;

public final class VillageBinding {
    private static final String TAG = "ValtalorVillage";

    private VillageBinding() {
    }

    /**
     * Uses the remembered position only when it is in the villager's current dimension; otherwise
     * it falls back to the villager's own position.
     */
    public static BlockPos home(Villager villager) {
        Optional<GlobalPos> remembered = villager.m_6274_().m_21952_(MemoryModuleType.f_26359_);
        if (remembered.isPresent() && remembered.get().m_122640_().equals(villager.m_9236_().m_46472_())) {
            return remembered.get().m_122646_();
        }
        return villager.m_20183_();
    }

    public static UUID get(Villager villager) {
        if (!(villager.m_9236_() instanceof ServerLevel level)) return null;
        ShelterData data = ShelterData.get(level);
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128403_(TAG)) {
            UUID id = tag.m_128342_(TAG);
            ShelterData.Village existing = data.village(id);
            if (existing != null) {
                // The lookup can return a village whose id differs from the stored one; the tag is
                // rewritten to that id.
                if (!id.equals(existing.id())) tag.m_128362_(TAG, existing.id());
                return existing.id();
            }
            // The stale id is removed before the fallback, so when no village is near, the tag
            // stays absent and null is returned.
            tag.m_128473_(TAG);
        }
        ShelterData.Village village = data.nearestVillage(home(villager));
        if (village == null) return null;
        tag.m_128362_(TAG, village.id());
        return village.id();
    }

    public static boolean bind(Villager villager, UUID requested, UUID actor, boolean operator) {
        if (!(villager.m_9236_() instanceof ServerLevel level)) return false;
        ShelterData data = ShelterData.get(level);
        // get may itself store the nearest-village binding, so a refused bind can still leave the
        // villager bound.
        UUID old = get(villager);
        if (!data.editable(requested, actor, operator)
                || (old != null && !data.editable(old, actor, operator))) return false;
        // Stores data.canonical(requested), not the raw requested id.
        villager.getPersistentData().m_128362_(TAG, data.canonical(requested));
        return true;
    }
}
