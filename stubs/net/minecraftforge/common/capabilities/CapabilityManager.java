// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) get(type.getType());
    }

    static Capability<?> get(String typeName) {
        return CAPABILITIES.computeIfAbsent(typeName, Capability::new);
    }

    static void register(Class<?> type) {
        Capability<?> cap = get(type.getName());
        // Registering the same class twice throws IllegalStateException in this stub, where Forge
        // throws IllegalArgumentException.
        if (cap.registered) throw new IllegalStateException("Capability " + type.getName() + " is already registered");
        cap.registered = true;
    }
}
