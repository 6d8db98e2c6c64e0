// Stand-in for the host: picks a spot up to the given distance from the mob, away from a point.
package net.minecraft.world.entity.ai.util;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 m_148407_(Mob mob, int horizontal, int vertical, Vec3 awayFrom) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vec3 away = mob.m_20182_().m_82546_(awayFrom);
        double angle = away.f_82479_ == 0 && away.f_82481_ == 0 ? random.nextDouble(Math.PI * 2)
                : Math.atan2(away.f_82481_, away.f_82479_) + random.nextDouble(-Math.PI / 4, Math.PI / 4);
        double distance = random.nextDouble(horizontal / 2.0, horizontal);
        return new Vec3(Math.floor(mob.m_20185_() + Math.cos(angle) * distance) + 0.5, Math.floor(mob.m_20186_()),
                Math.floor(mob.m_20189_() + Math.sin(angle) * distance) + 0.5);
    }
}
