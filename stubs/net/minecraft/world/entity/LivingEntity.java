// Stand-in for the host: a living entity with health, hands and attributes, hurt through
// Forge's attack, hurt and damage events.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    protected final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private float health = 20.0F;
    protected boolean sleeping;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public float m_21223_() {
        return health;
    }

    /**
     * Stored as given; the game clamps health between 0 and the maximum.
     */
    public void m_21153_(float health) {
        this.health = health;
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public void m_5796_() {
        sleeping = false;
    }

    /** Each of the three events can cancel the damage; a living entity at 0 health dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return false;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return false;
        }
        // No armor, enchantment, absorption or invulnerability time lowers the amount here, unlike
        // the game.
        health = Math.max(0, health - damage.getAmount());
        if (m_9236_() instanceof ServerLevel level) {
            level.server.out.printf(java.util.Locale.ROOT, "[host] %d hurt by %s: health %.1f%n", m_19879_(), source.type(), health);
        }
        if (health <= 0) {
            // Removed at once here; the game plays a death and removes the body after a short
            // delay.
            m_146870_();
        }
        return true;
    }

    /** Forge's living tick event comes first; cancelling it skips the tick. */
    @Override
    public void m_8119_() {
        if (!MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            super.m_8119_();
            m_8107_();
        }
    }

    public void m_8107_() {
    }
}
