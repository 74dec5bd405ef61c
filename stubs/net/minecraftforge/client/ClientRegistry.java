// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;

/** The registered key mappings, found by name or key code when the client presses a key. */
public class ClientRegistry {
    private static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();

    public static void registerKeyBinding(KeyMapping key) { KEYS.put(key.getName(), key); }

    /** The mapping with this name, or the first one bound to this key code. */
    @Nullable
    public static KeyMapping getKeyBinding(String nameOrKeyCode) {
        KeyMapping byName = KEYS.get(nameOrKeyCode);
        if (byName != null) return byName;
        return KEYS.values().stream().filter(k -> String.valueOf(k.getKey()).equals(nameOrKeyCode)).findFirst().orElse(null);
    }
}
