/*
 * Checks what alarmed villagers do: the join handler, the drill and stand-down commands, walking
 * into a marked shelter, waiting when seats run out, the alarm ending after its quiet period,
 * refused trade, binding with the book, replanning, and the per-tick path budget. It also calls
 * the ThreatService seat and budget helpers, the AlarmRules arithmetic and VillageBinding
 * directly, using saved data placed in level storage.
 */
package ru.valtalor.shelter;

import static org.junit.jupiter.api.Assertions.*;
import static ru.valtalor.shelter.ThreatService.*;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

class VillagerJobsTest extends HostTestBase {
    private static final String TEST = "/valtalor_shelter test", BOOK = "give valtalor_shelter:shelter_book";

    private int summon(int x, int z) {
        // The greedy pattern keeps the digits after the last "as " in the host reply, which is the
        // spawned entity id.
        return Integer.parseInt(run("summon minecraft:villager " + x + " 64 " + z).replaceAll("(?s).*as (\\d+).*", "$1"));
    }

    private net.minecraft.server.level.ServerLevel L() { return host.level; }
    private Villager v(int id) { return (Villager) L().byId(id); }
    private CompoundTag data(int id) { return v(id).getPersistentData(); }
    private String status(int id) { return data(id).m_128461_("ValtalorShelterStatus"); }
    private boolean inside(int id) { return data(id).m_128471_("ValtalorSheltered"); }
    private UUID village(int id) { return data(id).m_128342_("ValtalorVillage"); }
    /**
     * Gives the book, roofs a 5 by 5 area at height 67 over floor 63, marks it at 4,64,4 and waits
     * 10 ticks.
     */
    private void shelter() { run(BOOK, "fill 2 67 2 6 67 6 stone", "use 4 63 4 up", "tick 10"); }

    @Test
    void joiningClearsFlagsAndAddsOneGoal() {
        int a = summon(3, 0);
        data(a).m_128379_("ValtalorSheltered", true);
        data(a).m_128359_("ValtalorShelterStatus", "В убежище");
        // Stale flags from before the join are removed, and a villager already in the level that
        // joins again still has exactly one shelter goal.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(v(a), L()));
        assertFalse(data(a).m_128441_("ValtalorSheltered") || data(a).m_128441_("ValtalorShelterStatus"));
        assertEquals(1, v(a).f_21345_.m_148105_().stream().filter(g -> g.m_26015_() instanceof ShelterGoal).count());
    }

    @Test
    void testCommandAlarmsTheSphereWithPermissionTwo() {
        // Measured from the origin, near is about 84.9 away, edge exactly 95 and corner about
        // 113.1; the drill alarms only the first two.
        int near = summon(60, 60), edge = summon(0, 95), corner = summon(80, 80);
        // Without rights the command is unknown; permission level 2 is enough to run it.
        run("deop");
        assertTrue(run(TEST).contains("[error] Unknown or incomplete command"));
        host.player.permissionLevel = 2;
        String out = run(TEST);
        assertTrue(out.contains("[feedback] Учебная тревога: 2 жителей") && out.contains("[result] 2"), out);
        assertTrue(active(v(near)) && active(v(edge)));
        assertFalse(active(v(corner)));
    }

    @Test
    void evacuationBringsVillagersIntoTheShelter() {
        shelter();
        int a = summon(20, 20), b = summon(22, 18);
        run(TEST, "tick 300");
        for (int id : new int[] {a, b}) {
            // Each villager must stand in a spot that passes the safety check and report being in
            // the shelter.
            assertTrue(inside(id) && ShelterSafety.safe(L(), v(id).m_20183_()));
            assertEquals("В убежище", status(id));
        }
        assertTrue(run("/valtalor_shelter status").contains("жителей: 2 · тревога: 2 · внутри: 2 · ожидают: 0"));
    }

