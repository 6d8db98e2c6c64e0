// Stand-in for the host: an entity that moves by its delta movement, rides, burns and keeps
// Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 delta = Vec3.f_82478_;
    private Entity vehicle;
    private CompoundTag persistentData = new CompoundTag();
    private int fireTicks;
    protected boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Ids count up per level here; the game draws them from one counter shared by every
        // entity.
        this.id = level.nextEntityId++;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 m_20184_() {
        return delta;
    }

    public void m_20256_(Vec3 delta) {
        this.delta = delta;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + type.height, m_20189_() + half);
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    /**
     * Always mounts and returns true, ignoring force; the game checks whether riding is allowed
     * and can refuse.
     */
    public boolean m_7998_(Entity vehicle, boolean force) {
        this.vehicle = vehicle;
        return true;
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.position);
    }

    public boolean m_6084_() {
        return !removed;
    }

    public void m_20095_() {
        fireTicks = 0;
    }

    public void m_20254_(int seconds) {
        fireTicks = Math.max(fireTicks, seconds * 20);
    }

    public boolean m_6060_() {
        return fireTicks > 0;
    }

    /**
     * Always false here; the game reads the entity's crouching flag.
     */
    public boolean m_6144_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData(CompoundTag tag) {
        persistentData = tag;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** A passenger stays on its vehicle; anything else moves by its delta movement. A burning
     * entity takes on_fire damage once a second. */
    public void m_8119_() {
        if (vehicle != null) {
            position = vehicle.position.m_82549_(new Vec3(0, vehicle.type.height, 0));
            if (!vehicle.m_6084_()) {
                vehicle = null;
            }
        } else {
            // The game's base tick does not apply the delta; movement comes from subclasses moving
            // with collisions.
            position = position.m_82549_(delta);
        }
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0) {
                m_6469_(DamageSource.of("on_fire", null, null), 1.0F);
            }
            fireTicks--;
        }
    }

    /** Removes the entity from its level. */
    public void m_146870_() {
        removed = true;
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            server.removeEntity(this);
        }
    }
}
