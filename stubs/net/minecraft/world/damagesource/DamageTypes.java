// Stand-in for the host: the damage type keys that the mod names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268613_ = key("cramming");
    public static final ResourceKey<DamageType> f_268576_ = key("fly_into_wall");

    /**
     * The game's damage types class has no such public helper.
     */
    public static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create("damage_type", ResourceLocation.parse(id));
    }
}
