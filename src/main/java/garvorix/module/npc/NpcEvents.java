/*
 * Handles NPC respawns on the server side. At the end phase of every fortieth level tick, it walks
 * the respawn entries stored in the level's DBNpcData. It respawns each expired entry, drops the
 * ones whose respawn succeeded and calls m_77762_ for each.
 */
package garvorix.module.npc;

import garvorix.module.npc.saveddata.DBNpcData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class NpcEvents
{

    /**
     * Empty, but NpcModule still registers it on the mod bus.
     */
    public static final class ModHandler
    {

    }

    public static final class ForgeHandler
    {

        @SubscribeEvent
        public static void onLevelTick(TickEvent.WorldTickEvent event)
        {
            // Skipping the start phase handles each tick once, and levels for which m_5776_
            // returns true are skipped.
            if (event.phase != TickEvent.Phase.END || event.world.m_5776_())
                return;
            // Only check respawns every 40 ticks
            if (event.world.m_46467_() % 40 != 0)
                return;
            ServerLevel level = (ServerLevel) event.world;
            DBNpcData data = DBNpcData.get(level);
            // Finished entries are collected and removed after the loop, because removing from the
            // list during the for-each would break the iteration.
            List<NpcRespawnEntry> toRemove = new ArrayList<>();
            long gameTime = level.m_46467_();
            for (NpcRespawnEntry entry : data.getNpcList())
                if (entry.isExpired(gameTime) && entry.respawn(level))
                {
                    toRemove.add(entry);
                    data.m_77762_();
                }
            data.getNpcList().removeAll(toRemove);
        }
    }
}
