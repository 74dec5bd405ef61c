/*
 * Exercises the police module end to end on a running server from GameTestBase: players type chat
 * commands, ServerPlayerGameMode stands in for clicks and hand use, packet handlers are called
 * directly, and the server clock is advanced with tick. Each test then checks chat lines, exact
 * positions, inventory counts, saved data (DBPoliceData, DBReportData, DBEconomyData) and the
 * module's log files. The one shared player, the operator chief, is set up once with fixed
 * station, jail and prison spawnpoints, and any test that moves a spawnpoint puts it back. Every
 * other player is created by the test that uses it, so terms, warrants and reports stored by one
 * test never match another test's players.
 */
package garvorix.police;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import garvorix.GameTestBase;
import garvorix.GarvoRix;
import garvorix.core.entity.TaserProjectile;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.item.HandcuffItem;
import garvorix.core.menu.EvidencePouchMenu;
import garvorix.core.menu.PocketMenu;
import garvorix.core.menu.PoliceSearchMenu;
import garvorix.core.menu.RadioMenu;
import garvorix.core.mob_effect.MobEffectEvents;
import garvorix.core.network.ServerBoundOpenEvidencePouchPacket;
import garvorix.core.network.ServerBoundOpenPocketPacket;
import garvorix.core.network.ServerBoundReportPacket;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.Term;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBPoliceData;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.warrant.WarrantStatus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The police module's jobs from the mod's construction: spawnpoints, kits and duty, handcuffs and
 * the search menu, jail terms and their release, /slash, /911, warrants, the taser, the effects,
 * pay and the timed sweeps. The chief is an operator (lp, give, tp); officers are in the police
 * group. Each test has players of its own.
 */
class PoliceJobsTest extends GameTestBase {
    /**
     * Operator shared by every test; it runs lp, give and the spawnpoint commands, and its chat is
     * read and discarded before checks that need only newer lines.
     */
    private static ServerPlayer chief;

    @BeforeAll
    static void stations() {
        // Creating chief and fixing all three spawnpoints here lets every test assert exact
        // arrival positions such as 10.5, 64, 20.5 for the station or 100.5, 64, 100.5 for the
        // jail.
        chief = op("chief");
        command(chief, "/tp chief 300 64 300");
        // Game time starts at 0; an arrest at time 0 counts as never set.
        tick(20);
        // The station spawn at 10 64 20 is where an officer lands on going on duty; the jail spawn
        // carries a facing of 90, which a teleported player takes on.
        command(chief, "/police spawnpoint set 10 64 20");
        command(chief, "/jail spawnpoint set 100 64 100 90");
        command(chief, "/prison spawnpoint set 200 64 200");
        // Drains the replies to the setup commands so that no test's exact message list starts
        // with them.
        messages(chief);
    }

    /**
     * The player must have joined before the lp command, since chief names them by their game
     * profile; only the group change makes them an officer, as the handcuff and radio checks show.
     */
    private static ServerPlayer officer(String name) {
        ServerPlayer player = join(name);
        command(chief, "/lp user " + name + " parent add police");
        return player;
    }

    /**
     * Goes through chief's /give rather than touching the inventory, so the items arrive the way
     * the server hands them out.
     */
    private static void give(ServerPlayer player, String item, int count) {
        command(chief, "/give " + player.getGameProfile().getName() + " " + item + " " + count);
    }

