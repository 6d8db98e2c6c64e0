/*
 * Checks the button that links to the mod site on the title and pause screens: where it lands for
 * given screen sizes, that other screens and repeated init events do not get it, that a host
 * started with an extra argument leaves it out, and that pressing it opens the link only after a
 * yes on the confirm screen. The last test calls the placement function directly with lists of
 * rectangles already in use.
 */
package ru.valtalor.shelter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.ExampleHost;
import ru.valtalor.shelter.client.MenuButtonLayout;
import ru.valtalor.shelter.client.MenuButtonLayout.Rect;

class MenuTest extends HostTestBase {
    private static final String BUTTON = "[widget] MODSITE.example at ";

    @Test
    void buttonAppearsOnTitleAndPauseScreensOnce() throws Exception {
        String title = run("screen title 320 240");
        assertTrue(title.contains(BUTTON + "60,182 size 200x20 tooltip: Моды и обновления на MODSITE.example"), title);
        // A 120-high title screen has no room under the vanilla buttons, so the button moves to
        // the top right in its narrower 104-wide form.
        assertTrue(run("screen title 320 120").contains(BUTTON + "208,8 size 104x20"));
        assertTrue(run("screen pause 320 240").contains(BUTTON + "60,142 "));
        // The options screen is neither title nor pause, so it gets no button.
        assertFalse(run("screen options 320 240").contains(BUTTON));
        run("screen pause 320 240");
        Screen screen = Minecraft.m_91087_().f_91080_;
        // A second init event for the same screen must not add another button, so the widget count
        // stays at 4.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, screen.m_6702_(), screen.m_6702_()::add));
        assertEquals(4, screen.m_6702_().size());
        // A host started with this extra argument leaves the button off later title screens.
        new ExampleHost(new PrintStream(OutputStream.nullOutputStream()), directory, "pantsir_smart_defense");
        assertFalse(run("screen title 320 240").contains(BUTTON));
    }

    @Test
    void pressingAsksThenOpensTheSite() {
        String yes = run("screen title 320 240", "press MODSITE.example", "confirm yes");
        assertTrue(yes.contains("[screen] confirm link https://modsite.example"), yes);
        // After the link opens, the title screen comes back at the same size.
        assertTrue(yes.contains("[platform] open https://modsite.example\n[screen] title 320x240\n[widget] Singleplayer"), yes);
        String no = run("press MODSITE.example", "confirm no");
        // Answering no opens nothing and still returns to the title screen.
        assertFalse(no.contains("[platform]"), no);
        assertTrue(no.contains("[screen] title 320x240"), no);
    }

    @Test
    void layoutPlacesBelowThenTopRightThenTopLeft() {
        // With the button at 130 on a 240-high screen, the new one goes to y 156, 26 lower, at the
        // same x and width.
        assertEquals(new Rect(60, 156, 200, 20), MenuButtonLayout.place(320, 240, List.of(new Rect(60, 130, 200, 20))));
        // A button as high as y 10 still yields y 126, so the result is not simply a fixed gap
        // under the given button.
        assertEquals(new Rect(60, 126, 200, 20), MenuButtonLayout.place(320, 240, List.of(new Rect(60, 10, 200, 20))));
        // A button at 180 leaves no room below, so the top-right slot is used: x 208 is 320 minus
        // the 104 width minus an 8 margin.
        assertEquals(new Rect(208, 8, 104, 20), MenuButtonLayout.place(320, 240, List.of(new Rect(60, 180, 200, 20))));
        // A small rect spanning x 205 to 215 and starting at y 30, two below the slot's bottom
        // edge at 28, still blocks the top-right slot, so the top-left slot at 8,8 is chosen.
        assertEquals(new Rect(8, 8, 104, 20), MenuButtonLayout.place(320, 240, List.of(new Rect(60, 200, 200, 20), new Rect(205, 30, 10, 10))));
        // Starting that rect at y 31 frees the top-right slot again.
        assertEquals(new Rect(208, 8, 104, 20), MenuButtonLayout.place(320, 240, List.of(new Rect(60, 200, 200, 20), new Rect(205, 31, 10, 10))));
        // A full-width bar over the top 30 rows blocks both corners, so no place is returned.
        assertNull(MenuButtonLayout.place(320, 240, List.of(new Rect(60, 200, 200, 20), new Rect(0, 0, 320, 30))));
        // A 110-wide screen cannot fit the 104-wide corner form plus an 8 margin on each side
        // (120), and gives no place.
        assertNull(MenuButtonLayout.place(110, 40, List.of()));
    }
}
