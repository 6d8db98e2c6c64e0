// Stand-in for the host: who runs a command, where, and with what permission; feedback goes to
// the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record CommandSourceStack(ServerLevel level, Vec3 position, ServerPlayer player, int permission) {
    /** The player as a source: at the player, with the player's permission level. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.m_284548_(), player.m_20182_(), player, player.permissionLevel);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void m_81352_(Component message) {
        level.server.out.println("[failure] " + message.getString());
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        level.server.out.println("[feedback] " + message.get().getString());
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }
}
