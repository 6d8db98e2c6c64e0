// Stand-in for the host: a villager (follow range 48) that trades with one player at a time.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    private Player tradingPlayer;

    public Villager(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22277_, new AttributeInstance(48.0));
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    public void m_7189_(Player player) {
        tradingPlayer = player;
    }

    public void sleep() {
        sleeping = true;
    }
}
