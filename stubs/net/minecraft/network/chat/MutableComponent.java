// Stand-in for the host: a styled component; translatable text comes from the loaded mods' lang
// files.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraftforge.fml.ModList;

/**
 * Text is either literal or a translation key looked up in en_us files that are never reloaded,
 * unlike the game, which follows the chosen language.
 */
public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final boolean translatable;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** The console shows no colours. */
    public MutableComponent m_130940_(ChatFormatting style) {
        // The game stores the style on this component before returning it.
        return this;
    }

    @Override
    public String getString() {
        return translatable ? language().getOrDefault(text, text) : text;
    }

    /** Each loaded mod's assets/<modid>/lang/en_us.json, read once. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String mod : ModList.get().ids) {
                URL url = MutableComponent.class.getClassLoader().getResource("assets/" + mod + "/lang/en_us.json");
                if (url == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
