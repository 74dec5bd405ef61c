/*
 * Holds, per level, the list of killed NPCs waiting to respawn, stored in the level's saved data
 * under SAVED_DATA_ID. get loads the stored list through read or starts an empty one. add appends
 * an entry whose respawn game time is drawn around the configured average. The save override
 * writes the entries back in list order, and read restores that order.
 */
package garvorix.module.npc.saveddata;

import garvorix.GarvoRix;
import garvorix.core.entity.NpcEntity;
import garvorix.module.npc.NpcRespawnEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data per level of the NPCs waiting to respawn.
 */
public class DBNpcData extends SavedData
{
    public static final String SAVED_DATA_ID = "garvorix_npc_data";

    private static final String KEY_NPC_LIST = "Npcs";

    private final List<NpcRespawnEntry> npcList = new ArrayList<>();

    public static DBNpcData get(ServerLevel level)
    {
        return level.m_8895_().m_164861_(DBNpcData::read, DBNpcData::new, SAVED_DATA_ID);
    }

    private static DBNpcData read(CompoundTag tag)
    {
        DBNpcData instance = new DBNpcData();
        // 10 is the NBT compound type, so only compound elements of the list are read back.
        ListTag listTag = tag.m_128437_(KEY_NPC_LIST, 10);
        for (int i = 0, n = listTag.size(); i < n; i++)
            instance.npcList.add(new NpcRespawnEntry(listTag.m_128728_(i)));
        return instance;
    }

    /**
     * The NPC respawns after the average respawn time plus or minus up to the deviation, both
     * in seconds.
     */
    public void add(NpcEntity npc)
    {
        long average = GarvoRix.CONFIG.NPC_RESPAWN_TIME_AVERAGE.get();
        long deviation = GarvoRix.CONFIG.NPC_RESPAWN_TIME_DEVIATION.get();
        // Example: average 300, deviation 60 and a draw of 0.25 give 300 + round((0.5 - 1) * 60) =
        // 270 seconds; the max stops a deviation larger than the average from giving a negative
        // delay.
        long seconds = Math.max(0, average + Math.round((npc.f_19853_.m_5822_().nextDouble() * 2 - 1) * deviation));
        // At 20 ticks a second, 270 seconds puts the respawn 5400 ticks after the level's current
        // game time, which isExpired later compares against.
        npcList.add(new NpcRespawnEntry(npc, npc.f_19853_.m_46467_() + seconds * 20));
        m_77762_();
    }

    /**
     * Returns the live list.
     */
    public List<NpcRespawnEntry> getNpcList()
    {
        return npcList;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag listTag = new ListTag();
        for (NpcRespawnEntry entry : npcList)
            listTag.add(entry.serializeNBT());
        tag.m_128365_(KEY_NPC_LIST, listTag);
        return tag;
    }
}
