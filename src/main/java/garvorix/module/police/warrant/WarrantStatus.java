package garvorix.module.police.warrant;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.util.StringRepresentable;

/**
 * Status for a warrant
 */
public enum WarrantStatus implements StringRepresentable {
    /**
     * When the warrant is initially created
     */
    CREATED("created"),
    /**
     * Warrant is awaiting a decision
     */
    PENDING("pending"),
    /**
     * Warrant has been approved
     */
    APPROVED("approved"),
    /**
     * Warrant application has been denied
     */
    DENIED("denied"),
    /**
     * Warrant has been removed; also used for unknown status names
     */
    REMOVED("removed");

    /**
     * Keyed by each constant's m_7912_ name. Collectors.toMap throws on duplicate keys, so every
     * constant needs a distinct name or class initialisation fails.
     */
    private static final Map<String, WarrantStatus> NAME_TO_STATUS_MAP = ImmutableMap.copyOf(
            Stream.of(WarrantStatus.values()).collect(Collectors.toMap(WarrantStatus::m_7912_, Function.identity()))
    );

    private final String name;

    WarrantStatus(String name) {
        this.name = name;
    }

    /**
     * Any name not in the map falls back to REMOVED, so stored data never yields a null status.
     */
    public static WarrantStatus getByName(String name) {
        return NAME_TO_STATUS_MAP.getOrDefault(name, REMOVED);
    }

    @Override
    public String m_7912_() {
        return name;
    }

    /**
     * Returns whether this status should send a message to the player
     *
     * @return status should send message
     */
    public boolean sendMessageToPlayer() {
        return this == APPROVED || this == REMOVED;
    }
}
