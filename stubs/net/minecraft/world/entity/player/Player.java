// Stand-in for the host: a player with a permission level, sneaking and an open trade.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /**
     * Every player starts at level 4 here; the game's level comes from the server's operator list.
     */
    public int permissionLevel = 4;
    public boolean sneaking, spectator, mayBuild = true;
    public Villager trading;

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean m_6144_() {
        return sneaking;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public boolean m_36326_() {
        return mayBuild;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    /** Closes an open trade. */
    public void m_6915_() {
        if (trading != null) {
            trading.m_7189_(null);
            trading = null;
        }
    }
}
