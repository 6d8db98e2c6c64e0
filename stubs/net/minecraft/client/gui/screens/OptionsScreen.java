// Stand-in for the host: the options screen with its own column of buttons.
package net.minecraft.client.gui.screens;

public class OptionsScreen extends Screen {
    public OptionsScreen() {
        super("options");
    }

    @Override
    protected void m_7856_() {
        column(f_96544_ / 6 + 48, "Video Settings...", "Controls...", "Done");
    }
}
