/*
 * Tests NPC behaviour on the dedicated server through player actions and reads the outcomes from
 * DBNpcData, DBReportData, player messages and the world's entities. builder gives a player eggs
 * and the city_builder group. spawn finds the single new live NpcEntity by diffing npcs() before
 * and after the egg is used, and kill attacks until the NPC dies. Each test works at its own x
 * position, so npcAt lookups never see another test's NPCs. Changed GarvoRix.CONFIG values are set
 * back before each test ends.
 */
package garvorix.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import garvorix.GameTestBase;
import garvorix.GarvoRix;
import garvorix.core.entity.NpcEntity;
import garvorix.core.menu.NpcMenu;
import garvorix.module.npc.NpcModule;
import garvorix.module.npc.saveddata.DBNpcData;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/**
 * The NPC jobs on a dedicated server from the mod's construction: the kill tool (/dbn edit and its
 * long forms), the spawn egg, the menu an empty hand opens, respawn after death (also across a
 * restart), stasis at night and the murder report. Each test works at its own place.
 */
class NpcJobsTest extends GameTestBase {

    // A city builder (may use blocks anywhere) holding n spawn eggs in slot 0.
    private static ServerPlayer builder(String name, int eggs) {
        ServerPlayer player = op(name);
        command(player, "/lp user " + name + " parent add city_builder");
        command(player, "/give " + name + " garvorix:npc_spawn_egg " + eggs);
        ServerPlayerGameMode.hold(player, 0);
        // Drains the feedback from the setup commands, so a test's first messages call sees only
        // its own output.
        messages(player);
        return player;
    }

    // The player uses the held egg on the block at pos; the NPC that came of it.
    private static NpcEntity spawn(ServerPlayer player, BlockPos pos) {
        List<NpcEntity> before = npcs();
        ServerPlayerGameMode.use(player, pos);
        List<NpcEntity> after = npcs();
        // Removing the NPCs that existed before isolates the one this use made; exactly one new
        // NPC must appear.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    private static List<NpcEntity> npcs() {
        List<NpcEntity> npcs = new ArrayList<>();
        // Only NPCs whose m_6084_ is true are collected, so an NPC that kill has finished is left
        // out of npcAt.
        for (Entity entity : overworld().getAllEntities()) if (entity instanceof NpcEntity npc && npc.m_6084_()) npcs.add(npc);
        return npcs;
    }

    private static NpcEntity npcAt(BlockPos home) {
        // Matches on m_21534_, which eggSpawns shows is the block the egg was used on; returns
        // null when there is none, and the tests use that to assert absence.
        return npcs().stream().filter(npc -> npc.m_21534_().equals(home)).findFirst().orElse(null);
    }

    // The player hits the NPC until it dies.
    private static void kill(ServerPlayer player, NpcEntity npc) {
        // Caps the attack at 100 hits, so an NPC that never dies fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 100 && npc.m_6084_(); i++) ServerPlayerGameMode.attack(player, npc);
        assertFalse(npc.m_6084_());
    }

    @Test
    void killToolFromEachFormKillsAnNpcForGood() {
        ServerPlayer alice = builder("kate", 1);
        NpcEntity npc = spawn(alice, pos(100, 64, 100));
        assertEquals(1, command(alice, "/dbn edit"));
        assertEquals(1, command(alice, "/dirtbag npc edit"));
        assertEquals(1, command(alice, "/db npc edit"));
        // Each of the three edit forms returns 1 and gives one tool; bare /dbn returns 0 and
        // produces the two-line parse error.
        assertEquals(0, command(alice, "/dbn"));
        assertEquals(List.of("Gave kate the NPC kill tool.", "Gave kate the NPC kill tool.", "Gave kate the NPC kill tool.",
                "Unknown or incomplete command", "/dbn<--[HERE]"), messages(alice));
        int tools = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack stack = alice.m_150109_().m_8020_(i);
            // Kill tools are recognised by the DBNpcKillTool flag in the stack's tag and their
            // stack counts are summed, so the total is 3 whichever slots the tools landed in.
            if (stack.m_41782_() && stack.m_41783_().m_128471_("DBNpcKillTool")) tools += stack.m_41613_();
        }
        assertEquals(3, tools);

