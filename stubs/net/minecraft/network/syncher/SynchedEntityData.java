// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /**
     * The game throws once an id would pass 254; this stub has no such limit.
     */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            if (NEXT_IDS.containsKey(c)) {
                id = NEXT_IDS.get(c);
                break;
            }
        }
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.getId())) throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        values.put(key.getId(), value);
        keys.put(key.getId(), key);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.getId())) throw new IllegalArgumentException("Unknown data item: " + key.getId());
        return (T) values.get(key.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(m_135370_(key), value)) {
            values.put(key.getId(), key.getSerializer().copy(value));
            entity.m_7350_(key);
        }
    }

    /** The client's copy of an entity takes the server's values (the game's entity data updates); each change is reported as a set is. */
    @SuppressWarnings("unchecked")
    public void assignValues(SynchedEntityData from) {
        for (EntityDataAccessor<?> key : from.keys.values()) if (keys.containsKey(key.getId())) m_135381_((EntityDataAccessor<Object>) key, from.values.get(key.getId()));
    }
}