    @Test
    void villagerStandingOnASlabFloorCountsAsInside() {
        // The slab at 4,64,4 is the floor and the stone at 67 the roof, so a villager spawned at
        // 64.5 stands on the slab inside a one-cell shelter.
        run(BOOK, "fill 4 64 4 4 64 4 smooth_stone_slab", "fill 4 67 4 4 67 4 stone", "use 4 64 4 up", "tick 10");
        int a = Integer.parseInt(run("summon minecraft:villager 4.5 64.5 4.5").replaceAll("(?s).*as (\\d+).*", "$1"));
        run(TEST, "tick 100");
        assertTrue(inside(a) && "В убежище".equals(status(a)), status(a));
    }

    @Test
    void fullShelterMakesTheThirdWaitUntilACellFrees() {
        // A roof over x 4 and 5 gives two places.
        run(BOOK, "fill 4 67 4 5 67 4 stone");
        assertTrue(run("use 4 63 4 up").contains("Мест: 2."));
        int[] ids = {summon(20, 20), summon(20, 20), summon(20, 20)};
        run("tick 10", TEST);
        Set<String> seen = new HashSet<>();
        // Statuses are sampled every tick because the walking-to-entrance status lasts only a
        // while.
        for (int t = 0; t < 250; t++) {
            run("tick 1");
            for (int id : ids) seen.add(id + ":" + status(id));
        }
        int waiting = ids[2];
        assertTrue(seen.contains(waiting + ":Мест пока нет — идёт ко входу"));
        assertEquals("Ожидает свободное место", status(waiting));
        // The third waits outside, at x 6 or more, not in a cell.
        assertFalse(inside(waiting) || v(waiting).m_20185_() < 6);
        assertTrue(inside(ids[0]) && inside(ids[1]));
        assertTrue(run("/valtalor_shelter status").contains("тревога: 3 · внутри: 2 · ожидают: 1"));
        // Killing one occupant frees its seat, and within 200 ticks the waiting villager takes it.
        run("kill " + ids[0], "tick 200");
        assertTrue(inside(waiting));
        assertEquals("В убежище", status(waiting));
    }

    @Test
    void stopEndsTheAlarmAndReleasesTheSeat() {
        shelter();
        int a = summon(20, 20);
        run(TEST, "tick 300");
        BlockPos seat = v(a).m_20183_();
        // The seat held by the sheltered villager is not free for any other id.
        assertFalse(seatFree(L(), seat, UUID.randomUUID()));
        assertTrue(run("/valtalor_shelter stop").contains("Учебный отбой: 1 жителей"));
        // The seat is free one tick after the stop.
        run("tick 1");
        assertTrue(seatFree(L(), seat, UUID.randomUUID()));
        assertFalse(active(v(a)) || inside(a));
        assertEquals("", status(a));
    }

    @Test
    void alarmEndsByItselfAfterTheQuietPeriod() {
        shelter();
        int a = summon(20, 20);
        // 1199 ticks after the drill the alarm still holds; 203 more ticks, 1402 in all, end it on
        // its own.
        run(TEST, "tick 1199");
        assertTrue(active(v(a)) && inside(a));
        run("tick 203");
        assertFalse(active(v(a)) || inside(a));
        assertEquals("", status(a));
    }

    @Test
    void tradingIsRefusedOnlyDuringAnAlarm() {
        int a = summon(3, 0);
        run(TEST);
        // During the alarm the interaction is cancelled with SUCCESS and an action-bar notice
        // replaces the trade screen.
        String out = run("interact " + a);
        assertTrue(out.contains("[action bar] Житель переживает тревогу. Торговля возобновится после отбоя.")
                && out.contains("cancelled: SUCCESS"), out);
        run("/valtalor_shelter stop");
        assertTrue(run("interact " + a).contains("trading with " + a + " opened"));
    }

