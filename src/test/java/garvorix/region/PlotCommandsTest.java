/*
 * Runs the plot commands as players inside one region that alice creates over x and z 0..200 and y
 * 50..90, checking each command's returned count and the chat lines each player is sent. Most
 * commands act on the plot at the sender's position, so tests first place the player inside a plot
 * they create at coordinates of their own. Money comes from /dbb add sent by the op, and realtor
 * rights from the realtor group. The players and the region are shared by every test in the class.
 */
package garvorix.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.DBRegistry;
import garvorix.GameTestBase;
import garvorix.core.menu.CofferMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plot commands (/dbp, /db plot, /dirtbag plot) in alice's region (0..200 x 0..200). */
class PlotCommandsTest extends GameTestBase {
    static ServerPlayer op, alice;

    @BeforeAll
    static void region() {
        op = op("op");
        alice = join("alice");
        command(alice, "/dbr create 0 50 0 200 90 200");
    }

    static void at(ServerPlayer player, int x, int y, int z) {
        // The 0.5 offsets put x and z in the middle of the block, away from the plot's edges.
        player.m_6021_(x + 0.5, y, z + 0.5);
    }

    static String text(List<String> messages) {
        return String.join("\n", messages);
    }

    @Test
    void createRefusalsEditToolAndListFilters() {
        ServerPlayer bob = join("bob"), carol = join("carol");
        // Neither bob nor carol may create plots until carol is added to the realtor group.
        assertEquals(0, command(bob, "/dbp create 10 60 10 15 70 15"));
        assertEquals(0, command(carol, "/dbp create 10 60 10 15 70 15"));
        command(op, "/lp user carol parent add realtor");
        assertEquals(1, command(carol, "/dbp create 10 60 10 15 70 15"));
        // The later attempts overlap the first plot, reach past the region's edge at 200
        // (190..210), and lie at 500 outside any region.
        assertEquals(0, command(carol, "/dbp create 12 60 12 18 70 18"));
        assertEquals(0, command(carol, "/dbp create 190 60 190 210 70 210"));
        assertEquals(0, command(carol, "/dbp create 500 60 500 510 70 510"));
        assertEquals(List.of("You can't create plots in this region.", "Could not create the plot."), messages(bob));
        assertEquals(List.of("You can't create plots in this region.", "Could not create the plot.",
                "carol created a plot from (10, 60, 10) to (15, 70, 15).", "carol created a plot from (10, 60, 10) to (15, 70, 15).",
                "The plot overlaps another plot.", "Could not create the plot.",
                "The plot must lie fully inside the region.", "Could not create the plot.",
                "Plots must be inside a region.", "Could not create the plot."), messages(carol));
        command(alice, "/dbr create 1000 0 1000 1600 10 1010");
        // In a second region 600 by 10 by 10, a plot 550 long and 5 wide lies inside it yet is
        // refused as an invalid size; only the message's presence is checked.
        assertEquals(0, command(alice, "/dbp create 1000 0 1000 1550 5 1005"));
        List<String> m = messages(alice);
        assertTrue(m.contains("Invalid plot size."), m.toString());

        assertEquals(1, command(carol, "/dbp edit"));
        // With the edit tool, two uses on blocks give the two corners and create the plot with no
        // create command.
        ServerPlayerGameMode.use(carol, pos(20, 60, 10));
        ServerPlayerGameMode.use(carol, pos(25, 66, 15));
        assertTrue(messages(carol).contains("carol created a plot from (20, 60, 10) to (25, 66, 15)."));
        at(carol, 22, 62, 12);
        command(carol, "/dbp type castle");
        command(carol, "/dbp type farm");
        command(carol, "/dbp type");
        // An unknown type changes nothing; after farm is set, the bare command reports it. A plot
        // without a name shows as Empty.
        assertEquals(List.of("Unknown plot type: castle", "Empty is now a farm plot.", "Empty is a farm plot."), messages(carol));

        messages(alice);
        assertEquals(1, command(alice, "/dbp list farm"));
        String farm = messages(alice).get(0);
        // For corners 20..25, 60..66, 10..15 the listing's center is 23, 63, 13, and the rent
        // shows $1000 per 168 hours.
        assertTrue(farm.contains("Plot Empty\nCenter: 23, 63, 13\n$1000.0 / 168h"), farm);
        int all = command(alice, "/dbp list");
        assertEquals(all, command(alice, "/db plot list all"));
        // /dbp list and /db plot list all must give the same count, and the three type filters
        // must split the plots between them so their counts add up to it.
        assertEquals(all, command(alice, "/dbp list residential") + command(alice, "/dbp list farm") + command(alice, "/dbp list commercial"));
        int available = command(alice, "/dirtbag plot list available");
        command(op, "/dbb add alice 1000");
        at(alice, 22, 62, 12);
        // alice gets exactly one rent of 1000 and leases the farm plot to herself, so one fewer
        // plot is available.
        command(alice, "/dbp leasetoself");
        assertEquals(available - 1, command(alice, "/dbp list available"));
    }

