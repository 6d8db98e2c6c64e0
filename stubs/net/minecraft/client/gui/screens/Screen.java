// Stand-in for the host: a screen; initialising it lays out its own widgets, then posts
// ScreenEvent.Init.Post so mods can add theirs.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    public final String title;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(String title) {
        this.title = title;
    }

    public List<GuiEventListener> m_6702_() {
        return children;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, children::add));
    }

    protected void m_7856_() {
    }

    /** The screen's own centred column of 200 x 20 buttons, 24 px apart. */
    protected void column(int top, String... labels) {
        for (int i = 0; i < labels.length; i++) {
            children.add(Button.m_253074_(Component.m_237113_(labels[i]), button -> { }).m_252987_(f_96543_ / 2 - 100, top + 24 * i, 200, 20).m_253136_());
        }
    }
}
