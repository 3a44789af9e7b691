/* Stand-in of the game API: the English translations, read from every assets/<namespace>/lang/en_us.json on the class path. */
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.StandInLauncher;

public final class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation of the key, or the key itself. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> translations = new HashMap<>();
        StandInLauncher.Resources.find("assets").forEach((path, open) -> {
            if (!path.matches("assets/[^/]+/lang/en_us\\.json")) return;
            try (InputStream in = open.open(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                if (new Gson().fromJson(reader, Object.class) instanceof Map<?, ?> map)
                    map.forEach((k, v) -> translations.put(String.valueOf(k), String.valueOf(v)));
            } catch (IOException e) {
                // One unreadable lang file stops the whole load here, where the game's loader logs
                // the error and goes on.
                throw new IllegalStateException("Cannot read " + path, e);
            }
        });
        return translations;
    }
}