    @Test
    void settingsOfThePlotHere() {
        command(alice, "/dbp create 30 60 30 35 70 35");
        at(alice, 32, 64, 32);
        messages(alice);
        // Each name without a value reads the setting and each with a value sets it, so the
        // expected list has one line per command except rent 0, which the argument parser refuses
        // with two lines.
        for (String c : List.of("name", "name 9lives", "name Loft_9", "rent", "rent 0", "rent 250", "period", "period 2",
                "autorenew", "autorenew false", "perm enter", "perm fly", "perm enter false"))
            command(alice, "/dbp " + c);
        // alice, as realtor, may read a perm but is refused when changing one; fly is not a known
        // perm.
        assertEquals(List.of("Plot name: Empty", "Invalid name (1-15 characters)", "Renamed the plot to Loft_9.",
                "Rent: $1000.0", "Value must not be less than 1.0, found 0.0", "/dbp rent <--[HERE]", "Set the rent to $250.0.",
                "Rent period: 168 hours", "Set the rent period to 2 hours.", "Auto-renew is on for this plot.",
                "Turned auto-renew off for this plot.", "Plot perm enter is true.", "Unknown perm 'fly'",
                "You can't change the perms of Loft_9."), messages(alice));
        command(alice, "/dbp query");
        String query = messages(alice).get(0);
        assertTrue(query.contains("Plot Loft_9\nBounds: (30, 60, 30) to (35, 70, 35)\n$250.0 / 2h\nTenant: -\nRealtor: alice"), query);
        at(alice, 45, 64, 45);
        assertEquals(0, command(alice, "/dbp rent"));
        assertEquals(List.of("No plot found at this position"), messages(alice));
    }

    @Test
    void permlistShowsTheFlagsOfThePlotHere() {
        ServerPlayer kai = join("kai");
        command(alice, "/dbp create 100 60 100 105 70 105");
        command(op, "/dbb add kai 1000");
        at(kai, 102, 64, 102);
        command(kai, "/dbp leasetoself");
        command(kai, "/dbp perm harvest true");
        messages(kai);
        assertEquals(1, command(kai, "/dbp permlist"));
        String perms = messages(kai).get(0);
        // Perms print as quoted names with values: harvest was just turned on by kai as tenant
        // while break_block stays false.
        assertTrue(perms.startsWith("Perms of Empty:") && perms.contains("\"harvest\"=true") && perms.contains("\"break_block\"=false"), perms);
    }

