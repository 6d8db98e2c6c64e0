// Stand-in for the host: damage of a type, with its direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    /** A source of the type with that id (minecraft's when it has no namespace). */
    public static DamageSource of(String typeId, Entity direct, Entity causing) {
        return new DamageSource(new Holder<>(new DamageType(), DamageTypes.key(typeId)), direct, causing);
    }

    public ResourceLocation type() {
        return type.key().m_135782_();
    }

    public Entity m_7640_() {
        return direct;
    }

    public Entity m_7639_() {
        return causing;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type());
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.key() == key;
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }
}
