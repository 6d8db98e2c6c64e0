/*
 * Finds the cells a shelter offers by flood-filling safe positions outward from its marker, and
 * caches each result per level and shelter id for a short time. cells() serves the cache while the
 * marker is unchanged and the entry unexpired, and rescans otherwise; invalidate, clear and
 * clearAll let callers drop entries after a shelter changes.
 */
package ru.valtalor.shelter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ShelterArea {
    private record Cached(BlockPos marker, long until, List<BlockPos> cells) {
    }

    /**
     * Weak keys let a level's cache be dropped once the level object is no longer referenced
     * elsewhere.
     */
    private static final Map<ServerLevel, Map<UUID, Cached>> CACHE = new WeakHashMap<>();

    private ShelterArea() {
    }

    public static void clear(ServerLevel level) {
        CACHE.remove(level);
    }

    public static void invalidate(ServerLevel level, UUID id) {
        Map<UUID, Cached> levelCache = CACHE.get(level);
        if (levelCache != null) {
            levelCache.remove(id);
        }
    }

    public static void clearAll() {
        CACHE.clear();
    }

    public static List<BlockPos> cells(ServerLevel level, ShelterData.Shelter shelter) {
        Map<UUID, Cached> levelCache = CACHE.computeIfAbsent(level, ignored -> new HashMap<>());
        Cached cached = levelCache.get(shelter.id());
        if (cached != null && cached.marker.equals(shelter.pos()) && cached.until > level.m_46467_()) {
            return cached.cells;
        }
        // Past 2048 shelters the whole level map is emptied rather than evicting one entry,
        // bounding memory.
        if (levelCache.size() > 2048) {
            levelCache.clear();
        }
        List<BlockPos> cells = scan(level, shelter.pos());
        // Entries expire 80 past the current level time read above, so changes are picked up
        // within that span even without invalidate.
        levelCache.put(shelter.id(), new Cached(shelter.pos(), level.m_46467_() + 80L, cells));
        return cells;
    }

    public static List<BlockPos> scan(ServerLevel level, BlockPos marker) {
        if (!ShelterSafety.safe(level, marker)) {
            return List.of();
        }
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(marker);
        seen.add(marker);
        // Stops after 192 cells or 1800 probed positions, whichever comes first.
        while (!queue.isEmpty() && result.size() < 192 && seen.size() < 1800) {
            BlockPos current = queue.removeFirst();
            result.add(current);
            // Per side, take the first reachable cell on the same level, one lower or one higher.
            for (int[] side : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                for (int vertical : new int[]{0, -1, 1}) {
                    BlockPos next = current.m_7918_(side[0], vertical, side[1]);
                    // Positions beyond 12 horizontally or 8 vertically from the marker are
                    // ignored; seen.add runs before the safety check, so an unsafe position is
                    // tested once and never retried from another neighbour.
                    if (Math.abs(next.m_123341_() - marker.m_123341_()) <= 12
                            && Math.abs(next.m_123343_() - marker.m_123343_()) <= 12
                            && Math.abs(next.m_123342_() - marker.m_123342_()) <= 8
                            && seen.add(next)
                            && ShelterSafety.safe(level, next)) {
                        queue.addLast(next);
                        break;
                    }
                }
            }
        }
        // The returned list is immutable, so one cached list can be handed to several callers.
        return List.copyOf(result);
    }
}