    @Test
    void leaseInviteKickAndLeave() {
        ServerPlayer dave = join("dave"), erin = join("erin"), finn = join("finn");
        command(alice, "/dbp create 40 60 40 45 70 45");
        command(alice, "/dbp create 50 60 50 55 70 55");
        // All three stand in plot 40..45; the second plot 50..55 is used only to test the limit on
        // plots of one type.
        for (ServerPlayer p : List.of(dave, erin, finn)) at(p, 42, 64, 42);
        command(dave, "/dbp leasetoself");
        assertEquals(List.of("Not enough money to pay the rent.", "Not enough money to pay the rent."), messages(dave));
        // 2500 covers one rent of 1000, which the balance check then shows as 1500 left.
        command(op, "/dbb add dave 2500");
        messages(dave);
        assertEquals(1, command(dave, "/dbp leasetoself"));
        command(dave, "/dbb check");
        assertEquals(List.of("Leased the plot to dave.", "Leased the plot to dave.", "dave's balance: $1500"), messages(dave));
        assertEquals(0, command(erin, "/dbp leasetoself"));
        at(dave, 52, 64, 52);
        assertEquals(0, command(dave, "/dbp leasetoself"));
        at(dave, 42, 64, 42);
        assertEquals(List.of("dave already rents 1 plots of this type.", "dave already rents 1 plots of this type."), messages(dave));

        messages(erin);
        // erin is not yet a member and may not invite; dave's second invite is refused while the
        // first is pending.
        assertEquals(0, command(erin, "/dbp invite finn"));
        assertEquals(1, command(dave, "/dbp invite erin"));
        assertEquals(0, command(dave, "/dbp invite erin"));
        assertEquals(List.of("Invited erin to Empty.", "You already have a pending invite for erin."), messages(dave));
        command(erin, "/dbi accept");
        tick(160);
        assertEquals(0, command(dave, "/dbp invite erin"));
        assertEquals(List.of("You can't invite players to Empty.", "dave invited you to plot Empty. [Accept] [Deny]",
                "You accepted dave's invite to plot Empty.", "Accepted dave's invite to plot Empty."), messages(erin));
        assertEquals(List.of("Your invite to plot Empty was accepted.", "erin is already a member of Empty."), messages(dave));

        // finn, never a member, can neither kick nor leave; dave kicks finn (not a friend), kicks
        // erin, invites her back, and she accepts and leaves.
        command(finn, "/dbp kick erin");
        command(dave, "/dbp kick finn");
        command(dave, "/dbp kick erin");
        command(dave, "/dbp invite erin");
        command(erin, "/dbi accept");
        command(erin, "/dbp leave");
        command(finn, "/dbp leave");
        assertEquals(List.of("You can't kick erin from Empty.", "finn can't leave Empty."), messages(finn));
        assertTrue(text(messages(dave)).contains("finn is not a friend on Empty.\nKicked erin from Empty.\nInvited erin to Empty."));
        assertTrue(messages(erin).contains("erin left Empty."));

        // A plain leave schedules the departure for the end of the period, leave true cancels it,
        // and leave now asks for a confirm with the exact command to send.
        command(dave, "/dbp leave");
        command(dave, "/dbp leave true");
        command(dave, "/dbp leave now");
        assertEquals(List.of("dave will leave Empty in 167 hours.", "Cancelled: dave keeps the lease on Empty.",
                "Leave Empty now? The rest of the rent period is lost.\nTo confirm, send:\n/dirtbag plot leave now confirm"), messages(dave));
        // The confirm only acts for the tenant: erin's returns 0 and dave's evicts him at once.
        assertEquals(0, command(erin, "/dirtbag plot leave now confirm"));
        assertEquals(1, command(dave, "/dirtbag plot leave now confirm"));
        assertEquals(List.of("Evicted dave from Empty."), messages(dave));
    }

