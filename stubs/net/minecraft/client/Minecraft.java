// Stand-in for the host: the client, its window size and current screen.
package net.minecraft.client;

import java.io.PrintStream;

import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public PrintStream out = System.out;
    public int width = 854, height = 480;
    public Screen f_91080_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, width, height);
        }
    }
}
