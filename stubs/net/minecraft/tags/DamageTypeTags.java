// Stand-in for the host: the damage type tags that the mod reads.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /**
     * The members are fixed in code here; in the game, data packs fill these tags and can change
     * them.
     */
    public static final TagKey<DamageType> f_268415_ = new TagKey<>(ResourceLocation.parse("is_explosion"),
            Set.of("minecraft:explosion", "minecraft:player_explosion", "minecraft:fireworks", "minecraft:bad_respawn_point"));
    public static final TagKey<DamageType> f_268745_ = new TagKey<>(ResourceLocation.parse("is_fire"),
            Set.of("minecraft:in_fire", "minecraft:on_fire", "minecraft:lava", "minecraft:hot_floor", "minecraft:fireball", "minecraft:unattributed_fireball"));
}
