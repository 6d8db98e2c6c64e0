// Stand-in for the host: an element of a screen.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
