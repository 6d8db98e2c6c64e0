/*
 * On the client only, adds one button to the title and pause screens after they are built. The
 * button asks for confirmation before opening the website, then returns to the screen it came
 * from. The handler runs after higher-priority handlers of the same event and collects the bounds
 * of qualifying widgets. It then lets MenuButtonLayout choose a free rectangle. Nothing is added
 * if either of two named mods is loaded, if no rectangle fits, or if a widget's label already
 * names the site.
 */
package ru.valtalor.shelter.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "valtalor_shelter", value = Dist.CLIENT)
public final class ValtalorMenu {
    /**
     * Passed to the confirmation screen, and opened only after a yes answer.
     */
    public static final String WEBSITE = "https://modsite.example";

    private ValtalorMenu() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void initialized(ScreenEvent.Init.Post event) {
        if (ModList.get().isLoaded("pantsir_smart_defense") || ModList.get().isLoaded("smart_shahed_swarm")) {
            return;
        }
        Screen screen = event.getScreen();
        if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) {
            return;
        }

        List<MenuButtonLayout.Rect> buttons = new ArrayList<>();
        // Only widgets that pass the f_93624_ check count, both for the duplicate test and as
        // occupied space. Their four values become the rectangle's x, y, width and height in that
        // order.
        for (GuiEventListener listener : event.getListenersList()) {
            if (listener instanceof AbstractWidget widget && widget.f_93624_) {
                // A site button is already present on this screen
                if (widget.m_6035_().getString().toLowerCase(Locale.ROOT).contains("modsite.example")) {
                    return;
                }
                buttons.add(new MenuButtonLayout.Rect(
                    widget.m_252754_(),
                    widget.m_252907_(),
                    widget.m_5711_(),
                    widget.m_93694_()
                ));
            }
        }

        MenuButtonLayout.Rect rect = MenuButtonLayout.place(screen.f_96543_, screen.f_96544_, buttons);
        // Null means none of the three candidates fitted, so the screen is left unchanged.
        if (rect == null) {
            return;
        }

        event.addListener(
            Button.m_253074_(
                    Component.m_237113_("MODSITE.example"),
                    ignored -> {
                        Minecraft minecraft = Minecraft.m_91087_();
                        minecraft.m_91152_(new ConfirmLinkScreen(
                            confirmed -> {
                                if (confirmed) {
                                    Util.m_137581_().m_137646_(WEBSITE);
                                }
                                // Runs for both answers, so cancelling also returns to the screen
                                // that held the button.
                                minecraft.m_91152_(screen);
                            },
                            WEBSITE,
                            true
                        ));
                    }
                )
                .m_252987_(rect.x(), rect.y(), rect.width(), rect.height())
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Моды и обновления на MODSITE.example")))
                .m_253136_()
        );
    }
}
