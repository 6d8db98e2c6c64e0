/*
 * Holds a per-level saved store of villages and of the shelter points bound to them, plus an alias
 * map that points merged village ids at the village that absorbed them. load reads NBT up to fixed
 * size caps and skips malformed entries. A shelter with no known village joins a nearby village of
 * the same owner, or gets a new legacy village. Data older than version 3 also has its close
 * same-owner villages merged. Lookups resolve ids through canonical, distances are squared so they
 * are compared against squared radii, and each mutating method calls m_77762_ after a change.
 */
package ru.valtalor.shelter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ShelterData extends SavedData {
    public record Shelter(UUID id, UUID owner, BlockPos pos, UUID village) {}
    public record Village(UUID id, UUID owner, BlockPos center, String name, boolean legacy) {}
    private final List<Shelter> shelters = new ArrayList<>();
    /**
     * Keeps insertion order, so the findFirst searches in load and add pick the earliest-inserted
     * matching village.
     */
    private final Map<UUID, Village> villages = new LinkedHashMap<>();
    /**
     * Maps an absorbed village id to the id that survived. canonical reads this only one level
     * deep, so mergeOldGroups stores each id's final root directly.
     */
    private final Map<UUID, UUID> aliases = new HashMap<>();
    public static ShelterData get(ServerLevel l) { return l.m_8895_().m_164861_(ShelterData::load, ShelterData::new, "valtalor_shelters"); }
    /**
     * Gives the squared distance in X and Z only, ignoring height. For example, (0,64,0) and
     * (3,10,4) give 9+16=25, which is a distance of 5.
     */
    static double horizontal(BlockPos a, BlockPos b) { double x = (double) a.m_123341_()-b.m_123341_(), z = (double) a.m_123343_()-b.m_123343_(); return x*x+z*z; }

    public static ShelterData load(CompoundTag tag) {
        ShelterData data = new ShelterData();
        ListTag villageTags = tag.m_128437_("Villages", 10);
        for (int i = 0; i < Math.min(villageTags.size(), 512); i++) {
            CompoundTag vt = villageTags.m_128728_(i);
            // Skips entries without Id or Owner UUIDs or without a long (tag type 4) Center.
            if (!vt.m_128403_("Id") || !vt.m_128403_("Owner") || !vt.m_128425_("Center", 4)) continue;
            UUID id = vt.m_128342_("Id"); data.villages.put(id, new Village(id, vt.m_128342_("Owner"), BlockPos.m_122022_(vt.m_128454_("Center")), vt.m_128461_("Name"), vt.m_128471_("Legacy")));
        }
        ListTag list = tag.m_128437_("Shelters", 10);
        for (int i = 0; i < Math.min(list.size(), 2048); i++) {
            CompoundTag t = list.m_128728_(i);
            if (!t.m_128403_("Id") || !t.m_128403_("Owner") || !t.m_128425_("Pos", 4)) continue;
            BlockPos pos = BlockPos.m_122022_(t.m_128454_("Pos"));
            // Drops positions beyond ±29,999,984 in X or Z. The long cast keeps Math.abs from
            // overflowing on Integer.MIN_VALUE.
            if (Math.abs((long) pos.m_123341_()) > 29_999_984 || Math.abs((long) pos.m_123343_()) > 29_999_984) continue;
            UUID owner = t.m_128342_("Owner"); UUID village = t.m_128403_("Village") ? t.m_128342_("Village") : null;
            // An orphan shelter joins the first village of the same owner within 128 blocks
            // horizontally. Otherwise a legacy village is created at the shelter, reusing the
            // shelter's id, and later orphans of that owner nearby then join it.
            if (village == null || !data.villages.containsKey(village)) {
                Village legacy = data.villages.values().stream().filter(candidate -> candidate.owner.equals(owner) && horizontal(candidate.center, pos) <= 128.0 * 128.0).findFirst().orElse(null);
                village = legacy == null ? t.m_128342_("Id") : legacy.id;
                if (legacy == null) data.villages.put(village, new Village(village, owner, pos, "Деревня", true));
            }
            // When shelter ids repeat, only the first occurrence is kept.
            if (data.shelters.stream().noneMatch(shelter -> shelter.id.equals(t.m_128342_("Id")))) data.shelters.add(new Shelter(t.m_128342_("Id"), owner, pos, village));
        }
        ListTag aliasTags = tag.m_128437_("Aliases", 10);
        // Aliases whose target village is absent are discarded.
        for (int i = 0; i < Math.min(aliasTags.size(), 2048); i++) { CompoundTag a = aliasTags.m_128728_(i); if (a.m_128403_("From") && a.m_128403_("To") && data.villages.containsKey(a.m_128342_("To"))) data.aliases.put(a.m_128342_("From"), a.m_128342_("To")); }
        // A missing Version reads as 0, so it also triggers the merge. The data is then flagged so
        // the merged form gets written back.
        if (tag.m_128451_("Version") < 3) { data.mergeOldGroups(); data.m_77762_(); }
        return data;
    }

    // Joins same-owner villages whose points lie within 128 blocks of each other; merged ids become aliases.
    private void mergeOldGroups() {
        // Works as a union-find over village ids. Each village's points are its center plus its
        // shelters' positions, and every pair of same-owner villages is compared. For example, A
        // centered at x=0 and B centered at x=200 with a shelter at x=100 are 100 ≤ 128 apart, so
        // B joins A.
        List<UUID> ids = new ArrayList<>(villages.keySet()); Map<UUID, UUID> parent = new HashMap<>(); Map<UUID, List<BlockPos>> points = new HashMap<>();
        for (UUID id : ids) { parent.put(id, id); points.put(id, new ArrayList<>(List.of(villages.get(id).center))); }
        for (Shelter shelter : shelters) points.get(shelter.village).add(shelter.pos);
        for (int i = 0; i < ids.size(); i++) for (int j = i+1; j < ids.size(); j++) {
            UUID a = ids.get(i), b = ids.get(j); if (!villages.get(a).owner.equals(villages.get(b).owner)) continue;
            boolean close = points.get(a).stream().anyMatch(pa -> points.get(b).stream().anyMatch(pb -> horizontal(pa, pb) <= 128.0 * 128.0));
            // Walks both parent chains to their roots. The later root is attached under the
            // earlier one, so the first village in insertion order survives a merge.
            if (!close) continue; UUID ra = a, rb = b; while (!parent.get(ra).equals(ra)) ra = parent.get(ra); while (!parent.get(rb).equals(rb)) rb = parent.get(rb); if (!ra.equals(rb)) parent.put(rb, ra);
        }
        // Absorbed villages are removed, and their ids become aliases of the root. The root keeps
        // its own center, name and legacy flag.
        for (UUID id : ids) { UUID root = id; while (!parent.get(root).equals(root)) root = parent.get(root); if (!id.equals(root)) { aliases.put(id, root); villages.remove(id); } }
        // Shelter records are immutable, so a shelter whose village changed is replaced in place.
        for (int i = 0; i < shelters.size(); i++) { Shelter shelter = shelters.get(i), moved = new Shelter(shelter.id, shelter.owner, shelter.pos, canonical(shelter.village)); if (!moved.village.equals(shelter.village)) shelters.set(i, moved); }
    }

    /**
     * Returns null for null and returns unknown ids unchanged.
     */
    public UUID canonical(UUID village) { return village == null ? null : aliases.getOrDefault(village, village); }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        // Always writes version 3, so reloading saved data skips the merge.
        tag.m_128405_("Version", 3); ListTag villageTags = new ListTag(), shelterTags = new ListTag();
        for (Village village : villages.values()) { CompoundTag vt = new CompoundTag(); vt.m_128362_("Id", village.id); vt.m_128362_("Owner", village.owner); vt.m_128356_("Center", village.center.m_121878_()); vt.m_128359_("Name", village.name); vt.m_128379_("Legacy", village.legacy); villageTags.add(vt); }
        for (Shelter s : shelters) { CompoundTag t = new CompoundTag(); t.m_128362_("Id", s.id); t.m_128362_("Owner", s.owner); t.m_128362_("Village", s.village); t.m_128356_("Pos", s.pos.m_121878_()); shelterTags.add(t); }
        // Writes only aliases whose target village still exists. An alias to a village removed by
        // remove stays in memory but is not persisted.
        ListTag aliasTags = new ListTag(); for (var entry : aliases.entrySet()) if (villages.containsKey(entry.getValue())) { CompoundTag a = new CompoundTag(); a.m_128362_("From", entry.getKey()); a.m_128362_("To", entry.getValue()); aliasTags.add(a); }
        tag.m_128365_("Villages", villageTags); tag.m_128365_("Shelters", shelterTags); tag.m_128365_("Aliases", aliasTags);
        return tag;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<Shelter> all() { return List.copyOf(shelters); }
    public Village village(UUID id) { return villages.get(canonical(id)); }
    public Shelter byId(UUID id) { return shelters.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null); }
    /**
     * Returns shelters within radius, nearest first, using m_123331_ against radius squared.
     */
    public List<Shelter> nearby(BlockPos pos, int radius) { return shelters.stream().filter(s -> s.pos.m_123331_(pos) <= (double) radius * radius).sorted(Comparator.comparingDouble(s -> s.pos.m_123331_(pos))).toList(); }
    /**
     * Does no distance filtering; pos only orders the village's shelters by horizontal distance.
     */
    public List<Shelter> inVillage(UUID id, BlockPos pos) { UUID village = canonical(id); return shelters.stream().filter(s -> s.village.equals(village)).sorted(Comparator.comparingDouble(s -> horizontal(s.pos, pos))).toList(); }
    /**
     * Scores a village as the smallest squared horizontal distance from pos to its center or to
     * any of its shelters.
     */
    private double distance(Village village, BlockPos pos) { double score = horizontal(village.center, pos); for (Shelter s : shelters) if (s.village.equals(village.id)) score = Math.min(score, horizontal(s.pos, pos)); return score; }
    /**
     * Considers only villages that have at least one shelter and score within VILLAGE_RADIUS
     * squared. The lowest score wins, and the result is null if none qualify.
     */
    public Village nearestVillage(BlockPos pos) { Set<UUID> withShelters = new HashSet<>(); for (Shelter s : shelters) withShelters.add(s.village); return villages.values().stream().filter(v -> distance(v, pos) <= (double) ShelterConfig.VILLAGE_RADIUS.get() * ShelterConfig.VILLAGE_RADIUS.get()).filter(v -> withShelters.contains(v.id)).min(Comparator.comparingDouble(v -> distance(v, pos))).orElse(null); }
    public boolean editable(UUID id, UUID player, boolean operator) { Village village = village(id); return village != null && (operator || village.owner.equals(player)); }
    /**
     * A page village the player may edit is returned whatever its distance. Otherwise the nearest
     * village the player owns within VILLAGE_RADIUS is chosen, including villages with no
     * shelters.
     */
    public Village existingBookVillage(UUID player, BlockPos pos, UUID pageId, boolean operator) { Village anchor = village(pageId); double range = (double) ShelterConfig.VILLAGE_RADIUS.get() * ShelterConfig.VILLAGE_RADIUS.get(); if (anchor != null && editable(anchor.id, player, operator)) return anchor; return villages.values().stream().filter(v -> v.owner.equals(player) && distance(v, pos) <= range).min(Comparator.comparingDouble(v -> distance(v, pos))).orElse(null); }
    /**
     * Returns null when the page names a village the player cannot edit. Otherwise it reuses an
     * existing village or creates one, and creation itself can return null at its limits.
     */
    public UUID bookVillage(UUID player, BlockPos pos, UUID pageId, String name, boolean operator) { if (village(pageId) != null && !editable(pageId, player, operator)) return null; Village existing = existingBookVillage(player, pos, pageId, operator); return existing != null ? existing.id : createVillage(player, pos, name); }
    /**
     * Refuses with null at 512 villages in the level or at 16 villages for this owner.
     */
    public UUID createVillage(UUID player, BlockPos center, String name) { if (villages.size() >= 512 || villages.values().stream().filter(v -> v.owner.equals(player)).count() >= 16) return null; UUID id = UUID.randomUUID(); villages.put(id, new Village(id, player, center.m_7949_(), name, false)); m_77762_(); return id; }
    /**
     * Moving a center also clears the legacy flag.
     */
    public void center(UUID id, BlockPos pos) { Village v = village(id); if (v != null) { villages.put(v.id, new Village(v.id, v.owner, pos.m_7949_(), v.name, false)); m_77762_(); } }

    public Shelter at(ServerLevel level, BlockPos pos) {
        // A marker within 3 blocks wins first. Failing that, the nearest shelter within 20 whose
        // ShelterArea cells contain pos is used.
        var direct = nearby(pos, 3); if (!direct.isEmpty()) return direct.get(0);
        return nearby(pos, 20).stream().filter(s -> ShelterArea.cells(level, s).contains(pos)).findFirst().orElse(null);
    }

    /**
     * Uses the first village of the owner whose center is strictly less than 128 blocks away.
     * Otherwise bookVillage runs without a page. If that yields null, the three-argument add
     * returns its failure message.
     */
    public String add(UUID owner, BlockPos pos) { Village village = villages.values().stream().filter(v -> v.owner.equals(owner) && horizontal(v.center, pos) < 128.0 * 128.0).findFirst().orElse(null); return add(owner, pos, village == null ? bookVillage(owner, pos, null, "Деревня", false) : village.id); }

    public String add(UUID owner, BlockPos pos, UUID pageId) {
        UUID village = canonical(pageId); if (village == null || !villages.containsKey(village)) return "Не удалось определить деревню книги.";
        if (!nearby(pos, 3).isEmpty()) return "Убежище здесь уже отмечено. Shift + ПКМ по этой точке — удалить.";
        // The 16-shelter cap counts per owner across the whole store and, separately, per village.
        if (shelters.stream().filter(s -> s.owner.equals(owner)).count() >= 16 || inVillage(village, pos).size() >= 16) return "Лимит: 16 убежищ на автора и на деревню.";
        if (shelters.size() >= 2048) return "Достигнут лимит убежищ в измерении.";
        shelters.add(new Shelter(UUID.randomUUID(), owner, pos.m_7949_(), village)); m_77762_(); return "Убежище отмечено: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".";
    }

    public String remove(UUID owner, BlockPos pos, boolean operator) {
        List<Shelter> near = nearby(pos, 3); if (near.isEmpty()) return "Рядом нет отметки убежища."; Shelter s = near.get(0);
        if (!operator && !s.owner.equals(owner)) return "Эту отметку может удалить её автор или оператор.";
        // Deleting a village's last shelter deletes the village as well.
        shelters.remove(s); if (shelters.stream().noneMatch(x -> x.village.equals(s.village))) villages.remove(s.village); m_77762_(); return "Отметка убежища удалена.";
    }
}
