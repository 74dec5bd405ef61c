// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public interface Component extends Message {
    Style getStyle();

    /** This component's own text, without its siblings. */
    String getContents();

    List<Component> m_7360_();

    MutableComponent plainCopy();

    MutableComponent m_6881_();

    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(getContents());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        @Nullable
        public static MutableComponent m_130701_(String json) { return fromJson(JsonParser.parseString(json)); }

        public static String m_130703_(Component component) { return GSON.toJson(toJsonTree(component)); }

        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            if (c instanceof TranslatableComponent t) {
                o.addProperty("translate", t.getKey());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.getArgs()) with.add(a instanceof Component ac ? toJsonTree(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else o.addProperty("text", c.getContents());
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", s.getColor().getName());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.getInsertion() != null) o.addProperty("insertion", s.getInsertion());
            if (s.getClickEvent() != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.getClickEvent().getAction().getName());
                e.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", e);
            }
            if (s.getHoverEvent() != null) o.add("hoverEvent", s.getHoverEvent().serialize());
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.m_7360_()) extra.add(toJsonTree(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        @Nullable
        public static MutableComponent fromJson(JsonElement json) {
            if (json == null || json.isJsonNull()) return null;
            if (json.isJsonPrimitive()) return new TextComponent(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement e : json.getAsJsonArray()) {
                    MutableComponent c = fromJson(e);
                    if (first == null) first = c;
                    else first.append(c);
                }
                // Here an empty array gives null, while the game throws JsonParseException for an
                // empty array of components.
                return first;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = new TextComponent(o.get("text").getAsString());
            else if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    MutableComponent a = fromJson(with.get(i));
                    args[i] = a instanceof TextComponent t && t.getStyle().isEmpty() && t.m_7360_().isEmpty() ? t.getContents() : a;
                }
                c = new TranslatableComponent(o.get("translate").getAsString(), args);
            } else throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
            Style s = Style.EMPTY;
            // Only ChatFormatting names are read here, so a "#rrggbb" color becomes null, where
            // the game parses it as an RGB color.
            if (o.has("color")) s = s.withColor(ChatFormatting.getByName(o.get("color").getAsString()));
            s = s.withFlags(bool(o, "bold"), bool(o, "italic"), bool(o, "underlined"), bool(o, "strikethrough"), bool(o, "obfuscated"));
            if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
            if (o.has("clickEvent")) {
                JsonObject e = o.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.getByName(e.get("action").getAsString());
                // OPEN_FILE is accepted here, while the game drops click events whose action is
                // not allowed from the server, as open_file is not.
                if (action != null) s = s.m_131142_(new ClickEvent(action, e.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) s = s.m_131144_(HoverEvent.deserialize(o.getAsJsonObject("hoverEvent")));
            c.setStyle(s);
            if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
            return c;
        }

        @Nullable
        private static Boolean bool(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsBoolean() : null; }
    }
}
