// Stand-in for the host: an explosion at a point with its source; it damages entities but breaks
// no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 position;
    private final float radius;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** A projectile's owner, else the source when it is living. */
    public LivingEntity m_253049_() {
        if (source instanceof Projectile projectile) {
            return projectile.m_19749_() instanceof LivingEntity owner ? owner : null;
        }
        return source instanceof LivingEntity living ? living : null;
    }

    public DamageSource m_46077_() {
        return DamageSource.of(m_253049_() instanceof Player ? "player_explosion" : "explosion", source, m_253049_());
    }

    /** Posts Detonate with the entities in reach, then hurts those still listed. */
    public void explode() {
        double reach = radius * 2.0;
        List<Entity> affected = new ArrayList<>(level.m_6249_(source, new AABB(position, position).m_82400_(reach), entity -> true));
        affected.removeIf(entity -> entity.m_20238_(position) > reach * reach);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affected));
        for (Entity entity : affected) {
            double impact = 1.0 - Math.sqrt(entity.m_20238_(position)) / reach;
            // Unlike Minecraft, the damage is not cut to a whole number, is not scaled by how much
            // of the entity the blast can see, and pushes nothing back.
            entity.m_6469_(m_46077_(), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
    }
}