        command(alice, "/gamemode creative");
        messages(alice);
        // The report count is taken before the kill and must be unchanged afterwards, because a
        // kill made with the tool files no murder report.
        int reports = DBReportData.get(server).getReports().size();
        assertTrue(ServerPlayerGameMode.attack(alice, npc));
        assertFalse(npc.m_6084_());
        assertEquals(List.of("Killed NPC with the NPC kill tool."), messages(alice));
        // A kill made with the tool leaves no respawn entry, and 4000 ticks later no NPC stands at
        // its home.
        assertTrue(DBNpcData.get(overworld()).getNpcList().isEmpty());
        tick(4000);
        assertNull(npcAt(pos(100, 64, 100)));
        assertEquals(reports, DBReportData.get(server).getReports().size());
    }

    @Test
    void eggSpawnsAnNpcWithAConfigAndAHomeWhoseEmptyHandMenuIsOneAtATime() {
        ServerPlayer alice = builder("emma", 2);
        NpcEntity npc = spawn(alice, pos(200, 64, 100));
        // One of the two eggs is used, so slot 0 goes from 2 to 1.
        assertEquals(1, alice.m_150109_().m_8020_(0).m_41613_());
        assertEquals(new BlockPos(200, 64, 100), npc.m_21534_());
        // The NPC is centred on its block: x = 200 + 0.5.
        assertEquals(200.5, npc.m_20185_());
        assertTrue(NpcModule.NPC_CONFIG_LIST.contains(new ResourceLocation("garvorix", "citizen")));
        // The config keeps <p> unreplaced; the client test sees it filled in with the player's
        // name.
        assertEquals(List.of("Hello, <p>!", "Nice day, isn't it?"), npc.getConfig().orElseThrow().getGreetings());

        // Without the right to use blocks out of any region, the egg does nothing.
        ServerPlayer bob = join("eric");
        command(alice, "/give eric garvorix:npc_spawn_egg");
        ServerPlayerGameMode.use(bob, pos(203, 64, 100));
        // Without the group, the egg stays in slot 0 and no NPC appears at x 203.
        assertEquals(1, bob.m_150109_().m_8020_(0).m_41613_());
        assertNull(npcAt(pos(203, 64, 100)));

        // An empty hand opens the NPC's menu (a greeting with no trade chance); a second player
        // waits until the first closes it.
        GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.set(0.0);
        // Slot 1 holds nothing for either player, since each has been given only eggs, so it
        // serves as the empty hand that opens the menu.
        ServerPlayerGameMode.hold(bob, 1);
        ServerPlayerGameMode.hold(alice, 1);
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(bob, npc, InteractionHand.MAIN_HAND));
        NpcMenu menu = assertInstanceOf(NpcMenu.class, bob.f_36096_);
        assertSame(npc, menu.getNpc());
        assertFalse(menu.isTrade());
        // getInteractingPlayer holds the one player who has the menu open. While it is set, a
        // second player's interact opens no NpcMenu. Closing the menu clears it.
        assertSame(bob, npc.getInteractingPlayer());
        ServerPlayerGameMode.interact(alice, npc, InteractionHand.MAIN_HAND);
        assertFalse(alice.f_36096_ instanceof NpcMenu);
        ServerPlayerGameMode.close(bob);
        assertNull(npc.getInteractingPlayer());
        ServerPlayerGameMode.interact(alice, npc, InteractionHand.MAIN_HAND);
        assertInstanceOf(NpcMenu.class, alice.f_36096_);
        ServerPlayerGameMode.close(alice);
        // Puts back the 5.0 chance that the other NPC tests start from.
        GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.set(5.0);
    }

    @Test
    void killedNpcComesBackAtItsHomeWithItsDataAfterTheRespawnTimeAcrossARestart() {
        GarvoRix.CONFIG.NPC_RESPAWN_TIME_AVERAGE.set(10L);
        // A deviation of 0 makes the delay fixed, so the checkpoints around the restart are
        // predictable: the NPC is not back after 120 ticks and is back after 100 more.
        GarvoRix.CONFIG.NPC_RESPAWN_TIME_DEVIATION.set(0L);
        try {
            ServerPlayer alice = builder("rose", 1);
            BlockPos home = pos(300, 64, 100);
            NpcEntity npc = spawn(alice, home);
            int npcId = npc.getNpcId(), texture = npc.getTextureId();
            boolean slim = npc.isSlim();
            // It was walked off its home before it died.
            npc.m_6034_(305.5, 64, 104.5);
            ServerPlayer bob = join("rick");
            command(alice, "/gamemode survival rick");
            kill(bob, npc);
            // While dead, the NPC waits as one DBNpcData entry; once it is back, the list is
            // empty.
            assertEquals(1, DBNpcData.get(overworld()).getNpcList().size());
            tick(120);
            assertNull(npcAt(home));

            // The NPC is still pending when the restart happens, so its entry must survive saving
            // and loading.
            restart();
            tick(100);
            NpcEntity back = npcAt(home);
            // Id and texture are compared as a pair and slim separately, so the returning entity
            // must carry the same NPC data.
            assertEquals(List.of(npcId, texture), List.of(back.getNpcId(), back.getTextureId()));
            assertEquals(slim, back.isSlim());
            assertEquals(300.5, back.m_20185_());
            assertTrue(DBNpcData.get(overworld()).getNpcList().isEmpty());
            tick(60);
            // Sixty more ticks confirm that the respawned entity stays alive and in the world.
            assertTrue(back.m_6084_() && !back.isRemoved(), "the NPC came back alive");
        } finally {
            // Restores 150 and 30 even when an assertion fails.
            GarvoRix.CONFIG.NPC_RESPAWN_TIME_AVERAGE.set(150L);
            GarvoRix.CONFIG.NPC_RESPAWN_TIME_DEVIATION.set(30L);
        }
    }

    @Test
    void npcInStasisAtNightTakesNoInteractionOrHarm() {
        ServerPlayer alice = builder("nina", 2);
        NpcEntity sleeper = spawn(alice, pos(400, 64, 100));
        NpcEntity awake = spawn(alice, pos(403, 64, 100));
        // The NPC's id decides whether it goes into stasis (below the chance as a percentage of
        // the largest id).
        sleeper.setNpcId(0);
        // Id 0 falls below the stasis threshold and 1022 stays above it, so only the sleeper goes
        // into stasis at night.
        awake.setNpcId(1022);
        ServerPlayer bob = join("noel");
        command(alice, "/gamemode survival noel");
        // Day time 13000 puts the NPC into stasis and 24000 ends it; each change is checked after
        // one tick.
        overworld().setDayTime(13000);
        tick(1);
        assertTrue(sleeper.isInStasis() && !awake.isInStasis());
        // An NPC in stasis answers PASS to interaction and the attack returns false. The awake NPC
        // opens its menu, which is closed before it is hit.
        assertEquals(InteractionResult.PASS, ServerPlayerGameMode.interact(bob, sleeper, InteractionHand.MAIN_HAND));
        assertFalse(ServerPlayerGameMode.attack(bob, sleeper));
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(bob, awake, InteractionHand.MAIN_HAND));
        ServerPlayerGameMode.close(bob);
        assertTrue(ServerPlayerGameMode.attack(bob, awake));

        overworld().setDayTime(24000);
        tick(1);
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(bob, sleeper, InteractionHand.MAIN_HAND));
        ServerPlayerGameMode.close(bob);
        assertTrue(ServerPlayerGameMode.attack(bob, sleeper));
    }

    @Test
    void playerKillingAnNpcIsReportedForMurderByTheChanceUnlessInCreative() {
        ServerPlayer alice = builder("mia", 3);
        ServerPlayer bob = join("max");
        command(alice, "/gamemode survival max");
        DBReportData reports = DBReportData.get(server);
        try {
            // A chance of 100 makes the murder report certain; the finally block sets back the
            // 25.0 used elsewhere.
            GarvoRix.CONFIG.NPC_911_WHEN_KILLED_CHANCE.set(100.0);
            int before = reports.getReports().size();
            kill(bob, spawn(alice, pos(500, 64, 100)));
            assertEquals(before + 1, reports.getReports().size());
            // The newest report is taken as the one under the largest key.
            Report report = reports.getReports().get(reports.getReports().keySet().stream().max(Integer::compare).orElseThrow());
            assertEquals("murder", report.getType());
            assertEquals(bob.m_142081_(), report.getTarget());
            // The NPC's threat reaches the killer's chat with the killer's name.
            assertTrue(messages(bob).contains("[NPC] I'm calling the police on you, max!"));

            // A creative killer is never reported.
            bob.setGameMode(GameType.CREATIVE);
            kill(bob, spawn(alice, pos(503, 64, 100)));
            // The count stays at before + 1 after the creative kill, and again after the survival
            // kill at 0 percent.
            assertEquals(before + 1, reports.getReports().size());

            bob.setGameMode(GameType.SURVIVAL);
            GarvoRix.CONFIG.NPC_911_WHEN_KILLED_CHANCE.set(0.0);
            kill(bob, spawn(alice, pos(506, 64, 100)));
            assertEquals(before + 1, reports.getReports().size());
        } finally {
            GarvoRix.CONFIG.NPC_911_WHEN_KILLED_CHANCE.set(25.0);
        }
    }
}
