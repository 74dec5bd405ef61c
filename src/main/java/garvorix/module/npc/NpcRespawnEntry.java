package garvorix.module.npc;

import garvorix.DBRegistry;
import garvorix.core.entity.NpcEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * A killed NPC waiting to come back: its saved data, its home, and the game time it respawns at.
 */
public class NpcRespawnEntry implements INBTSerializable<CompoundTag>
{
    private static final String KEY_DATA = "Data";
    private static final String KEY_POS = "Pos";
    private static final String KEY_RESPAWN_TIME = "RespawnTime";

    private CompoundTag data;
    private BlockPos pos;
    private long respawnTime;

    public NpcRespawnEntry(NpcEntity npc, long respawnTime)
    {
        this.data = new CompoundTag();
        npc.m_7380_(this.data);
        // Saved at death with no health left: the NPC comes back with the health it is made with.
        this.data.m_128473_("Health");
        this.pos = npc.m_21534_();
        this.respawnTime = respawnTime;
    }

    public NpcRespawnEntry(CompoundTag tag)
    {
        deserializeNBT(tag);
    }

    public boolean isExpired(long gameTime)
    {
        return gameTime >= respawnTime;
    }

    /**
     * The NPC comes back at its home with the data it had. An unloaded home waits for a later
     * try.
     */
    public boolean respawn(ServerLevel level)
    {
        if (!level.m_46749_(pos))
            return false;

        NpcEntity npc = new NpcEntity(DBRegistry.EntityReg.NPC.get(), level);
        npc.m_7378_(data);
        npc.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        return level.m_7967_(npc);
    }

    @Override
    public CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(KEY_DATA, data);
        tag.m_128365_(KEY_POS, NbtUtils.m_129224_(pos));
        tag.m_128356_(KEY_RESPAWN_TIME, respawnTime);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag)
    {
        data = tag.m_128469_(KEY_DATA);
        pos = NbtUtils.m_129239_(tag.m_128469_(KEY_POS));
        respawnTime = tag.m_128454_(KEY_RESPAWN_TIME);
    }
}
