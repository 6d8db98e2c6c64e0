/*
 * Classifies entities and damage as coming from technology mods. An entity counts as technology
 * when its registry namespace is listed in TECH_MODS or its class inherits one named vehicle base
 * class. The narrower checks look for fixed keywords in the lowercased entity type id, grouping
 * anti-air units, aircraft dangers and heavy munitions. observable, heavyProjectile and damage
 * also follow a projectile's owner, so shots fired by technology count too.
 */
package ru.valtalor.shelter;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.registries.ForgeRegistries;

public final class Technology {
    private Technology() {
    }

    public static String id(Entity entity) {
        if (entity == null) return "";
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key == null ? "" : key.toString().toLowerCase(Locale.ROOT);
    }

    public static boolean technology(Entity entity) {
        if (entity == null) return false;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key != null && ShelterConfig.TECH_MODS.get().contains(key.m_135827_()))
            return true;
        // The base class is matched by its fully qualified name, so no compile-time reference to
        // it is needed.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity"))
                return true;
        }
        return false;
    }

    public static boolean projectile(Entity entity) {
        if (entity instanceof Projectile)
            return true;
        // Any class in the hierarchy whose name contains "projectile" counts, even if it does not
        // extend Projectile.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().toLowerCase(Locale.ROOT).contains("projectile"))
                return true;
        }
        return false;
    }

    public static Entity owner(Entity entity) {
        return entity instanceof Projectile projectile ? projectile.m_19749_() : null;
    }

    public static boolean antiAir(Entity entity) {
        String id = id(entity);
        return technology(entity) && (id.contains("pantsir") || id.contains("phalanx")
                || id.contains("anti_air") || id.contains("air_defense"));
    }

    public static boolean aircraftDanger(Entity entity) {
        String id = id(entity);
        return technology(entity) && (id.contains("shahed") || id.contains("fpv")
                || id.contains("kamikaze") || id.contains("loitering"));
    }

    public static boolean heavyProjectile(Entity entity) {
        String id = id(entity);
        // Exclusions are checked first: an id such as smoke_grenade returns false even though it
        // contains grenade.
        if (id.contains("flare") || id.contains("smoke") || id.contains("chaff"))
            return false;
        return (technology(entity) || technology(owner(entity)))
                && (id.contains("missile") || id.contains("rocket") || id.contains("bomb")
                || id.contains("shell") || id.contains("grenade"));
    }

    public static boolean observable(Entity entity) {
        // Reads as (projectile and technology on itself or its owner) or aircraftDanger, so a
        // matching aircraft counts without being a projectile.
        return projectile(entity) && (technology(entity) || technology(owner(entity))) || aircraftDanger(entity);
    }

    public static boolean damage(DamageSource source) {
        Entity direct = source.m_7640_();
        Entity actor = source.m_7639_();
        if (technology(direct) || technology(actor) || technology(owner(direct))) {
            return true;
        }
        // Also tests the entity that m_20202_ returns, for both the direct and the causing entity.
        if (direct != null && technology(direct.m_20202_())) {
            return true;
        }
        if (actor != null && technology(actor.m_20202_())) {
            return true;
        }
        // Last check: the damage type's key counts when its namespace is listed in TECH_MODS, and
        // a missing key gives false.
        return source.m_269150_().m_203543_()
                .map(it -> ShelterConfig.TECH_MODS.get().contains(it.m_135782_().m_135827_()))
                .orElse(false);
    }
}