    /**
     * Walks every inventory slot and adds up the stack sizes whose registry key equals the given
     * id, so an item split over several stacks still counts once in total; 3 + 2 stone in two
     * slots gives 5.
     */
    private static int count(ServerPlayer player, String item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()).equals(new ResourceLocation(item))) n += stack.m_41613_();
        }
        return n;
    }

    /**
     * Moves the player directly at height 64 with no command and no chat reply; tests pass .5
     * coordinates so players stand on block centres and exact position checks hold.
     */
    private static void tp(ServerPlayer player, double x, double z) {
        player.m_6021_(x, 64, z);
    }

    /**
     * Compares the whole position with exact equality, so expected values must be the exact
     * doubles the server produces, e.g. the .5 block centres of the spawnpoints.
     */
    private static void assertAt(double x, double y, double z, Entity entity) {
        assertEquals(new Vec3(x, y, z), entity.m_20182_());
    }

    /**
     * Reads the whole file from the server's logs folder; lines from earlier tests stay in it, so
     * every caller checks with contains rather than equality.
     */
    private static String log(String name) throws IOException {
        return Files.readString(Path.of(serverDir.getAbsolutePath(), "logs", name));
    }

    /**
     * Calls the handler in the same thread with a play-to-server context whose sender is the given
     * player, so the handler sees the request as coming from that player without any network round
     * trip.
     */
    private static <M> void send(ServerPlayer sender, M message, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        handler.accept(message, () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /**
     * Throws if the player has no police capability attached, which makes a missing capability
     * fail the test at once instead of as a later null.
     */
    private static PoliceCapability police(ServerPlayer player) {
        return player.getCapability(PoliceModule.POLICE_CAPABILITY).resolve().orElseThrow();
    }

    // The officer cuffs the target with the handcuffs he holds in the main hand.
    private static void cuff(ServerPlayer officer, ServerPlayer target) {
        give(officer, "garvorix:handcuff", 1);
        // Scans from slot 0 for an open pair of cuffs, skipping pairs already closed on an earlier
        // target; when one officer cuffs tess and then tia, the second call passes the closed
        // first pair. The loop has no bound and relies on the give above having added an open
        // pair.
        int slot = 0;
        while (!(officer.m_150109_().m_8020_(slot).m_41720_() instanceof HandcuffItem) || HandcuffItem.isClosed(officer.m_150109_().m_8020_(slot))) slot++;
        ServerPlayerGameMode.hold(officer, slot);
        // Using the selected cuffs on the target must report success and leave the target cuffed;
        // either check failing stops the calling test here.
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(officer, target, InteractionHand.MAIN_HAND));
        assertTrue(MobEffectEvents.isHandcuffed(target));
    }

    @Test
    void spawnpointsAreSetQueriedAndTeleportedTo() {
        ServerPlayer sid = officer("sid");
        // From 30.5, 40.5 the set command stores the block 30, 64, 40, and the query reports its
        // centre 30.5, 64.0, 40.5.
        tp(sid, 30.5, 40.5);
        assertEquals(1, command(sid, "/police spawnpoint set sid"));
        assertEquals(1, command(sid, "/police spawnpoint"));
        assertEquals(1, command(sid, "/jail spawnpoint"));
        // The relative form is taken from sid's own spot: 30.5 + 5 and 40.5 - 5 give 35.5, 35.5,
        // stored as block 35, 64, 35; the player prison tp below then lands on 35.5.
        assertEquals(1, command(sid, "/prison spawnpoint set ~5 ~ ~-5"));
        // A name that matches nobody fails with 0 and the selector's own error line.
        assertEquals(0, command(sid, "/prison spawnpoint set nobody"));
        assertEquals(List.of("Set the police station spawnpoint to 30, 64, 40.", "Police station spawnpoint: 30.5, 64.0, 40.5",
                "Jail spawnpoint: 100.5, 64.0, 100.5", "Set the prison spawnpoint to 35, 64, 35.", "No entity was found"), messages(sid));

        ServerPlayer pam = join("pam");
        assertEquals(1, command(sid, "/jail tp pam"));
        assertAt(100.5, 64, 100.5, pam);
        // The jail spawnpoint was set with a facing of 90 in stations, and the teleport applies
        // it.
        assertEquals(90f, pam.m_146908_());
        // With no name the teleport moves the sender, here to the prison spawn sid just moved.
        assertEquals(1, command(sid, "/prison tp"));
        assertAt(35.5, 64, 35.5, sid);
        // Puts back the spawnpoints this test changed so that later tests land where stations put
        // them; the jail spawnpoint was only read here.
        command(chief, "/police spawnpoint set 10 64 20");
        command(chief, "/prison spawnpoint set 200 64 200");
    }

    @Test
    void dutySwapsTheKitAndOffDutyLogsAndEmptiesTheEvidencePouch() throws IOException {
        ServerPlayer kim = officer("kim");
        give(kim, "garvorix:radio", 1);
        give(kim, "garvorix:handcuff", 1);
        // The kit is copied from kim's current inventory, the radio and the handcuff given just
        // above.
        assertEquals(1, command(kim, "/police kit set"));
        ServerPlayer rita = officer("rita");
        give(rita, "minecraft:coal_ore", 7);
        messages(kim);

        // Going on duty stores rita's own items, gives her the kit and sends her to the station:
        // the seven coal ore vanish, one radio appears and she stands at 10.5, 64, 20.5.
        assertEquals(1, command(kim, "/police onduty rita"));
        assertEquals(0, count(rita, "minecraft:coal_ore"));
        assertEquals(1, count(rita, "garvorix:radio"));
        assertTrue(police(rita).isActive() && police(rita).hasRadio());
        assertAt(10.5, 64, 20.5, rita);
        // A second request while already on duty fails with 0 and only tells the player.
        assertEquals(0, command(rita, "/onduty"));
        assertEquals(List.of("Already on duty."), messages(rita));

        // Evidence goes into the pouch through its menu; the pouch keeps it.
        give(rita, "minecraft:stone", 3);
        send(rita, new ServerBoundOpenEvidencePouchPacket(), ServerBoundOpenEvidencePouchPacket::handlePacket);
        EvidencePouchMenu pouch = assertInstanceOf(EvidencePouchMenu.class, rita.f_36096_);
        // The quick move starts at menu slot 83 and lands the three stone in pouch slot 0, which
        // is read back after closing.
        assertTrue(ServerPlayerGameMode.click(rita, 83, 0, ClickType.QUICK_MOVE));
        // Nothing comes back out of it.
        ServerPlayerGameMode.click(rita, 0, 0, ClickType.PICKUP);
        // Picking up from the pouch leaves the cursor empty, so the three stone stay put.
        assertTrue(rita.f_36096_.m_142621_().m_41619_());
        ServerPlayerGameMode.close(rita);
        // The menu object is kept past closing; its pouch still reports 3, showing the stone is
        // stored and not just shown.
        assertEquals(3, pouch.getPouch().m_8020_(0).m_41613_());
        assertEquals(0, count(rita, "minecraft:stone"));

        // Going off duty reverses the swap: the seven coal come back, the kit radio goes, the
        // pouch is emptied and its contents are written to police_search.log starting with the
        // count 3.
        assertEquals(1, command(kim, "/police offduty rita"));
        assertEquals(7, count(rita, "minecraft:coal_ore"));
        assertEquals(0, count(rita, "garvorix:radio"));
        assertFalse(police(rita).isActive());
        assertTrue(rita.getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).resolve().orElseThrow().toCompactList().isEmpty());
        assertTrue(log("police_search.log").contains("rita ended their shift with the following items in their Evidence Pouch:\n[3 "));
        assertEquals(0, command(rita, "/offduty"));
        assertEquals(List.of("Already off duty."), messages(rita));

        // Off duty the pouch does not open.
        send(rita, new ServerBoundOpenEvidencePouchPacket(), ServerBoundOpenEvidencePouchPacket::handlePacket);
        // The two menu fields staying the same object is how these tests see that no other menu
        // opened.
        assertSame(rita.f_36095_, rita.f_36096_);
        // An unknown name fails with 0, as it does for spawnpoints.
        assertEquals(0, command(kim, "/police onduty nobody"));
    }

    @Test
    void onDutyOfficerIsPaidEachPayPeriod() {
        ServerPlayer paul = officer("paul");
        command(paul, "/onduty");
        messages(paul);
        // Reads the balance before ticking so the check below is a difference of exactly 500,
        // whatever paul already had.
        double before = DBEconomyData.get(server).check(paul.m_142081_());
        // Ticks one pay period converted from minutes, plus the same 651-tick margin the other
        // timed tests add, so exactly one payment falls inside.
        tick((int) Term.minutesToTicks(GarvoRix.CONFIG.POLICE_PAY_PERIOD.get()) + 651);
        assertEquals(List.of("You were paid $500 for your time on duty."), messages(paul));
        assertEquals(before + 500, DBEconomyData.get(server).check(paul.m_142081_()));
        messages(chief);
        command(chief, "/police payhistory paul");
        // The history counts time on duty in minutes and the number of payments, one here.
        assertEquals("paul: 61 minutes on duty, 1 payments.", messages(chief).get(0));
        // Without a name the history command fails with 0.
        assertEquals(0, command(chief, "/police payhistory"));
        // Leaves paul off duty so he is not paid or counted in later ticks.
        command(paul, "/offduty");
    }

    @Test
    void handcuffsCuffPullAndRelease() {
        ServerPlayer hal = officer("hal");
        ServerPlayer hank = join("hank");
        tp(hal, 50.5, 50.5);
        // hank stands two blocks from hal, close enough to be cuffed by the interaction in cuff.
        tp(hank, 50.5, 52.5);
        cuff(hal, hank);
        assertEquals(List.of("You handcuffed hank."), messages(hal));
        assertEquals(List.of("You have been handcuffed."), messages(hank));

        // The cuffed player is pulled half way towards the officer holding the cuffs.
        tp(hal, 60.5, 52.5);
        tick(1);
        // hal moved from 50.5 to 60.5 along x; one tick later hank stands at 55.5, the midpoint
        // (50.5 + 60.5) / 2, with z unchanged.
        assertAt(55.5, 64, 52.5, hank);

        // Using the cuffs again on a cuffed player takes them off rather than cuffing twice.
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(hal, hank, InteractionHand.MAIN_HAND));
        assertEquals(List.of("You released hank."), messages(hal));
        assertEquals(List.of("Your handcuffs were taken off."), messages(hank));
        assertFalse(MobEffectEvents.isHandcuffed(hank));

        // Outside the police group the cuffs do nothing.
        ServerPlayer ned = join("ned");
        give(ned, "garvorix:handcuff", 1);
        // PASS means the interaction was not taken up at all, so hank stays free.
        assertEquals(InteractionResult.PASS, ServerPlayerGameMode.interact(ned, hank, InteractionHand.MAIN_HAND));
        assertFalse(MobEffectEvents.isHandcuffed(hank));

        // Cuffs end when the officer is more than 16 blocks away at a check.
        cuff(hal, hank);
        // Slot 8 is empty, so hal no longer holds the cuffs and hank is not pulled along; hal then
        // ends 25 blocks from hank at 55.5, well over the limit.
        ServerPlayerGameMode.hold(hal, 8);
        tp(hal, 80.5, 52.5);
        tick(12);
        assertFalse(MobEffectEvents.isHandcuffed(hank));
    }

    @Test
    void searchOpensForAHandcuffedPlayerNearbyAndIsLogged() throws IOException {
        ServerPlayer sam = officer("sally");
        ServerPlayer carl = join("carl");
        ServerPlayer nick = join("nick");
        tp(sam, 70.5, 70.5);
        tp(carl, 70.5, 72.5);
        tp(nick, 70.5, 68.5);
        give(carl, "minecraft:stone", 4);
        // carl is two blocks away but not cuffed, so the search is refused with the message
        // checked next.
        assertEquals(0, command(sam, "/police search carl"));
        assertEquals(List.of("Police can only search nearby handcuffed players"), messages(sam));

        cuff(sam, carl);
        // nick is not in the police group, so his search of the cuffed carl fails even though he
        // stands as close as sally.
        assertEquals(0, command(nick, "/police search carl"));
        assertEquals(1, command(sam, "/police search carl"));
        assertInstanceOf(PoliceSearchMenu.class, sam.f_36096_);
        // Target hotbar slot 0 is menu slot 27; the officer's first main slot is 41.
        assertTrue(ServerPlayerGameMode.click(sam, 27, 0, ClickType.PICKUP));
        // Clicking carl's hotbar stone onto the cursor and then into sally's first main slot moves
        // all four; closing ends the search, which writes the stop line to the log.
        assertTrue(ServerPlayerGameMode.click(sam, 41, 0, ClickType.PICKUP));
        ServerPlayerGameMode.close(sam);
        assertEquals(0, count(carl, "minecraft:stone"));
        assertEquals(4, count(sam, "minecraft:stone"));
        String log = log("police_search.log");
        // The log holds the start, the item count removed and the stop for the same search; the
        // whole log is the failure message for inspection.
        assertTrue(log.contains("sally started searching carl\n") && log.contains("sally removed [4 ") && log.contains("sally stopped searching carl\n"), log);

        // An empty hand on the cuffed player opens it too; 8 blocks away it does not.
        ServerPlayerGameMode.hold(sam, 5);
        ServerPlayerGameMode.interact(sam, carl, InteractionHand.MAIN_HAND);
        assertInstanceOf(PoliceSearchMenu.class, sam.f_36096_);
        ServerPlayerGameMode.close(sam);
        tp(carl, 70.5, 79.5);
        // carl is still cuffed, so the failure comes only from the distance after moving him to
        // 79.5.
        assertEquals(0, command(sam, "/police search carl"));
    }

    @Test
    void jailedPlayerIsReleasedWhenTheTermRunsOut() {
        ServerPlayer jo = officer("jo");
        ServerPlayer jake = join("jake");
        give(jake, "minecraft:stone", 5);
        // An uncuffed player cannot be jailed; the command fails and says why.
        assertEquals(0, command(jo, "/jail send jake 1"));
        assertEquals(List.of("Police can only arrest handcuffed players"), messages(jo));

        cuff(jo, jake);
        messages(jake);
        // Jailing takes the cuffs off, stores and removes the five stone and sends jake to the
        // jail spawnpoint set in stations.
        assertEquals(1, command(jo, "/jail send jake 1"));
        assertEquals(List.of("You were jailed for 1 minutes (1 minutes left)."), messages(jake));
        assertAt(100.5, 64, 100.5, jake);
        assertFalse(MobEffectEvents.isHandcuffed(jake));
        assertEquals(0, count(jake, "minecraft:stone"));
        command(jo, "/jail term query jake");
        assertTrue(messages(jo).contains("jake has a 1 minute term (1 minutes left)."));

        // A one-minute term is 1200 ticks at 20 per second; the 651-tick margin and one more tick
        // let the release take place.
        tick(1200 + 651 + 1);
        assertTrue(messages(jake).contains("Your term is over. You are free to go."));
        assertEquals(5, count(jake, "minecraft:stone"));
        // The released player lands at 0.5, 64, 0.5, none of the three spawnpoints set in
        // stations; the stored stone come back and the finished term moves into the history list.
        assertAt(0.5, 64, 0.5, jake);
        assertFalse(DBPoliceData.get(overworld()).hasTerm(jake.m_142081_()));
        assertEquals(1, DBPoliceData.get(overworld()).getTermHistoryView(jake.m_142081_()).size());
    }

    @Test
    void prisonKitSetIsWhatAJailedPlayerWears() {
        ServerPlayer pia = officer("pia");
        ServerPlayer paz = join("paz");
        ServerPlayer pete = join("pete");
        give(paz, "minecraft:coal_ore", 2);
        // chief copies paz's inventory, the two coal ore, as the outfit for jailed players.
        assertEquals(1, command(chief, "/prison kit set paz"));
        try {
            give(pete, "minecraft:stone", 5);
            cuff(pia, pete);
            command(pia, "/jail send pete 1");
            // The stored stone are taken and the two coal from the prison kit are given in their
            // place.
            assertEquals(2, count(pete, "minecraft:coal_ore"));
            assertEquals(0, count(pete, "minecraft:stone"));
            // Taking the whole single minute away ends pete's term at once.
            command(pia, "/jail term remove pete 1");
        } finally {
            // Sets the prison kit from a newly joined, empty-handed player so the coal outfit does
            // not reach prisoners in other tests, even if an assertion above fails.
            command(chief, "/prison kit set " + join("nil").getGameProfile().getName());
        }
    }

    @Test
    void termChangesMoveThePrisonerBetweenJailAndPrison() {
        ServerPlayer tom = officer("tom");
        ServerPlayer tess = join("tess");
        ServerPlayer tia = join("tia");
        cuff(tom, tess);
        cuff(tom, tia);
        // A 130-minute term goes straight to the prison spawnpoint rather than the jail.
        command(tom, "/jail send tia 130");
        assertAt(200.5, 64, 200.5, tia);
        command(tom, "/jail send tess 5");
        messages(tess);
        messages(tom);

        // 5 + 120 gives 125 minutes, which moves tess from the jail to the prison and tells her
        // the new total.
        assertEquals(1, command(tom, "/jail term add tess 120"));
        assertEquals(List.of("You were sent to prison for 125 minutes (125 minutes left)."), messages(tess));
        assertAt(200.5, 64, 200.5, tess);
        // 125 - 100 leaves 25 minutes and tess goes back to the jail; setting 150 sends her to the
        // prison again.
        assertEquals(1, command(tom, "/jail term remove tess 100"));
        assertAt(100.5, 64, 100.5, tess);
        assertEquals(1, command(tom, "/jail term set tess 150"));
        assertAt(200.5, 64, 200.5, tess);
        // tom serves no term, so the add fails and reports both that and zero players changed.
        assertEquals(0, command(tom, "/jail term add tom 3"));
        // The remove form needs an amount; without one the command does not parse.
        assertEquals(0, command(tom, "/jail term remove tess"));
        // Only the first six lines are compared, one per command above in order.
        assertEquals(List.of("Added 120 minutes to the term of tess (125 minutes left).", "Removed 100 minutes from the term of tess (25 minutes left).",
                "Set the term of tess to 150 minutes (150 minutes left).", "tom is not serving a term.",
                "Added 3 minutes to the terms of 0 players.", "Unknown or incomplete command"), messages(tom).subList(0, 6));

        command(tom, "/jail term list");
        String list = messages(tom).get(0);
        assertTrue(list.contains("Prisoner: tess\nTerm: 150 minutes (150 minutes left)\nArrested by tom"), list);
        // A term taken down to nothing ends at once.
        assertEquals(1, command(tom, "/jail term remove tess 200"));
        assertTrue(messages(tess).contains("Your term is over. You are free to go."));
        assertFalse(DBPoliceData.get(overworld()).hasTerm(tess.m_142081_()));
        // Setting tia's term to 0 ends it, so the 130-minute term does not run on into other
        // tests.
        command(tom, "/jail term set tia 0");
    }

    @Test
    void jailHistoryIsFoundByNameAndByTheUuidOfAPlayerWhoLeft() {
        ServerPlayer hugo = officer("hugo");
        ServerPlayer gil = join("gil");
        cuff(hugo, gil);
        command(hugo, "/jail send gil 5");
        // Removing the full five minutes ends the term at once, giving gil one finished entry in
        // his history.
        command(hugo, "/jail term remove gil 5");
        messages(hugo);
        assertEquals(1, command(hugo, "/jail history gil"));
        UUID uuid = gil.m_142081_();
        // Removing gil from the player list means only the UUID form can still find his history;
        // the name form fails with the selector's error.
        server.m_6846_().remove(gil);
        assertEquals(1, command(hugo, "/jail history " + uuid));
        assertEquals(0, command(hugo, "/jail history gil"));
        List<String> texts = messages(hugo);
        // Both successful lookups start with the same count line; the check shows the texts if it
        // fails.
        assertTrue(texts.get(0).startsWith("1 terms:\n") && texts.get(1).startsWith("1 terms:\n"), texts.toString());
        assertEquals("No player was found", texts.get(2));
    }

    @Test
    void slashListenersGetTheCommandsOfOthers() {
        ServerPlayer lee = officer("lee");
        ServerPlayer max = join("max");
        // While watch is on, other players' commands are relayed to lee as their name followed by
        // the command text.
        assertEquals(1, command(lee, "/slash on"));
        command(max, "/jail term list");
        command(lee, "/jail term list");
        assertEquals(1, command(lee, "/slash off"));
        command(max, "/911 robbery");
        List<String> texts = messages(lee);
        assertEquals("Command watch on for lee.", texts.get(0));
        assertEquals("max: /jail term list", texts.get(1));
        assertEquals("Command watch off for lee.", texts.get(texts.size() - 1));
        // Four lines in all: on, max's relayed listing, the output of lee's own listing and off.
        // lee's own command is not echoed back, and max's call after watch is off is not relayed.
        assertEquals(4, texts.size());
    }

    @Test
    void call911FilesAReportAndLogsIt() throws IOException {
        ServerPlayer rex = join("rex");
        assertEquals(1, command(rex, "/911 murder Someone got stabbed near the bank"));
        assertEquals(1, command(rex, "/911 robbery"));
        // The other type needs a description, and an unknown type such as arson is refused before
        // its text is read; both fail with 0.
        assertEquals(0, command(rex, "/911 other"));
        assertEquals(0, command(rex, "/911 arson big fire"));
        assertEquals(1, command(rex, "/911 other my cat is stuck"));
        // A type with no text is filed with No description, and each call gets exactly one reply
        // line.
        assertEquals(List.of("Called 911 about murder: Someone got stabbed near the bank", "Called 911 about robbery: No description",
                "This report needs a description.", "Unknown report type: arson", "Called 911 about other: my cat is stuck"), messages(rex));
        // Finds rex's murder report by type among all stored reports; they have no ordering, so a
        // filter is used rather than an index.
        Report report = DBReportData.get(server).getReports().values().stream().filter(r -> r.getType().equals("murder")).findFirst().orElseThrow();
        assertEquals(rex.m_142081_(), report.getReporter());
        assertTrue(log("911_report.log").contains("rex reported \"murder\" at [overworld]"));
    }

    @Test
    void reportTeleportAndDismissFromTheRadio() throws IOException {
        ServerPlayer val = officer("val");
        ServerPlayer ray = join("ray");
        tp(ray, -40.5, -40.5);
        command(ray, "/911 assault punched");
        // Finds the id of ray's report by reporter rather than by type, since other tests may also
        // file reports.
        int id = DBReportData.get(server).getReports().entrySet().stream().filter(e -> e.getValue().getReporter().equals(ray.m_142081_()))
                .findFirst().orElseThrow().getKey();
        // Action 8 is the teleport, as the log line checked below shows; ray's report was filed at
        // -40.5, -40.5.
        send(val, new ServerBoundReportPacket((byte) 8, id), ServerBoundReportPacket::handlePacket);
        // A spot of air on the edge of the report's square, the player range away, at its height.
        Vec3 at = val.m_20182_();
        // The larger of the x and z distances from the report spot is exactly 50, so val lands on
        // the edge of the square around it.
        assertEquals(50, Math.max(Math.abs(at.f_82479_ + 40.5), Math.abs(at.f_82481_ + 40.5)));
        assertTrue(at.f_82480_ >= 63 && at.f_82480_ <= 68, at.toString());
        assertTrue(messages(val).get(0).startsWith("val went to report " + Report.getStringId(id)));

        // Action 4 dismisses the report; it stays in the stored map and records val as the one who
        // removed it.
        send(val, new ServerBoundReportPacket((byte) 4, id), ServerBoundReportPacket::handlePacket);
        assertEquals(val.m_142081_(), DBReportData.get(server).getReports().get(id).getRemovedBy());
        String log = log("911_report.log");
        assertTrue(log.contains("val teleported to \"assault\" report") && log.contains("val dismissed \"assault\" report"), log);
    }

    @Test
    void warrantsAreRequestedCheckedAndDecided() throws IOException {
        ServerPlayer wes = officer("wes");
        ServerPlayer ada = officer("ada");
        ServerPlayer bo = join("bo");
        ServerPlayer cy = join("cy");
        // Checking a player with no warrant fails with 0.
        assertEquals(0, command(wes, "/warrant check bo"));
        assertEquals(1, command(wes, "/warrant request bo stole a car"));
        // Another officer checking a pending warrant both sees the time left and adds it to her
        // own list.
        assertEquals(1, command(ada, "/warrant check bo"));
        assertEquals(List.of("No warrant for bo.", "Requested a warrant for bo; it is decided within 5 minutes."), messages(wes));
        assertEquals(List.of("The warrant for bo is pending (5 minutes left).", "Added the warrant for bo to your list."), messages(ada));

        // Only the police decide it, not the wanted player.
        assertEquals(0, command(bo, "/warrant approve bo"));
        messages(bo);
        // ada's approval tells the wanted player and the requesting officer, each with a single
        // line.
        assertEquals(1, command(ada, "/warrant approve bo"));
        assertEquals(List.of("A warrant for your arrest was approved."), messages(bo));
        assertEquals(List.of("ada approved your warrant for bo."), messages(wes));
        assertEquals(1, command(wes, "/warrant request cy"));
        // The deny takes a UUID where the others take a name, and the denied warrant stays stored
        // with status DENIED.
        assertEquals(1, command(wes, "/warrant deny " + cy.m_142081_()));
        assertEquals(WarrantStatus.DENIED, DBReportData.get(server).getWarrants().get(cy.m_142081_()).getStatus());
        assertEquals(0, command(wes, "/warrant remove nobody"));
        // Removing bo's warrant tells bo; afterwards a check finds none, while cy's denied warrant
        // still shows in the list.
        assertEquals(1, command(wes, "/warrant remove bo"));
        assertEquals(List.of("The warrant for your arrest was removed."), messages(bo));
        messages(wes);
        assertEquals(0, command(wes, "/warrant check bo"));
        assertEquals(1, command(wes, "/warrant list"));
        assertEquals(List.of("No warrant for bo.", "Known warrants:\n  cy\nCheck a warrant with /warrant check <player>"), messages(wes));
        // Every decision is written to warrant.log with the officer who made it.
        String log = log("warrant.log");
        assertTrue(log.contains("wes requested a warrant for bo: \"stole a car\"") && log.contains("ada approved a warrant for bo")
                && log.contains("wes denied a warrant for cy") && log.contains("wes removed a warrant for bo"), log);

        // A removed warrant makes way for a new request; a pending one is checked instead.
        assertEquals(1, command(wes, "/warrant request bo seen again"));
        // A second request while the first is still pending gives the same two lines a check
        // gives.
        assertEquals(1, command(wes, "/warrant request bo"));
        assertEquals(List.of("Requested a warrant for bo; it is decided within 5 minutes.", "The warrant for bo is pending (5 minutes left).",
                "Added the warrant for bo to your list."), messages(wes));
    }

    @Test
    void pendingWarrantIsDecidedAfterTheResponseTime() throws IOException {
        ServerPlayer wu = officer("wu");
        ServerPlayer dex = join("dex");
        command(wu, "/warrant request dex");
        // Ticks the warrant timeout plus the same margin and one tick; an undecided warrant is
        // then approved by itself and logged as approved by TIMEOUT.
        tick((int) GarvoRix.CONFIG.getWarrantTimeoutTicks() + 651 + 1);
        assertEquals(WarrantStatus.APPROVED, DBReportData.get(server).getWarrants().get(dex.m_142081_()).getStatus());
        assertTrue(messages(dex).contains("A warrant for your arrest was approved."));
        assertTrue(log("warrant.log").contains("TIMEOUT approved a warrant for dex"));
    }

    @Test
    void reportsExpireAfterTheirLifetime() {
        ServerPlayer eve = join("eve");
        command(eve, "/911 drugs dealing at the corner");
        // This map is read again after ticking without being fetched anew, so the checks below see
        // the stored reports as they change.
        Map<Integer, Report> reports = DBReportData.get(server).getReports();
        int id = reports.entrySet().stream().filter(e -> eve.m_142081_().equals(e.getValue().getReporter())).findFirst().orElseThrow().getKey();
        // The server keeps reports for one hour instead of eight.
        int lifetime = GarvoRix.CONFIG.REPORT_LIFETIME.get();
        // Shortening the lifetime to one hour is what makes expiry fit within the ticks below; the
        // finally block restores the configured value even if a check fails.
        GarvoRix.CONFIG.REPORT_LIFETIME.set(1);
        try {
            // Exactly the timeout is not yet enough; the report only goes after 652 more ticks.
            tick((int) GarvoRix.CONFIG.getReportTimeoutTicks());
            assertTrue(reports.containsKey(id));
            tick(652);
            assertFalse(reports.containsKey(id));
        } finally {
            GarvoRix.CONFIG.REPORT_LIFETIME.set(lifetime);
        }
    }

    @Test
    void taserShotStunsThePlayerItHits() {
        ServerPlayer ty = officer("ty");
        ServerPlayer bea = join("bea");
        tp(ty, -60.5, 0.5);
        // bea stands four blocks from ty along z, within a short shot's reach.
        tp(bea, -60.5, 4.5);
        give(ty, "garvorix:taser", 1);
        ServerPlayerGameMode.hold(ty, 0);
        ServerPlayerGameMode.swing(ty, InteractionHand.MAIN_HAND);
        // Finds the projectile by searching ty's bounding box grown by one block; exactly one must
        // exist right after the swing.
        List<Entity> shots = overworld().getEntities(ty, ty.m_142469_().m_82400_(1), e -> e instanceof TaserProjectile);
        assertEquals(1, shots.size());
        // Firing puts the held taser on cooldown.
        assertTrue(ty.m_36335_().m_41519_(ty.m_21205_().m_41720_()));
        tick(10);
        // Within ten ticks the projectile hits and is removed, stunning bea but not the shooter.
        assertTrue(shots.get(0).isRemoved());
        assertTrue(MobEffectEvents.isStunned(bea));
        assertFalse(MobEffectEvents.isStunned(ty));
        // The stun lasts exactly the configured duration and is gone after that many ticks.
        tick(GarvoRix.CONFIG.STUNNED_DURATION.get());
        assertFalse(MobEffectEvents.isStunned(bea));

        // Right-clicking with the taser stuns too.
        assertEquals(InteractionResult.SUCCESS, ServerPlayerGameMode.interact(ty, bea, InteractionHand.MAIN_HAND));
        assertTrue(MobEffectEvents.isStunned(bea));
    }

    @Test
    void handcuffedOrStunnedPlayersCannotAct() {
        ServerPlayer cole = officer("cole");
        ServerPlayer fay = join("fay");
        ServerPlayer gus = join("gus");
        tp(cole, -80.5, 0.5);
        tp(fay, -80.5, 2.5);
        tp(gus, -78.5, 0.5);
        give(fay, "garvorix:wallet", 1);
        give(gus, "garvorix:wallet", 1);
        give(gus, "garvorix:taser", 1);
        ServerPlayerGameMode.hold(gus, 0);
        // gus is neither cuffed nor stunned, so using the wallet opens a menu; this is the
        // baseline for fay's refusals below.
        ServerPlayerGameMode.use(gus, null);
        assertNotSame(gus.f_36095_, gus.f_36096_);
        ServerPlayerGameMode.close(gus);
        ServerPlayerGameMode.hold(fay, 0);
        cuff(cole, fay);
        // Switching cole to the empty slot 8 stops him holding the cuffs, so fay is not pulled
        // while the checks run.
        ServerPlayerGameMode.hold(cole, 8);
        // Every action of the cuffed fay is refused: using the wallet is taken up without opening
        // anything, and tossing, attacking, interacting and the pocket packet all fail.
        assertEquals(InteractionResult.CONSUME, ServerPlayerGameMode.use(fay, null));
        assertSame(fay.f_36095_, fay.f_36096_);
        assertFalse(ServerPlayerGameMode.toss(fay, false));
        assertFalse(ServerPlayerGameMode.attack(fay, gus));
        assertEquals(InteractionResult.PASS, ServerPlayerGameMode.interact(fay, gus, InteractionHand.MAIN_HAND));
        send(fay, new ServerBoundOpenPocketPacket(), ServerBoundOpenPocketPacket::handlePacket);
        assertSame(fay.f_36095_, fay.f_36096_);
        // A city builder may use blocks anywhere, so only the cuffs stop the click.
        command(chief, "/lp user fay parent add city_builder");
        assertEquals(InteractionResult.CONSUME, ServerPlayerGameMode.useItemOn(fay, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(fay, pos(-80, 64, 4))));

        // Stunned the same; the stun ends on time and the player acts again.
        ServerPlayerGameMode.hold(gus, 1);
        ServerPlayerGameMode.interact(gus, cole, InteractionHand.MAIN_HAND);
        ServerPlayerGameMode.hold(cole, 0);
        // cole holds the handcuffs in slot 0, and the stun stops him from dropping them.
        assertFalse(ServerPlayerGameMode.toss(cole, false));
        // One tick past the stun duration cole can open his pocket and drop items again.
        tick(GarvoRix.CONFIG.STUNNED_DURATION.get() + 1);
        send(cole, new ServerBoundOpenPocketPacket(), ServerBoundOpenPocketPacket::handlePacket);
        assertInstanceOf(PocketMenu.class, cole.f_36096_);
        ServerPlayerGameMode.close(cole);
        assertTrue(ServerPlayerGameMode.toss(cole, false));
    }

    @Test
    void policeGroupAndCapabilitiesSurviveDeathAndLeavingTheEnd() {
        ServerPlayer ida = join("ida");
        // ida starts outside the police group, so using the radio opens nothing.
        assertFalse(LuckPermsHandler.hasAnyGroup(ida.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get()));
        give(ida, "garvorix:radio", 1);
        ServerPlayerGameMode.hold(ida, 0);
        ServerPlayerGameMode.use(ida, null);
        assertSame(ida.f_36095_, ida.f_36096_);

        // After the group is added the same radio opens its menu, which shows the group is read
        // when the item is used.
        assertEquals(1, command(chief, "/lp user ida parent add police"));
        assertTrue(LuckPermsHandler.hasAnyGroup(ida.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get()));
        ServerPlayerGameMode.use(ida, null);
        assertInstanceOf(RadioMenu.class, ida.f_36096_);
        ServerPlayerGameMode.close(ida);

        command(ida, "/onduty");
        ServerPlayer jon = join("jon");
        // Requesting the warrant puts jon on ida's list of known warrants, which is checked after
        // each clone.
        command(ida, "/warrant request jon");
        ida.m_6469_(DamageSource.f_19317_, 1000);
        // Death makes a new player object; duty and known warrants must be copied onto it.
        ServerPlayer reborn = ServerPlayerGameMode.respawn(ida);
        assertNotSame(ida, reborn);
        assertTrue(police(reborn).isActive());
        assertTrue(police(reborn).getKnownWarrants().containsKey(jon.m_142081_()));
        // Leaving the End clones the player without a death; the capabilities come along too.
        ServerPlayer back = server.m_6846_().respawn(reborn, true);
        assertTrue(police(back).isActive());
        assertTrue(police(back).getKnownWarrants().containsKey(jon.m_142081_()));
        assertEquals(1, command(back, "/offduty"));
        // Off duty gives back the items ida held before going on duty, her one radio, so the
        // stored inventory also came through both clones.
        assertEquals(1, count(back, "garvorix:radio"));
    }
}
