// Stand-in for the host: the server's tick counter and the console it prints to.
package net.minecraft.server;

import java.io.PrintStream;

public class MinecraftServer {
    public final PrintStream out;
    public int tickCount;

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public int m_129921_() {
        return tickCount;
    }
}
