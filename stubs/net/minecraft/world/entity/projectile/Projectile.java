// Stand-in for the host: a projectile that knows its owner by UUID.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private UUID owner;

    public Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        // Searches every level entity on each call; the game caches the owner.
        return owner == null ? null : m_9236_().entities().stream().filter(e -> e.m_20148_().equals(owner)).findFirst().orElse(null);
    }
}
