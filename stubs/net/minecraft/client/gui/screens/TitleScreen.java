// Stand-in for the host: the title screen with its own column of buttons.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super("title");
    }

    @Override
    protected void m_7856_() {
        column(f_96544_ / 4 + 48, "Singleplayer", "Multiplayer", "Options...");
    }
}
