/*
 * Checks how the threat service reacts to military entities, projectiles, blasts and damage near
 * villagers: which sources raise an alarm and how far away, how moving projectiles are tracked
 * along their path, which damage is refused while protection is on, and how deadlines and recent
 * blasts are cleared on rejoin, unload, restart and server stop. Helpers summon villagers with
 * host commands, read the entity id the host prints after " as ", and clear alarms between steps
 * so each check starts calm.
 */
package ru.valtalor.shelter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

class ThreatJobsTest extends HostTestBase {
    /**
     * Plain entity whose type id the caller chooses, so a test can pose as a mod projectile
     * without that mod's class.
     */
    static class FakeProjectile extends Entity {
        FakeProjectile(EntityType<?> t, Level l) { super(t, l); }
    }

    /**
     * Reads the number after the last " as " in the host reply, where the spawned entity id is
     * printed.
     */
    int id(String out) { return Integer.parseInt(out.substring(out.lastIndexOf(" as ") + 4).trim()); }
    Villager v(int n) { return (Villager) host.level.byId(n); }
    int vil(double x, double z) { int n = id(run("summon minecraft:villager " + x + " 64 " + z)); v(n).m_21557_(true); return n; }
    boolean on(int n) { return ThreatService.active(v(n)); }
    /**
     * Stops the alarm on every villager in the level, so the next check sees only what its own
     * lines cause.
     */
    void calm() { host.level.entities().forEach(e -> { if (e instanceof Villager w) ThreatService.stop(w); }); }
    /**
     * The 10 ticks come first so the per-region join throttle from earlier lines has run out, then
     * alarms are cleared and the lines run.
     */
    boolean alarms(int n, String... lines) { run("tick 10"); calm(); run(lines); return on(n); }
    CompoundTag pd(int n) { return v(n).getPersistentData(); }
    long until(Villager w) { return w.getPersistentData().m_128469_("ValtalorShelter").m_128454_("Until"); }
    boolean refused(String line) { return run(line).contains("refused"); }
    /**
     * Sets position on y 64 and velocity along x before adding the entity, so join handlers
     * already see it moving.
     */
    Entity add(Entity e, double x, double vx) { e.m_6034_(x, 64, 0); e.m_20256_(new Vec3(vx, 0, 0)); host.level.m_7967_(e); return e; }
    Entity shot(String line) { return host.level.byId(id(run("shoot superbwarfare:" + line))); }
    /**
     * Writes a fresh ValtalorShelter tag holding only Until, replacing the whole tag.
     */
    void setUntil(Villager w, long u) { CompoundTag t = new CompoundTag(); t.m_128356_("Until", u); w.getPersistentData().m_128365_("ValtalorShelter", t); }
    /**
     * Posts a join for a villager already in the level, so the join handler can adjust the stored
     * deadline, then returns what is left.
     */
    long rejoin(Villager w, long u) { setUntil(w, u); MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(w, host.level)); return until(w); }
    /**
     * Probes a point on z 300, away from the villagers, for a blast recorded near it.
     */
    boolean recent(double x) { return ThreatService.recentBlast(host.level, new Vec3(x, 64, 300)); }

    @Test
    void fastTechnologyThreatAlarmsAtOnce() {
        int a = vil(0, 0), far = vil(150, 0);
        // A smoke grenade, and a grenade moving only 0.03 per tick, raise no alarm, while 0.05 per
        // tick below does.
        assertFalse(alarms(a, "shoot superbwarfare:smoke_grenade 10 64 0 1 0 0", "shoot superbwarfare:grenade 10 64 0 0.03 0 0"));
        assertTrue(alarms(a, "shoot superbwarfare:grenade 10 64 0 0.05 0 0"));
        // The villager 150 blocks away stays calm.
        assertFalse(on(far));
        // This entity far off at z 500 serves as the owner of the arrow below, and a vanilla arrow
        // it owns alarms.
        int sam = id(run("summon superbwarfare:pantsir_s1 0 64 500"));
        assertTrue(alarms(a, "summon superbwarfare:fpv_drone 10 64 0 0 0 1"));
        assertTrue(alarms(a, "shoot minecraft:arrow 10 64 0 1 0 0 owner " + sam));
    }

    @Test
    void trackingAlarmsAlongFlownAndComingPath() {
        int passed = vil(150, 0), ahead = vil(700, 0);
        // The missile flies 30 blocks per tick along x from the origin.
        Entity m = shot("missile 0 64 0 30 0 0");
        assertFalse(on(passed) || on(ahead));
        // After 9 ticks it is near x 270, past the villager at 150; stopping it for one tick shows
        // the path already flown alarms that villager while the one at 700 stays calm.
        run("tick 9");
        m.m_20256_(Vec3.f_82478_);
        run("tick 1");
        assertTrue(on(passed));
        assertFalse(on(ahead));
        // Once the missile moves again, its path ahead brings the villager at 700 into range
        // within 10 ticks.
        m.m_20256_(new Vec3(30, 0, 0));
        run("tick 10");
        assertTrue(on(ahead));
    }

    @Test
    void technologyBlastSparesAndAlarmsVillagers() {
        int a = vil(100, 100), b = vil(100, 140);
        int m = shot("missile 103 64 100 0 0 0").m_19879_();
        int z = id(run("summon minecraft:zombie 100 64 160"));
        // The missile causes this blast 3 blocks from villager a; a takes no damage, fire set on
        // it goes out, and both a and b, 40 blocks further on, are alarmed.
        String out = run("explode 103 64 100 2 by " + m, "ignite " + a + " 5", "tick 30");
        assertFalse(out.contains(a + " hurt"), out);
        assertEquals(20f, v(a).m_21223_());
        assertFalse(v(a).m_6060_());
        assertTrue(on(a) && on(b));
        // Near the recent missile blast, a is not hurt by an unsourced explosion, while b is hurt
        // by a zombie-caused one; generic damage still reaches a.
        out = run("explode 97 64 100 2", "explode 103 64 140 2 by " + z, "hurt " + a + " generic");
        assertFalse(out.contains(a + " hurt by minecraft:explosion"), out);
        assertTrue(out.contains(b + " hurt by minecraft:explosion"), out);
        assertTrue(out.contains(a + " hurt by minecraft:generic"), out);
    }

    @Test
    void technologyDamageRefused() {
        int a = vil(0, 0), w = vil(100, 0);
        // Damage linked to the tank is refused whether it comes from the tank, an arrow it owns, a
        // zombie riding it, or shrapnel.
        int tank = id(run("summon superbwarfare:tank 5 64 0"));
        int arrow = id(run("shoot minecraft:arrow 5 64 3 0 0 0 owner " + tank));
        int rider = id(run("summon minecraft:zombie 5 64 -3"));
        run("ride " + rider + " " + tank);
        assertTrue(refused("hurt " + a + " generic by " + tank));
        // The alarm origin is the tank's own position, so the squared distance to 5,64,0 is zero.
        assertEquals(0, ThreatService.origin(v(a)).m_82557_(new Vec3(5, 64, 0)));
        assertTrue(on(a));
        for (String s : new String[] {"generic by " + arrow, "generic by " + rider, "superbwarfare:shrapnel"})
            assertTrue(refused("hurt " + a + " " + s), s);
        // Generic and fall damage with no vehicle link go through.
        assertFalse(refused("hurt " + a + " generic"));
        assertFalse(refused("hurt " + a + " fall"));
        // Once a rides the tank, wall and fall damage are refused too.
        run("ride " + a + " " + tank);
        assertTrue(refused("hurt " + a + " in_wall") && refused("hurt " + a + " fall"));
        // Cramming for w at x 100 passes until a tank appears at 101.5 beside it; from then on
        // cramming and flying into a wall are refused.
        assertFalse(refused("hurt " + w + " cramming"));
        run("summon superbwarfare:tank 101.5 64 0");
        assertTrue(refused("hurt " + w + " cramming") && refused("hurt " + w + " fly_into_wall"));
    }

    @Test
    void protectionOffRefusesNothingButBlastsStillAlarm() {
        // With protection off, missile, shrapnel and blast damage all reach the villager, yet the
        // blast still alarms it.
        ShelterConfig.PROTECT_TECH.set(false);
        int a = vil(100, 100), m = shot("missile 103 64 100 0 0 0").m_19879_();
        String out = run("hurt " + a + " generic by " + m, "hurt " + a + " superbwarfare:shrapnel", "explode 103 64 100 2 by " + m);
        assertFalse(out.contains("refused"), out);
        assertTrue(out.contains(a + " hurt by minecraft:explosion") && on(a), out);
    }

    @Test
    void restartKeepsDataAndResetsVillagers() {
        UUID x = UUID.randomUUID(), y = UUID.randomUUID();
        // Saved data with two villages of the same owner and centre, and no Version key, sits in
        // level storage before first access, so loading has to read this layout.
        CompoundTag t = new CompoundTag();
        ListTag l = new ListTag();
        for (UUID u : List.of(x, y)) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", u);
            c.m_128362_("Owner", host.player.m_20148_());
            c.m_128356_("Center", 0L);
            l.add(c);
        }
        t.m_128365_("Villages", l);
        host.level.m_8895_().saved.put("valtalor_shelters", t);
        String out = run("give valtalor_shelter:shelter_book", "fill 2 67 2 6 67 6 stone", "use 4 63 4 up");
        ShelterData d = ShelterData.get(host.level);
        assertEquals(1, d.all().size(), out);
        int cells = ShelterArea.cells(host.level, d.all().get(0)).size();
        assertTrue(cells > 0, out);
        // After loading, y resolves to x.
        assertEquals(x, d.canonical(y));
        int a = vil(4, 4), b = vil(20, 20), m = shot("missile 300 64 300 0 0 0").m_19879_();
        run("explode 300 64 300 1 by " + m, "tick 20");
        assertTrue(recent(300));
        // Unloading the level forgets recorded blasts.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(host.level));
        assertFalse(recent(300));
        // Stale flags and deadlines are set here for the restart to reset.
        pd(a).m_128379_("ValtalorSheltered", true);
        pd(a).m_128359_("ValtalorShelterStatus", "x");
        setUntil(v(a), 99999);
        setUntil(v(b), 5);
        run("restart");
        ShelterData e = ShelterData.get(host.level);
        assertNotSame(d, e);
        assertEquals(d.all(), e.all());
        assertEquals(x, e.canonical(y));
        assertEquals(x, e.all().get(0).village());
        assertEquals(cells, ShelterArea.cells(host.level, e.all().get(0)).size());
        assertFalse(pd(a).m_128441_("ValtalorSheltered") || pd(a).m_128441_("ValtalorShelterStatus"));
        // The 99999 deadline is pulled back to 20 + 1420, that is 60 seconds of 20 ticks plus 220,
        // counted from tick 20.
        assertEquals(20 + 1420, until(v(a)));
        // Deadline 5 already lies behind, so b's whole tag is removed.
        assertFalse(pd(b).m_128441_("ValtalorShelter"));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(v(a), host.level));
        // Another join after the restart still leaves one shelter goal.
        assertEquals(1, v(a).f_21345_.m_148105_().stream().filter(g -> g.m_26015_() instanceof ShelterGoal).count());
        run("explode 300 64 300 1 by " + m);
        assertTrue(recent(300));
        // Server stop clears recent blasts as well.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.level.server));
        assertFalse(recent(300));
    }

    @Test
    void classification() {
        // A tank from another namespace still counts as an owner that makes a vanilla rocket
        // alarm.
        int a = vil(0, 0), tank = id(run("summon vvp:tank 0 64 300"));
        assertTrue(alarms(a, "shoot minecraft:rocket 10 64 0 1 0 0 owner " + tank));
        // Unowned rockets, a summoned rather than shot missile, flares and chaff raise nothing.
        assertFalse(alarms(a, "shoot minecraft:rocket 10 64 0 1 0 0", "summon superbwarfare:missile 10 64 0 1 0 0",
                "shoot superbwarfare:flare_rocket 10 64 0 1 0 0", "shoot superbwarfare:chaff_bomb 10 64 0 1 0 0"));
        run("tick 10");
        calm();
        // A plain entity given the missile type id alarms, so the class does not matter here.
        add(new FakeProjectile(EntityType.of("superbwarfare:missile", .5f, .5f), host.level), 10, 1);
        assertTrue(on(a));
        // An entity of class VehicleEntity counts as technology even under the boat type id, while
        // a real boat does not.
        Entity car = add(new VehicleEntity(EntityType.of("minecraft:boat", 1, 1), host.level), 50, 0);
        assertTrue(refused("hurt " + a + " generic by " + car.m_19879_()));
        assertFalse(refused("hurt " + a + " generic by " + id(run("summon minecraft:boat 50 64 0"))));
    }

    @Test
    void joinAlarmsThrottledPerRegionForTenTicks() {
        int a = vil(0, 0);
        String r = "shoot superbwarfare:rocket ", same = r + "6 64 6 1 0 0";
        // A rocket at 5,5 alarms; one at 6,6 right after is in the same region and throttled; one
        // at 40,5 is in another region and alarms.
        run(r + "5 64 5 1 0 0");
        assertTrue(on(a));
        calm();
        run(same);
        assertFalse(on(a));
        run(r + "40 64 5 1 0 0");
        assertTrue(on(a));
        calm();
        // After 9 ticks the region is still throttled; alarms adds 10 more ticks, and then it
        // alarms.
        run("tick 9", same);
        assertFalse(on(a));
        assertTrue(alarms(a, same));
    }

    @Test
    void trackerChecks128PerRunRoundRobin() {
        int a = vil(200, 0);
        // 129 still bullets far away fill the tracker ahead of the missile, so with 128 checks per
        // run the missile is reached only in the second run.
        run(IntStream.range(0, 129).mapToObj(i -> "shoot superbwarfare:bullet 0 64 -300 0 0 0").toArray(String[]::new));
        shot("missile 0 64 0 5 0 0");
        run("tick 10");
        assertFalse(on(a));
        run("tick 10");
        assertTrue(on(a));
    }

    @Test
    void teleportOver1024BlocksShrinksToPoint() {
        int near = vil(500, 0), far = vil(500, 300);
        Entity m1 = shot("missile 0 64 0 0 0 0"), m2 = shot("missile 0 64 300 0 0 0");
        run("tick 5");
        // m1 jumps 1000 blocks, under the limit, so its path from 0 to 1000 passes near; m2 jumps
        // 1100, so its path shrinks to the new point and the villager at 500,300 stays calm.
        m1.m_6034_(1000, 64, 0);
        m2.m_6034_(1100, 64, 300);
        run("tick 5");
        assertTrue(on(near));
        assertFalse(on(far));
    }

    @Test
    void recentBlastExpiresAfter200Ticks() {
        int a = vil(300, 300), m = shot("missile 300 64 300 0 0 0").m_19879_();
        run("explode 300 64 300 2 by " + m, "tick 199");
        // 199 ticks after the blast a point 10 blocks away still counts as recent and fire damage
        // is refused; one tick later both end.
        assertTrue(recent(310) && refused("hurt " + a + " on_fire"));
        run("tick 1");
        assertFalse(recent(310) || refused("hurt " + a + " on_fire"));
    }

    @Test
    void joinPullsDeadlineBackToOneQuietPeriod() {
        run("tick 20");
        Villager w = v(vil(0, 0));
        // 20 + 60 * 20 + 220 = 1440: a later deadline is pulled back to it, equal or earlier ones
        // are kept, and one at the current tick 20 removes the tag.
        long max = 20 + 60 * 20 + 220;
        assertEquals(max, rejoin(w, max + 1));
        assertEquals(max, rejoin(w, max));
        assertEquals(21, rejoin(w, 21));
        rejoin(w, 20);
        assertFalse(w.getPersistentData().m_128441_("ValtalorShelter"));
    }
}
