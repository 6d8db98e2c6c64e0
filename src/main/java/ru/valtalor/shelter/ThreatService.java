/*
 * Keeps in-memory, per-level state for villager alarms: tracked moving entities, recent blast
 * points, seat reservations and a per-tick pathing budget. All of it lives in a WorldState created
 * lazily for each ServerLevel. joined registers observable entities and may raise an immediate
 * area alarm for a fast dangerous one. tick runs every 10 ticks, samples up to 128 tracked
 * entities in rotation, and alarms villagers near each one's recent path and projected path. An
 * alarm writes a deadline and a threat position into the villager's persistent data under TAG,
 * which active and origin read back.
 */
package ru.valtalor.shelter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ThreatService {
    public static final String TAG = "ValtalorShelter";
    /**
     * A weak map keyed by level, so state does not keep a level reachable. Entries are created by
     * state() and dropped by clear or clearAll.
     */
    private static final Map<ServerLevel, WorldState> WORLDS = new WeakHashMap<>();

    private ThreatService() {
    }

    /**
     * Holds the entity together with the position recorded at its last sample, which becomes the
     * start of the next path segment.
     */
    private record Tracked(Entity entity, Vec3 previous) {
    }

    /**
     * until is the tick after which the blast no longer counts, set 200 ticks after it was
     * recorded.
     */
    private record Blast(Vec3 pos, long until) {
    }

    /**
     * refreshed is the last tick the seat was reserved or refreshed; after 100 more ticks the seat
     * counts as free again.
     */
    private record Seat(UUID resident, long refreshed) {
    }

    private static final class WorldState {
        /**
         * Kept in insertion order so that the eviction at 2048 entries drops the earliest inserted
         * entity.
         */
        final Map<UUID, Tracked> tracked = new LinkedHashMap<>();
        final Map<BlockPos, Seat> seats = new HashMap<>();
        /**
         * Records the last alarm tick per 32-block region for the joined throttle, capped at 256
         * entries.
         */
        final LinkedHashMap<Long, Long> immediateRegions = new LinkedHashMap<>();
        final ArrayDeque<Blast> blasts = new ArrayDeque<>();
        /**
         * alerted and regions are cleared at the start of every tick pass, so they only
         * deduplicate within one pass.
         */
        final Set<UUID> alerted = new HashSet<>();
        final Set<Long> regions = new HashSet<>();
        final Map<UUID, Integer> villageBudgets = new HashMap<>();
        /**
         * Start index of the next round-robin sample in tick.
         */
        int cursor;
        int pathBudget;
        /**
         * Starts at -1 so the first pathBudget call on any tick resets the budgets.
         */
        long budgetTick = -1;
    }

    private static WorldState state(ServerLevel level) {
        // Only writers use this; left, recentBlast and release use WORLDS.get so that they never
        // create state.
        return WORLDS.computeIfAbsent(level, ignored -> new WorldState());
    }

    public static void joined(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || !Technology.observable(entity)) return;
        WorldState state = state(level);
        // An existing key that is put again keeps its place, so this evicts by first insertion,
        // not by last update.
        if (state.tracked.size() >= 2048) state.tracked.remove(state.tracked.keySet().iterator().next());
        state.tracked.put(entity.m_20148_(), new Tracked(entity, entity.m_20182_()));
        boolean abandonedMissile = Technology.projectile(entity)
                && (Technology.antiAir(Technology.owner(entity)) || entity.getPersistentData().m_128403_("PantsirSmartLauncher"));
        if (entity.m_20184_().m_82556_() > 0.0016D
                && (Technology.heavyProjectile(entity) || Technology.aircraftDanger(entity) || abandonedMissile)) {
            // 32-block region key, used to throttle repeated alarms
            long bucket = BlockPos.m_121882_(entity.m_20183_().m_123341_() >> 5,
                    entity.m_20183_().m_123342_() >> 5,
                    entity.m_20183_().m_123343_() >> 5);
            long tick = level.m_46467_();
            // A region with no entry defaults to tick - 20, a gap of 20 ≥ 10, so its first alarm
            // always passes. After an alarm at tick 100, one at tick 105 (gap 5) is suppressed and
            // one at tick 110 passes.
            if (tick - state.immediateRegions.getOrDefault(bucket, tick - 20L) >= 10L) {
                if (state.immediateRegions.size() >= 256) {
                    // The oldest-inserted region is dropped; re-putting an existing region does
                    // not refresh its position.
                    state.immediateRegions.remove(state.immediateRegions.keySet().iterator().next());
                }
                state.immediateRegions.put(bucket, tick);
                alarmArea(level, entity.m_20182_());
            }
        }
    }

    public static void left(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        WorldState state = WORLDS.get(level);
        if (state == null) return;
        state.tracked.remove(entity.m_20148_());
        // Frees any seat held under the leaving entity's UUID as well as its tracking entry.
        release(level, entity.m_20148_());
    }

    public static void clear(ServerLevel level) {
        WORLDS.remove(level);
        ShelterArea.clear(level);
    }

    public static void clearAll() {
        WORLDS.clear();
        ShelterArea.clearAll();
    }

    public static boolean active(Villager villager) {
        CompoundTag shelter = villager.getPersistentData().m_128469_(TAG);
        long now = villager.m_9236_().m_46467_();
        // The decision is left to AlarmRules using the current tick and the stored Until deadline.
        return AlarmRules.active(now, shelter.m_128454_("Until"));
    }

    public static Vec3 origin(Villager villager) {
        CompoundTag shelter = villager.getPersistentData().m_128469_(TAG);
        // Returns the threat position last written by alarm.
        return new Vec3(shelter.m_128459_("X"), shelter.m_128459_("Y"), shelter.m_128459_("Z"));
    }

    public static void alarm(Villager villager, Vec3 threat) {
        // Called only for its binding side effect; the returned village id is discarded.
        VillageBinding.get(villager);
        long now = villager.m_9236_().m_46467_();
        CompoundTag tag = villager.getPersistentData();
        CompoundTag shelter = tag.m_128469_(TAG);
        // The deadline combines the current tick, any existing deadline, QUIET_SECONDS and a
        // per-villager value from 0 to 200. floorMod keeps that value non-negative for negative
        // hashes, so a hash of -5 gives 196.
        shelter.m_128356_("Until", AlarmRules.deadline(
                now,
                shelter.m_128454_("Until"),
                ShelterConfig.QUIET_SECONDS.get(),
                Math.floorMod(villager.m_20148_().hashCode(), 201)));
        shelter.m_128347_("X", threat.f_82479_);
        shelter.m_128347_("Y", threat.f_82480_);
        shelter.m_128347_("Z", threat.f_82481_);
        tag.m_128365_(TAG, shelter);
    }

    public static void stop(Villager villager) {
        villager.getPersistentData().m_128473_(TAG);
    }

    /**
     * The box query is followed by an exact radius check, because the box corners lie outside the
     * sphere. With a radius of 32, an offset of (30, 30, 0) is in the box but has a squared
     * distance of 1800 > 1024, so it is skipped. Returns how many villagers were alarmed.
     */
    public static int alarmArea(ServerLevel level, Vec3 center) {
        int alerted = 0;
        int radius = ShelterConfig.ALARM_RADIUS.get();
        var villagers = level.m_6443_(Villager.class,
                new AABB(center, center).m_82400_(radius),
                Entity::m_6084_);
        for (Villager villager : villagers) {
            if (villager.m_20238_(center) <= (double) radius * radius) {
                alarm(villager, center);
                alerted++;
            }
        }
        return alerted;
    }

    /**
     * Alarms each villager within the alarm radius of the segment from previous to current, at
     * most once per tick pass because of state.alerted. The threat position stored is the
     * segment's end.
     */
    private static void segment(ServerLevel level, WorldState state, Vec3 previous, Vec3 current) {
        int radius = ShelterConfig.ALARM_RADIUS.get();
        // A jump of more than 1024 blocks collapses the segment to a point, so the query box does
        // not span the whole jump.
        if (previous.m_82557_(current) > 1024.0D * 1024.0D) previous = current;
        AABB bounds = new AABB(previous, current).m_82400_(radius);
        double maxSq = (double) radius * radius;
        for (Villager villager : level.m_6443_(Villager.class, bounds, Entity::m_6084_)) {
            if (state.alerted.contains(villager.m_20148_())) continue;
            if (AlarmRules.segmentDistanceSqr(
                    villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                    previous.f_82479_, previous.f_82480_, previous.f_82481_,
                    current.f_82479_, current.f_82480_, current.f_82481_) <= maxSq) {
                alarm(villager, current);
                state.alerted.add(villager.m_20148_());
            }
        }
    }

    public static void blast(ServerLevel level, Vec3 pos) {
        WorldState state = state(level);
        long now = level.m_46467_();
        // Capped at 128 by dropping the oldest blast.
        if (state.blasts.size() >= 128) state.blasts.removeFirst();
        state.blasts.addLast(new Blast(pos, now + 200L));
        alarmArea(level, pos);
    }

    public static boolean recentBlast(ServerLevel level, Vec3 pos) {
        WorldState state = WORLDS.get(level);
        if (state == null) return false;
        long now = level.m_46467_();
        // A blast matches while it is unexpired and within 32 blocks (1024 squared).
        return state.blasts.stream().anyMatch(blast -> blast.until > now && blast.pos.m_82557_(pos) <= 1024.0D);
    }

    public static boolean pathBudget(ServerLevel level) {
        return pathBudget(level, null);
    }

    /**
     * Grants up to 16 requests per tick across the level and 4 per village key. A null village is
     * one shared key. On a single tick, the 5th request for one village fails, and so does the
     * 17th request overall. Budgets reset lazily on the first request of a new tick.
     */
    public static boolean pathBudget(ServerLevel level, UUID village) {
        WorldState state = state(level);
        long tick = level.m_46467_();
        if (state.budgetTick != tick) {
            state.budgetTick = tick;
            state.pathBudget = 16;
            state.villageBudgets.clear();
        }
        int villageLimit = state.villageBudgets.getOrDefault(village, 4);
        if (state.pathBudget <= 0 || villageLimit <= 0) return false;
        state.pathBudget--;
        state.villageBudgets.put(village, villageLimit - 1);
        return true;
    }

    public static boolean seatFree(ServerLevel level, BlockPos seat, UUID villager) {
        Seat current = state(level).seats.get(seat);
        // Free when unreserved, held by the same villager, or not refreshed for more than 100
        // ticks.
        return current == null || current.resident.equals(villager) || current.refreshed + 100L < level.m_46467_();
    }

    public static void reserve(ServerLevel level, BlockPos seat, UUID villager) {
        // Releasing first leaves the villager with at most the seat reserved here; refreshSeat
        // skips this step.
        release(level, villager);
        state(level).seats.put(seat.m_7949_(), new Seat(villager, level.m_46467_()));
    }

    public static void refreshSeat(ServerLevel level, BlockPos seat, UUID villager) {
        state(level).seats.put(seat.m_7949_(), new Seat(villager, level.m_46467_()));
    }

    public static void release(ServerLevel level, UUID villager) {
        WorldState state = WORLDS.get(level);
        // A linear scan, because seats are keyed by position and not by resident.
        if (state != null) state.seats.entrySet().removeIf(entry -> entry.getValue().resident.equals(villager));
    }

    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        // Runs only on ticks divisible by 10, which is why the speed term below divides by 100.
        if (now % 10L != 0L) return;
        WorldState state = state(level);
        state.alerted.clear();
        state.regions.clear();
        // Drops entities that fail m_6084_ or now report another level.
        state.tracked.entrySet().removeIf(entry -> !entry.getValue().entity.m_6084_()
                || entry.getValue().entity.m_9236_() != level);
        state.blasts.removeIf(blast -> blast.until < now);
        // Stale seats are purged every 100 ticks.
        if (now % 100L == 0L) state.seats.entrySet().removeIf(entry -> entry.getValue().refreshed + 100L < now);
        // A copy, so that entries in tracked can be replaced while iterating by index.
        List<Tracked> snapshot = new ArrayList<>(state.tracked.values());
        int count = snapshot.size();
        int samples = Math.min(128, count);
        // With 300 entries and a cursor of 250, indices 250–299 and 0–77 are sampled, and the
        // cursor becomes 78.
        for (int index = 0; index < samples; index++) {
            Tracked record = snapshot.get(Math.floorMod(state.cursor + index, count));
            Entity entity = record.entity;
            Vec3 current = entity.m_20182_();
            // The second term is the squared distance moved since the last sample divided by 100,
            // which equals the square of the average per-tick distance over the 10-tick interval.
            double speed = entity.m_20184_().m_82556_() + current.m_82557_(record.previous) / 100.0D;
            boolean abandonedMissile = Technology.projectile(entity)
                    && (Technology.antiAir(Technology.owner(entity)) || entity.getPersistentData().m_128403_("PantsirSmartLauncher"));
            if (speed <= 0.0016D
                    || (!Technology.heavyProjectile(entity) && !Technology.aircraftDanger(entity) && !abandonedMissile)) {
                // Non-threats still get their stored position updated, so a later segment starts
                // from a recent point.
                state.tracked.put(entity.m_20148_(), new Tracked(entity, current));
                continue;
            }
            long region = BlockPos.m_121882_(
                    (int) Math.floor(current.f_82479_) >> 5,
                    (int) Math.floor(current.f_82480_) >> 5,
                    (int) Math.floor(current.f_82481_) >> 5);
            // Only the first threat in each 32-block region per pass runs segment checks; the rest
            // just update their position.
            if (state.regions.add(region)) {
                segment(level, state, record.previous, current);
                // project the path 20 ticks ahead, capped at 256 blocks
                Vec3 lead = entity.m_20184_().m_82490_(20.0D);
                if (lead.m_82556_() > 256.0D * 256.0D) lead = lead.m_82541_().m_82490_(256.0D);
                segment(level, state, current, current.m_82549_(lead));
            }
            state.tracked.put(entity.m_20148_(), new Tracked(entity, current));
        }
        // The guard avoids floorMod by zero when nothing is tracked.
        if (count > 0) state.cursor = Math.floorMod(state.cursor + samples, count);
    }
}
