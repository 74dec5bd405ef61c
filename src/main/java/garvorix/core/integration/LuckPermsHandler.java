package garvorix.core.integration;

import garvorix.GarvoRix;

import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryMode;
import net.luckperms.api.query.QueryOptions;

/**
 * Checks for LuckPerms group membership
 */
public final class LuckPermsHandler
{
    /**
     * Static, so the not-loaded error is logged once per run; later calls return false without
     * logging.
     */
    private static boolean apiNotLoaded = false;

    /**
     * @param target The target uuid to check
     * @param groups The array of groups to compare with
     * @return True if the target uuid has any of the given group(s)
     */
    public static boolean hasAnyGroup(UUID target, String... groups)
    {
        LuckPerms api;
        try
        {
            // LuckPermsProvider throws IllegalStateException while the API is not loaded; this is
            // treated as having no group.
            api = LuckPermsProvider.get();
        }
        catch (IllegalStateException e)
        {
            if (!apiNotLoaded)
            {
                apiNotLoaded = true;
                GarvoRix.LOGGER.error("[LuckPermsHandler#hasAnyGroup] Luckperms API is not loaded, if this is a development environment you may ignore this message.");
            }
            return false;
        }
        // A user who is not currently loaded comes back null and counts as having none of the
        // groups.
        User user = api.getUserManager().getUser(target);

        if (null == user)
        {
            GarvoRix.LOGGER.error("[LuckPermsHandler#hasAnyGroup] Failed to load API for unknown user '" + target + "' ");
            return false;
        }

        // Get primary group
        var primaryGroup = user.getPrimaryGroup();
        // Get inherited groups
        List<String> inheritedGroups = user.getInheritedGroups(QueryOptions.builder(QueryMode.NON_CONTEXTUAL).build()).stream().map(Group::getName).toList();

        // Group names are compared exactly, so case must match. An empty groups array always gives
        // false.
        for (String g : groups)
        {
            // Check if the primary group matches
            if (g.equals(primaryGroup)) return true;
            // Check if the group is in inherited groups
            if (inheritedGroups.contains(g)) return true;
        }
        return false;
    }
}