    @Test
    void bookBindsTheVillagerEvenDuringAnAlarm() {
        run(BOOK);
        int a = summon(3, 0);
        // With no marked shelter nearby the book says so instead of binding.
        assertTrue(run("interact " + a).contains("[chat] Рядом нет твоего отмеченного убежища"));
        run("tick 10", "fill 2 67 2 6 67 6 stone", "use 4 63 4 up", TEST, "tick 10");
        UUID first = village(a);
        // A new village with its own shelter becomes the book's group, and interacting again
        // rebinds the villager even while the drill runs.
        run("/valtalor_shelter new_village", "fill -6 67 -6 -2 67 -2 stone", "use -4 63 -4 up", "tick 10");
        String out = run("interact " + a);
        assertTrue(out.contains("[action bar] Житель использует убежища этой деревни.") && !out.contains("тревогу"), out);
        assertEquals(ShelterBook.group(host.player.m_21205_()), village(a));
        assertNotEquals(first, village(a));
    }

    @Test
    void villagerWithoutVillageFleesFromTheThreat() {
        int a = summon(4, 0);
        // With no village bound, the status says no shelter is available and the villager has
        // moved away from the player.
        run(TEST, "tick 80");
        assertEquals("Для деревни не отмечено доступное убежище", status(a));
        assertTrue(v(a).m_20280_(host.player) > 50);
    }

    @Test
    void goalReplansWhenBindingChangesOrShelterIsRemovedOrUnsafe() {
        shelter();
        run("/valtalor_shelter new_village", "fill -6 67 -6 -2 67 -2 stone", "use -4 63 -4 up", "tick 10");
        UUID second = ShelterBook.group(host.player.m_21205_());
        int a = summon(20, 20);
        run(TEST, "tick 300");
        assertTrue(inside(a) && v(a).m_20185_() > 0);
        // Binding to the second village sends a to the shelter at negative x.
        assertTrue(VillageBinding.bind(v(a), second, host.player.m_20148_(), false));
        run("tick 300");
        assertTrue(inside(a) && v(a).m_20185_() < 0);
        // While sneaking, the first use asks and a second use within the window removes that
        // shelter, so a walks back to the first one.
        run("sneak on", "use -4 63 -4 up", "tick 10");
        assertTrue(run("use -4 63 -4 up").contains("Отметка убежища удалена."));
        run("tick 300");
        assertTrue(inside(a) && v(a).m_20185_() > 0);
        // Removing the first roof makes that shelter unsafe, so a leaves it and reports checking
        // passage and capacity.
        run("fill 2 67 2 6 67 6 air", "tick 100");
        assertFalse(inside(a));
        assertEquals("Проверь проход и вместимость убежища", status(a));
    }

    @Test
    void pathBudgetIsFourPerVillageAndSixteenPerLevelEachTick() {
        int granted = 0;
        // new UUID(i / 5, 0) makes five villages of five requests each; at 4 per village that
        // would grant 20, but the level cap stops at 16.
        for (int i = 0; i < 25; i++) if (pathBudget(L(), new UUID(i / 5, 0))) granted++;
        assertEquals(16, granted);
        // The call without a village uses the same level budget, spent until the next tick.
        assertFalse(pathBudget(L()));
        run("tick 1");
        assertTrue(pathBudget(L()));
    }

    @Test
    void seatsAreReservedRefreshedExpiredAndReleased() {
        BlockPos one = new BlockPos(1, 64, 1), two = new BlockPos(2, 64, 2);
        int a = summon(3, 0);
        UUID me = v(a).m_20148_(), other = UUID.randomUUID();
        // Reserving a second seat for the same id frees the first one.
        reserve(L(), one, me);
        assertFalse(seatFree(L(), one, other));
        reserve(L(), two, me);
        assertTrue(seatFree(L(), one, other));
        // Seat one, refreshed at the start and after 60 ticks, is still held 60 ticks later, while
        // seat two is free.
        refreshSeat(L(), one, me);
        run("tick 60");
        refreshSeat(L(), one, me);
        run("tick 60");
        assertFalse(seatFree(L(), one, other));
        assertTrue(seatFree(L(), two, other));
        run("kill " + a);
        // The holder's death frees its seat at once.
        assertTrue(seatFree(L(), one, other));
    }

