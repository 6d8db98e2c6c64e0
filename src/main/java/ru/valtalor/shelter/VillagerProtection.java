/*
 * Forge event handlers that cancel damage to villagers when protectedDamage links the source to
 * technology and PROTECT_TECH is enabled. A blocked hit also stamps ValtalorTechFireUntil, calls
 * m_20095_ and raises a ThreatService alarm toward the source. The explosion handler records every
 * technology explosion as a blast and, when protection is on, removes villagers from the entities
 * it affects.
 */
package ru.valtalor.shelter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VillagerProtection {
    private VillagerProtection() {
    }

    /**
     * Checks run in order, and the first match wins. Technology-flagged damage is protected. So
     * are two tag categories, but only within 32 blocks and 200 ticks of a blast recorded by
     * explosion. Two damage types count when the villager's m_20202_ entity is technology. Two
     * others count when any technology entity lies in the villager's box grown by 2.
     */
    public static boolean protectedDamage(Villager villager, DamageSource source) {
        if (!ShelterConfig.PROTECT_TECH.get()
                || !(villager.m_9236_() instanceof ServerLevel level)) return false;
        if (Technology.damage(source)) return true;
        if ((source.m_269533_(DamageTypeTags.f_268415_) || source.m_269533_(DamageTypeTags.f_268745_))
                && ThreatService.recentBlast(level, villager.m_20182_())) return true;
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_)) {
            if (Technology.technology(villager.m_20202_())) return true;
        }
        if (source.m_276093_(DamageTypes.f_268613_) || source.m_276093_(DamageTypes.f_268576_)) {
            return !level.m_6249_(villager,
                    villager.m_20191_().m_82400_(2.0),
                    Technology::technology).isEmpty();
        }
        return false;
    }

    /**
     * Sets ValtalorTechFireUntil 100 ticks ahead and alarms toward the direct source entity, else
     * the causing entity, else the villager's own position.
     */
    private static boolean block(Villager villager, DamageSource source) {
        // Each of the three damage handlers calls this on its own, so every cancelled event
        // restamps the timestamp and re-alarms.
        if (!protectedDamage(villager, source)) return false;
        villager.getPersistentData().m_128356_("ValtalorTechFireUntil", villager.m_9236_().m_46467_() + 100L);
        villager.m_20095_();
        Entity threat = source.m_7640_() != null ? source.m_7640_() : source.m_7639_();
        ThreatService.alarm(villager, threat == null ? villager.m_20182_() : threat.m_20182_());
        return true;
    }

    /**
     * Highest priority lets the cancellation take effect before lower-priority listeners handle
     * the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Villager villager && block(villager, event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Villager villager && block(villager, event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getEntity() instanceof Villager villager && block(villager, event.getSource())) event.setCanceled(true);
    }

    /**
     * Lowest priority means the affected-entities list is filtered after other listeners have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Explosion explosion = event.getExplosion();
        // Only explosions whose m_253049_ entity is technology, or whose damage source is, are
        // handled.
        if (!Technology.technology(explosion.m_253049_()) && !Technology.damage(explosion.m_46077_())) return;
        // The blast is recorded before the config check, so alarms and recentBlast still work when
        // protection is off.
        ThreatService.blast(level, explosion.getPosition());
        if (!ShelterConfig.PROTECT_TECH.get()) return;
        event.getAffectedEntities().removeIf(entity -> {
            if (!(entity instanceof Villager villager)) return false;
            // Uses a 200-tick window, twice the 100 ticks set in block.
            villager.getPersistentData().m_128356_("ValtalorTechFireUntil", level.m_46467_() + 200L);
            villager.m_20095_();
            return true;
        });
    }
}
