// Stand-in for the host: an entity type with its size; every id that is asked for is registered,
// as the mods that own them would register them.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<?> VILLAGER = of("minecraft:villager", 0.6F, 1.95F);
    public static final EntityType<?> PLAYER = of("minecraft:player", 0.6F, 1.8F);
    public final float width, height;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static EntityType<?> of(String id, float width, float height) {
        ResourceLocation key = ResourceLocation.parse(id);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        if (type == null) {
            type = new EntityType<>(width, height);
            ForgeRegistries.ENTITY_TYPES.register(key, type);
        }
        return type;
    }
}
