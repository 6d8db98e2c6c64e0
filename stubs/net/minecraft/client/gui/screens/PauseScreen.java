// Stand-in for the host: the pause screen with its own column of buttons.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super("pause");
    }

    @Override
    protected void m_7856_() {
        column(f_96544_ / 4 + 8, "Back to Game", "Options...", "Save and Quit to Title");
    }
}
