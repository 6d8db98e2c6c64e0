/*
 * Declares the mod's settings in one Forge config spec, built once in the static initializer;
 * other code reads each public value handle with get(). migrate upgrades a config file from schema
 * version 1 to 2.
 */
package ru.valtalor.shelter;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ShelterConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue QUIET_SECONDS, ALARM_RADIUS, SEARCH_RADIUS, VILLAGE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue RUN_SPEED;
    public static final ForgeConfigSpec.BooleanValue PROTECT_TECH, REQUIRE_ROOF;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TECH_MODS;
    public static final ForgeConfigSpec.IntValue SCHEMA;
    private ShelterConfig() {}
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Defaults to 1 and accepts only 1 or 2, so a newly created file starts at 1 and migrate
        // moves it to 2.
        SCHEMA = b.defineInRange("schemaVersion", 1, 1, 2);
        QUIET_SECONDS = b.comment("Seconds without nearby military activity before villagers leave cover.").defineInRange("quietSeconds", 60, 10, 600);
        ALARM_RADIUS = b.defineInRange("alarmRadius", 96, 16, 192);
        SEARCH_RADIUS = b.comment("Loaded shelters in the villager's assigned settlement only.").defineInRange("shelterSearchRadius", 128, 32, 192);
        VILLAGE_RADIUS = b.comment("Initial settlement binding radius, measured horizontally from home or spawn.").defineInRange("villageRadius", 128, 32, 192);
        RUN_SPEED = b.comment("0.75 is the vanilla villager panic speed; no speed potion is applied.").defineInRange("runSpeed", 0.75, 0.50, 0.85);
        PROTECT_TECH = b.comment("Protect villagers from registered technology entities, projectiles and their explosions.").define("protectFromTechnology", true);
        REQUIRE_ROOF = b.define("requireRoof", true);
        // Each list entry must be a String of 1 to 64 characters drawn from lowercase letters,
        // digits and underscores; other entries fail validation.
        TECH_MODS = b.comment("Additional technology mod namespaces can be added here without a hard dependency.").defineListAllowEmpty("technologyMods", List.of("superbwarfare", "vvp", "wrbdrones", "warborn_drones"), o -> o instanceof String s && s.matches("[a-z0-9_]{1,64}"));
        SPEC = b.build();
    }
    public static void migrate(ModConfig config) {
        // Runs at most once per file, because the schema is set to 2 before saving. A stored
        // search radius of exactly 48 becomes 128, and any other value is kept.
        if (SCHEMA.get() >= 2) return;
        if (SEARCH_RADIUS.get() == 48) SEARCH_RADIUS.set(128);
        SCHEMA.set(2);
        config.save();
    }
}
