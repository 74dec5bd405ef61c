/*
 * Tells whether a player belongs to any of the given LuckPerms groups by checking the primary
 * group and the groups inherited without context. If the API is unavailable, it returns false. An
 * unknown user also gives false and is logged on every call.
 */
package garvorix.integration;

import garvorix.GarvoRix;

import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryMode;
import net.luckperms.api.query.QueryOptions;

public final class LuckPermsHandler {

    /**
     * Set on the first failed API lookup, so that error is logged only once per run.
     */
    private static boolean apiNotLoaded = false;

    public static boolean hasAnyGroup(UUID player, String... groups) {
        LuckPerms api;
        try {
            api = LuckPermsProvider.get();
        }
        catch (IllegalStateException e) {
            if (!apiNotLoaded) {
                apiNotLoaded = true;
                GarvoRix.LOGGER.error("[LuckPermsHandler#hasAnyGroup] Luckperms API is not loaded, if this is a development environment you may ignore this message.");
            }
            return false;
        }

        User user = api.getUserManager().getUser(player);
        if (user == null) {
            GarvoRix.LOGGER.error("[LuckPermsHandler#hasAnyGroup] Failed to load API for unknown user '" + player + "' ");
            return false;
        }

        String primaryGroup = user.getPrimaryGroup();

        List<String> inheritedGroups = user.getInheritedGroups(QueryOptions.builder(QueryMode.NON_CONTEXTUAL).build()).stream().map(Group::getName).toList();

        // Names must match exactly; an empty groups array returns false.
        for (String g : groups) {
            if (g.equals(primaryGroup)) { return true; }
            if (inheritedGroups.contains(g)) { return true; }
        }
        return false;
    }

}
