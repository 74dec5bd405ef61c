// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class TranslatableComponent extends BaseComponent {
    public static final String LANG_FILE = "assets/garvorix/lang/en_us.json";
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    public TranslatableComponent(String key) { this(key, new Object[0]); }

    public TranslatableComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    /** The translation of key from the lang file on the class path, or the key itself. */
    public static synchronized String translate(String key) {
        // The game looks keys up in its current language, which can change on reload; here the
        // English file is read once and kept for good.
        if (language == null) {
            language = new HashMap<>();
            try {
                ClassLoader loader = TranslatableComponent.class.getClassLoader();
                for (Enumeration<URL> urls = loader.getResources(LANG_FILE); urls.hasMoreElements(); ) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        o.entrySet().forEach(e -> language.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Can't read " + LANG_FILE, e);
            }
        }
        return language.getOrDefault(key, key);
    }

    /**
     * The game's translatable component returns empty contents and supplies the translation only
     * when visited; here the filled-in text is the contents, with each Component argument
     * flattened to plain text and its style lost.
     */
    @Override public String getContents() {
        String format = translate(key);
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%') {
                b.append(c);
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
            int index;
            if (end < format.length() && format.charAt(end) == '%' && end == i + 1) {
                b.append('%');
                i = end;
                continue;
            } else if (end < format.length() && format.charAt(end) == 's' && end == i + 1) {
                index = next++;
            } else if (end > i + 1 && format.startsWith("$s", end)) {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                end++;
            } else return format;
            if (index < 0 || index >= args.length) return format;
            b.append(args[index] instanceof Component comp ? comp.getString() : String.valueOf(args[index]));
            i = end;
        }
        return b.toString();
    }

    @Override public TranslatableComponent plainCopy() { return new TranslatableComponent(key, args); }

    @Override protected Object contentKey() { return "key='" + key + "', args=" + Arrays.asList(args); }
}
