/*
 * Keeps pending invites for the whole server, keyed first by target UUID and then by source UUID,
 * so each source-target pair holds at most one invite and a newer addInvite replaces the older
 * one. get obtains the instance through read, which rebuilds the map from NBT using decoders that
 * init and registerInviteDecoder place in the shared INVITE_FUNCTIONS table. That registration has
 * to happen before the data is read, or invites of an unregistered type are dropped. m_7176_
 * writes each invite with its type string so load can pick the matching decoder again.
 */
package garvorix.module.civilian.saveddata;

import garvorix.GarvoRix;
import garvorix.module.civilian.invite.Invite;
import garvorix.module.civilian.invite.PlotInvite;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class DBInviteData extends SavedData {

    public static final String SAVED_DATA_ID = "garvorix_invite_data";

    /**
     * Shared by every instance; maps a type id to the function that rebuilds an invite from its
     * inner tag.
     */
    private static final Map<ResourceLocation, Function<CompoundTag, ? extends Invite>> INVITE_FUNCTIONS = new HashMap<>();

    private final Map<UUID, Map<UUID, Invite>> invites = new HashMap<>();

    public static final String KEY_INVITE_MAP = "Invites";
    public static final String KEY_INVITE_TYPE = "Type";
    public static final String KEY_INVITE = "Invite";

    public static DBInviteData get(MinecraftServer server) {
        // The level always comes from server.m_129783_(), so one instance serves the whole server
        // whichever level the caller is in.
        return server.m_129783_().m_8895_().m_164861_(DBInviteData::read, DBInviteData::new, SAVED_DATA_ID);
    }

    private static DBInviteData read(CompoundTag nbt) {
        DBInviteData instance = new DBInviteData();
        instance.load(nbt);
        return instance;
    }

    public static void init() {
        registerInviteDecoder(PlotInvite.TYPE, PlotInvite::new);
    }

    /**
     * Registering a second decoder under the same name replaces the first.
     */
    public static <T extends Invite> void registerInviteDecoder(ResourceLocation name, Function<CompoundTag, T> decoder) {
        INVITE_FUNCTIONS.put(name, decoder);
    }

    private void loadInvite(Invite invite) {
        invites.computeIfAbsent(invite.getTarget(), uuid -> new HashMap<>()).put(invite.getSource(), invite);
    }

    /**
     * Returns the live map, so edits made through it skip the m_77762_ call that addInvite makes.
     */
    public Map<UUID, Map<UUID, Invite>> getInvites() {
        return invites;
    }

    public boolean hasInvite(UUID source, UUID target) {
        // A target with no invites falls back to an empty map, so the lookup returns false instead
        // of failing.
        return invites.getOrDefault(target, Map.of()).containsKey(source);
    }

    public void addInvite(Invite invite) {
        Map<UUID, Invite> inviteMap = invites.computeIfAbsent(invite.getTarget(), uuid -> new HashMap<>());
        inviteMap.put(invite.getSource(), invite);

        m_77762_();
    }

    private void load(CompoundTag tag) {
        invites.clear();

        // Entries are stored as compound tags (type 10)
        ListTag entryList = tag.m_128437_(KEY_INVITE_MAP, 10);

        for (int i = 0, n = entryList.size(); i < n; i++) {
            CompoundTag inviteTag = entryList.m_128728_(i);

            ResourceLocation type = new ResourceLocation(inviteTag.m_128461_(KEY_INVITE_TYPE));
            Function<CompoundTag, ? extends Invite> decoder = INVITE_FUNCTIONS.get(type);

            // An invite of an unregistered type is logged and skipped, so it is absent from the
            // map and is not written by the next save.
            if (null == decoder) {
                GarvoRix.LOGGER.error("Failed to parse unknown invite type \"" + type + "\"");
                continue;
            }

            loadInvite(decoder.apply(inviteTag.m_128469_(KEY_INVITE)));
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entryList = new ListTag();

        for (Map<UUID, Invite> map : invites.values()) {
            for (Invite invite : map.values()) {
                CompoundTag inviteTag = new CompoundTag();
                inviteTag.m_128359_(KEY_INVITE_TYPE, invite.getType().toString());
                inviteTag.m_128365_(KEY_INVITE, invite.serializeNBT());
                entryList.add(inviteTag);
            }
        }

        tag.m_128365_(KEY_INVITE_MAP, entryList);
        return tag;
    }
}