    @Test
    void evictionByTheRealtor() {
        ServerPlayer gus = join("gus");
        command(alice, "/dbp create 60 60 60 65 70 65");
        at(alice, 62, 64, 62);
        messages(alice);
        // With no tenant there is nothing to evict and the command returns 0.
        assertEquals(0, command(alice, "/dbp evict"));
        assertEquals(List.of("Empty has no tenant."), messages(alice));
        command(op, "/dbb add gus 1000");
        assertEquals(1, command(alice, "/dbp lease gus"));
        messages(alice);
        // As with leave, a plain evict schedules it a full 168 hours ahead, evict true cancels,
        // and evict now evicts at once without asking for a confirm.
        command(alice, "/dbp evict");
        command(alice, "/dbp evict true");
        command(alice, "/dbp evict now");
        command(alice, "/dbp query");
        List<String> said = messages(alice);
        assertEquals(List.of("gus will be evicted from Empty in 168 hours.", "Cancelled: gus keeps the lease on Empty.",
                "Evicted gus from Empty."), said.subList(0, 3));
        assertTrue(said.get(3).contains("Tenant: -"), said.get(3));
    }

    @Test
    void saveLoadAndRemoveWithOrWithoutRevert() {
        command(alice, "/dbp create 70 60 70 72 62 72");
        at(alice, 71, 61, 71);
        BlockPos a = pos(70, 60, 70), b = pos(72, 62, 72);
        overworld().m_7731_(a, Blocks.STONE.m_49966_(), 3);
        messages(alice);
        // The plot spans 70..72 on each axis, 3 x 3 x 3, so save reports 27 blocks.
        assertEquals(27, command(alice, "/dbp save"));
        overworld().m_7731_(a, Blocks.f_50016_.m_49966_(), 3);
        overworld().m_7731_(b, Blocks.STONE.m_49966_(), 3);
        // Both corners are changed after the save; load must bring back the saved state at each.
        assertEquals(1, command(alice, "/dbp load"));
        assertEquals(List.of("Saved 27 blocks of Empty.", "Restored the saved blocks of Empty."), messages(alice));
        assertTrue(overworld().m_8055_(a).m_60713_(Blocks.STONE));
        assertTrue(overworld().m_8055_(b).m_60795_());

        ServerPlayer hana = join("hana");
        command(op, "/dbb add hana 2000");
        command(alice, "/dbp lease hana");
        overworld().m_7731_(b, Blocks.STONE.m_49966_(), 3);
        // remove false drops the plot but leaves the blocks, so the stone put at b after the lease
        // stays.
        assertEquals(1, command(alice, "/dbp remove false"));
        assertTrue(overworld().m_8055_(b).m_60713_(Blocks.STONE));
        command(alice, "/dbp create 70 60 70 72 62 72");
        command(alice, "/dbp lease hana");
        overworld().m_7731_(a, Blocks.f_50016_.m_49966_(), 3);
        // A plain remove reverts the blocks, so a, changed after this lease, holds stone again.
        assertEquals(1, command(alice, "/dbp remove"));
        assertTrue(overworld().m_8055_(a).m_60713_(Blocks.STONE));
        assertTrue(text(messages(alice)).endsWith("Removed plot Empty."));
        assertEquals(0, command(alice, "/dbp query"));
    }

