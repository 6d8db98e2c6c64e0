// Stand-in for the host: the common part of the stages of damage to a living entity; cancelling
// a stage ends the damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

abstract class LivingSourceEvent extends LivingEvent {
    private final DamageSource source;
    private final float amount;

    LivingSourceEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }
}
