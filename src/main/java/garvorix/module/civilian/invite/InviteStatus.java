/*
 * Lists the invite lifecycle states, each with a lowercase name used when saving, and maps stored
 * names back to states.
 */
package garvorix.module.civilian.invite;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.util.StringRepresentable;

public enum InviteStatus implements StringRepresentable {
    CREATED("created"),
    PENDING("pending"),
    ACCEPTED("accepted"),
    DENIED("denied"),
    REMOVED("removed");

    /**
     * Built once from values(), keyed by each state's name; a duplicate name would make toMap
     * throw.
     */
    private static final Map<String, InviteStatus> NAME_TO_TYPE_MAP = ImmutableMap.copyOf(
            Arrays.stream(InviteStatus.values()).collect(Collectors.toMap(InviteStatus::m_7912_, Function.identity()))
    );
    private final String name;

    private InviteStatus(String name) {
        this.name = name;
    }

    public static InviteStatus getByName(String name) {
        // Unknown names become REMOVED, so an unreadable status loads as a finished invite.
        return NAME_TO_TYPE_MAP.getOrDefault(name, REMOVED);
    }

    @Override
    public String m_7912_() {
        return this.name;
    }

    public boolean isCreatedOrPending() {
        return this == CREATED || this == PENDING;
    }
}