    @Test
    void plotSignLeasesToWhoeverClicksItAndRentSignsShowTheTenant() {
        ServerPlayer ivy = join("ivy");
        command(alice, "/dbp create 80 60 80 85 70 85");
        BlockPos sign = pos(82, 61, 82), rentSign = pos(84, 61, 84);
        overworld().m_7731_(sign, Blocks.OAK_SIGN.m_49966_(), 3);
        overworld().m_7731_(rentSign, Blocks.OAK_SIGN.m_49966_(), 3);
        at(alice, 83, 64, 83);
        messages(alice);
        command(alice, "/dbp sign");
        alice.m_150109_().f_35977_ = slotOf(alice, "Plot Sign Tool");
        // Used first on a block that is not a sign, the tool only answers that it must be used on
        // one.
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, pos(80, 60, 80)));
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, sign));
        assertEquals(List.of("Gave alice the plot sign tool.", "Use this on a sign.", "Made a plot sign at 82, 61, 82."), messages(alice));
        SignBlockEntity text = (SignBlockEntity) overworld().m_7702_(sign);
        assertEquals("Empty", text.getMessage(0).getString());
        assertEquals("$1000 / 168h", text.getMessage(1).getString());

        alice.m_150109_().m_6836_(8, new ItemStack(Items.f_42524_, 2));
        alice.m_150109_().f_35977_ = 8;
        // Two uses on the second sign with the item selected in slot 8: the first makes a sign
        // there and the second is told it already is a rent sign.
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, rentSign));
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, rentSign));
        assertEquals(List.of("Made a plot sign at 84, 61, 84.", "This is already a rent sign."), messages(alice));
        assertEquals(1, alice.m_150109_().m_8020_(8).m_41613_());
        assertEquals("No tenant", ((SignBlockEntity) overworld().m_7702_(rentSign)).getMessage(0).getString());

        command(op, "/dbb add ivy 1500");
        at(ivy, 83, 64, 83);
        // ivy, given 1500, uses the plot sign and gets the plot leased to her.
        ServerPlayerGameMode.use(ivy, sign);
        assertEquals(List.of("Leased the plot to ivy."), messages(ivy));
        assertTrue(overworld().m_8055_(sign).m_60795_());
        ServerPlayerGameMode.use(alice, rentSign);
        assertEquals("Empty", ((SignBlockEntity) overworld().m_7702_(rentSign)).getMessage(0).getString());
        assertEquals("Rent due in", ((SignBlockEntity) overworld().m_7702_(rentSign)).getMessage(2).getString());
    }

    @Test
    void cofferShowsWhatAnEvictionLeftAndKeepsWhatIsNotTaken() {
        ServerPlayer jack = join("jack");
        command(alice, "/dbp create 90 60 90 95 70 95");
        command(op, "/dbb add jack 1000");
        at(jack, 92, 64, 92);
        command(jack, "/dbp leasetoself");
        jack.m_150109_().m_36054_(new ItemStack(DBRegistry.ItemReg.CASH_REGISTER_ITEM.get(), 2));
        jack.m_150109_().f_35977_ = 0;
        // jack uses his two cash register items on two blocks inside his plot, then evicts himself
        // at once.
        ServerPlayerGameMode.useItemOn(jack, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(jack, pos(91, 60, 91)));
        ServerPlayerGameMode.useItemOn(jack, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(jack, pos(93, 60, 93)));
        command(jack, "/dbp evict now");
        messages(jack);

        assertEquals(1, command(jack, "/coffer"));
        CofferMenu menu = (CofferMenu) jack.f_36096_;
        // The coffer's first two slots must hold the two registers between them in any split,
        // hence the sum.
        assertEquals(2, menu.m_38853_(0).m_7993_().m_41613_() + menu.m_38853_(1).m_7993_().m_41613_());
        ServerPlayerGameMode.close(jack);
        command(jack, "/coffer");
        menu = (CofferMenu) jack.f_36096_;
        assertEquals(2, menu.m_38853_(0).m_7993_().m_41613_() + menu.m_38853_(1).m_7993_().m_41613_());
        ServerPlayerGameMode.click(jack, 0, 0, ClickType.QUICK_MOVE);
        ServerPlayerGameMode.close(jack);
        command(jack, "/coffer");
        menu = (CofferMenu) jack.f_36096_;
        assertFalse(menu.m_38853_(0).m_6657_() && menu.m_38853_(1).m_6657_());
        // After one quick-move from slot 0, jack's inventory must hold both registers.
        assertEquals(2, jack.m_150109_().m_18947_(DBRegistry.ItemReg.CASH_REGISTER_ITEM.get()));
        ServerPlayerGameMode.close(jack);
    }

    static int slotOf(ServerPlayer player, String name) {
        // Only hotbar slots 0..8 are searched, comparing each m_41786_ string with the name; with
        // no match an AssertionError naming it is thrown.
        for (int i = 0; i < 9; i++) if (player.m_150109_().m_8020_(i).m_41786_().getString().equals(name)) return i;
        throw new AssertionError("no " + name);
    }
}
