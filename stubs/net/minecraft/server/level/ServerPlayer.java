// Stand-in for the host: the player on the server, whose messages go to the console.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(ServerLevel level) {
        super(EntityType.PLAYER, level);
        f_8924_ = level.server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Prints to the console, where the game sends the message to the player's client.
        f_8924_.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public void m_6915_() {
        if (trading != null) {
            f_8924_.out.println("[host] trading with " + trading.m_19879_() + " closed");
        }
        super.m_6915_();
    }
}
