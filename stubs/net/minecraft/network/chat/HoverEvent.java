// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) { return this.action == action ? (T) value : null; }

    @SuppressWarnings("unchecked")
    JsonObject serialize() {
        JsonObject o = new JsonObject();
        o.addProperty("action", action.name);
        o.add("contents", ((Action<Object>) action).write.apply(value));
        return o;
    }

    @Nullable
    static HoverEvent deserialize(JsonObject o) {
        String name = o.get("action").getAsString();
        // A legacy "value" is read here just like "contents"; the game reads it as a component
        // and, for show_entity, parses SNBT from its text, which here fails in getAsJsonObject
        // instead.
        JsonElement contents = o.has("contents") ? o.get("contents") : o.get("value");
        if (Action.f_130831_.name.equals(name)) return new HoverEvent(Action.f_130831_, Component.Serializer.fromJson(contents));
        if (Action.f_130833_.name.equals(name)) return new HoverEvent(Action.f_130833_, EntityTooltipInfo.read(contents.getAsJsonObject()));
        // show_item gives null here, unlike the game, which also reads item hover events.
        return null;
    }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent e && e.action == action && Objects.equals(e.value, value); }

    @Override public int hashCode() { return Objects.hash(action, value); }

    @Override public String toString() { return "HoverEvent{action=" + action.name + ", value='" + value + "'}"; }

    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.Serializer::toJsonTree);
        public static final Action<EntityTooltipInfo> f_130833_ = new Action<>("show_entity", EntityTooltipInfo::write);
        private final String name;
        private final Function<T, JsonElement> write;

        private Action(String name, Function<T, JsonElement> write) {
            this.name = name;
            this.write = write;
        }

        public String getName() { return name; }

        @Override public String toString() { return "<action " + name + ">"; }
    }

    public static class EntityTooltipInfo {
        public final EntityType<?> type;
        public final UUID id;
        @Nullable public final Component name;

        public EntityTooltipInfo(EntityType<?> type, UUID id, @Nullable Component name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        JsonElement write() {
            JsonObject o = new JsonObject();
            o.addProperty("type", String.valueOf(ForgeRegistries.ENTITIES.getKey(type)));
            o.addProperty("id", id.toString());
            if (name != null) o.add("name", Component.Serializer.toJsonTree(name));
            return o;
        }

        static EntityTooltipInfo read(JsonObject o) {
            EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(o.get("type").getAsString()));
            return new EntityTooltipInfo(type, UUID.fromString(o.get("id").getAsString()), o.has("name") ? Component.Serializer.fromJson(o.get("name")) : null);
        }

        @Override public boolean equals(Object o) {
            return o instanceof EntityTooltipInfo e && e.type == type && e.id.equals(id) && Objects.equals(e.name, name);
        }

        @Override public int hashCode() { return Objects.hash(type, id, name); }
    }
}