    @Test
    void alarmRulesDeadlineAndSegmentDistance() {
        // With the same other inputs, an existing deadline of 1200 is kept, while 0 and 2000 both
        // give 1110; raising the last argument from 50 to 900 gives 1260.
        assertEquals(1110, AlarmRules.deadline(1000, 0, 3, 50));
        assertEquals(1200, AlarmRules.deadline(1000, 1200, 3, 50));
        assertEquals(1110, AlarmRules.deadline(1000, 2000, 3, 50));
        assertEquals(1260, AlarmRules.deadline(1000, 0, 3, 900));
        // Point 0,3,0 lies 3 above the segment from x -5 to 5, point 8,0,0 lies 3 past its end,
        // and a zero-length segment at 1,1,1 measures as a point 3 from 1,1,4; each gives 9.
        assertEquals(9.0, AlarmRules.segmentDistanceSqr(0, 3, 0, -5, 0, 0, 5, 0, 0), 1e-9);
        assertEquals(9.0, AlarmRules.segmentDistanceSqr(8, 0, 0, -5, 0, 0, 5, 0, 0), 1e-9);
        assertEquals(9.0, AlarmRules.segmentDistanceSqr(1, 1, 4, 1, 1, 1, 1, 1, 1), 1e-9);
    }

    /**
     * Builds one saved entry; key names the position field, Center for villages and Pos for
     * shelters.
     */
    private static CompoundTag entry(UUID id, UUID owner, String key, int x) {
        CompoundTag t = new CompoundTag();
        t.m_128362_("Id", id);
        t.m_128362_("Owner", owner);
        t.m_128356_(key, new BlockPos(x, 64, 4).m_121878_());
        return t;
    }

    @Test
    void villageBindingRepairsIdsAndNeedsRightsOnBoth() {
        UUID owner = UUID.randomUUID(), stranger = UUID.randomUUID(), root = UUID.randomUUID(), alias = UUID.randomUUID();
        ListTag villages = new ListTag(), shelters = new ListTag();
        villages.add(entry(root, owner, "Center", 0));
        villages.add(entry(alias, owner, "Center", 50));
        CompoundTag s = entry(UUID.randomUUID(), owner, "Pos", 4), saved = new CompoundTag();
        s.m_128362_("Village", root);
        shelters.add(s);
        saved.m_128365_("Villages", villages);
        saved.m_128365_("Shelters", shelters);
        // Placing the tag in level storage before first access makes ShelterData load it.
        L().m_8895_().saved.put("valtalor_shelters", saved);
        int a = summon(3, 0);
        CompoundTag tag = data(a);
        // An unknown village id on the villager is rewritten to root when read, and so is alias.
        tag.m_128362_("ValtalorVillage", UUID.randomUUID());
        assertEquals(root, VillageBinding.get(v(a)));
        assertEquals(root, village(a));
        tag.m_128362_("ValtalorVillage", alias);
        assertEquals(root, VillageBinding.get(v(a)));
        assertEquals(root, village(a));
        UUID foreign = ShelterData.get(L()).createVillage(stranger, BlockPos.m_122022_(0), "X");
        // Binding to a stranger's village is refused both for the current owner and for the
        // stranger without the flag; the flag allows it.
        assertFalse(VillageBinding.bind(v(a), foreign, owner, false));
        assertFalse(VillageBinding.bind(v(a), foreign, stranger, false));
        assertTrue(VillageBinding.bind(v(a), foreign, owner, true));
        assertEquals(foreign, village(a));
        // Binding to alias stores root.
        assertTrue(VillageBinding.bind(v(a), alias, stranger, true));
        assertEquals(root, village(a));
    }
}
