// Stand-in for the host: asks whether to open a link and hands the answer to its callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    public final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super("confirm link " + url);
        this.callback = callback;
        this.url = url;
    }

    public void answer(boolean confirmed) {
        callback.accept(confirmed);
    }
}
