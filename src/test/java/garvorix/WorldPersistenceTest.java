/*
 * Places a cash register and summons an NPC as an operator, restarts the server on the same
 * directory and checks that the block state, the register's owner and the NPC's id and home
 * position came back from the saved world.
 */
package garvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.entity.NpcEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The world (blocks, block entities, entities) is kept across a restart, as the game keeps it. */
class WorldPersistenceTest extends GameTestBase {

    @Test
    void placedRegisterAndSummonedNpcOutlastARestart() {
        ServerPlayer alice = op("alice");
        command(alice, "/lp user alice parent add city_builder");
        command(alice, "/give alice garvorix:cash_register");
        // /give put the register in the first hotbar slot of the new player's empty inventory, so
        // slot 0 is held.
        ServerPlayerGameMode.hold(alice, 0);
        BlockPos pos = pos(2, 64, 2);
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, pos));
        BlockState placed = overworld().m_8055_(pos);
        assertInstanceOf(CashRegisterBlockEntity.class, overworld().m_7702_(pos));
        assertEquals(1, command(alice, "/summon garvorix:npc 10 64 10"));
        NpcEntity npc = null;
        // The loop keeps the last NpcEntity in the level; if there is none, npc stays null and the
        // next line fails the test.
        for (Entity entity : overworld().getAllEntities()) if (entity instanceof NpcEntity n) npc = n;
        // The UUID and id are taken now because the entity object is replaced by the restart and
        // has to be found again by UUID.
        UUID npcUuid = npc.m_142081_();
        int npcId = npc.getNpcId();

        restart();
        assertEquals(placed, overworld().m_8055_(pos));
        CashRegisterBlockEntity register = assertInstanceOf(CashRegisterBlockEntity.class, overworld().m_7702_(pos));
        // The register's owner is the player who placed it.
        assertEquals(alice.m_142081_(), register.getOwner());
        NpcEntity back = assertInstanceOf(NpcEntity.class, overworld().m_8791_(npcUuid));
        assertEquals(npcId, back.getNpcId());
        assertEquals(new BlockPos(10, 64, 10), back.m_21534_());
    }
}
