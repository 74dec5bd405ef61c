/*
 * Drives the civilian commands through players and the server's tick loop, and checks reply texts,
 * command results and saved data. The helpers build each scene in a fixed order: owner makes an
 * operator who owns a region, realtor adds a plot in it, and tenant funds a new player, leases the
 * plot to them and moves them onto the owner. Each test uses its own coordinates and names, so the
 * tests can share the server of the class.
 */
package garvorix.civilian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.GameTestBase;
import garvorix.core.menu.ShopMenu;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.saveddata.DBRenewableData;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.saveddata.DBRegionData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * The civilian module's jobs from the mod's construction: zones (/dbz), shops and professions
 * (/dbs), plot invites (/dbi) and renewable blocks (/renewable). Each test works in its own area.
 */
class CivilianJobsTest extends GameTestBase {

    private static final ResourceLocation POLICE_SUPPLIER = new ResourceLocation("garvorix", "police_supplier");

    // An operator who owns a region around (x, z), standing at its middle.
    private static ServerPlayer owner(String name, int x, int z) {
        ServerPlayer owner = op(name);
        // For owner("sam", -500, 0) this creates the region from (-550, 50, -50) to (-450, 100,
        // 50).
        command(owner, "/dbr create " + (x - 50) + " 50 " + (z - 50) + " " + (x + 50) + " 100 " + (z + 50));
        // y 65 lies inside the realtor plot's 60 to 70, so standing at the middle also puts the
        // owner inside that plot.
        command(owner, "/tp " + name + " " + x + " 65 " + z);
        messages(owner);
        return owner;
    }

    // The owner of a region around (x, z) and realtor of its plot of 11x11x11 at the middle.
    private static ServerPlayer realtor(String name, int x, int z) {
        ServerPlayer owner = owner(name, x, z);
        command(owner, "/dbp create " + (x - 5) + " 60 " + (z - 5) + " " + (x + 5) + " 70 " + (z + 5));
        messages(owner);
        return owner;
    }

    // The player joins, gets money and leases the owner's plot; both stand in it.
    private static ServerPlayer tenant(ServerPlayer owner, String name) {
        ServerPlayer player = join(name);
        // The money comes before the lease; StartTest shows a lease taking $1000 of the balance.
        command(owner, "/dbb add " + name + " 5000");
        assertEquals(1, command(owner, "/dbp lease " + name));
        // Teleporting onto the owner puts the tenant inside the plot, which the position-based
        // plot commands below need.
        command(owner, "/tp " + name + " " + owner.getGameProfile().getName());
        ServerPlayerGameMode.close(player);
        messages(owner);
        messages(player);
        return player;
    }

    private static DBPlot plotAt(ServerPlayer player) {
        // Looks the plot up from the player's current block; orElseThrow fails the test if the
        // player stands outside every plot.
        return DBRegionData.get(overworld()).getPlotAt(player.m_142538_()).orElseThrow();
    }

    private static boolean place(ServerPlayer player, int slot, BlockPos pos) {
        ServerPlayerGameMode.hold(player, slot);
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(player, pos));
        // Success is judged by whether the target holds a non-air block afterwards, so a position
        // that was already filled would also read as placed.
        return !overworld().m_8055_(pos).m_60795_();
    }

    ///////////////////////////////////////////////////////////////
    // Zones

    @Test
    void zoneIsCreatedListedQueriedAndKeptAfterARestart() {
        ServerPlayer alice = op("zara");
        // Everything after the six coordinates is the name, spaces included; the second zone has
        // no name and is reported as Unnamed.
        assertEquals(1, command(alice, "/dbz create 1000 60 1000 1010 70 1010 Main Street"));
        assertEquals(1, command(alice, "/dbz create 1020 60 1000 1030 70 1010"));
        assertEquals(List.of("Created zone Main Street from (1000, 60, 1000) to (1010, 70, 1010).",
                "Created zone Unnamed from (1020, 60, 1000) to (1030, 70, 1010)."), messages(alice));
        // x and z 1005 lie inside Main Street's 1000 to 1010 but not the second zone's 1020 to
        // 1030, so the query lists one zone.
        command(alice, "/tp zara 1005 65 1005");
        messages(alice);
        assertEquals(1, command(alice, "/dbz query"));
        assertEquals(List.of("1 zones here:\n  Main Street\n  (1000, 60, 1000) to (1010, 70, 1010)"), messages(alice));
        command(alice, "/dbz road false");
        // /db zone, and /dirtbag zone after the restart, reach the same commands as /dbz.
        command(alice, "/db zone name Market Square");
        assertEquals(List.of("Zone Main Street is not a road.", "Renamed the zone to Market Square."), messages(alice));

        restart();
        alice = join("zara");
        command(alice, "/dirtbag zone list");
        String list = messages(alice).get(0);
        assertTrue(list.contains("  Market Square (1000, 60, 1000) to (1010, 70, 1010)"), list);
        assertTrue(list.contains("  Unnamed (1020, 60, 1000) to (1030, 70, 1010)"), list);
        // Without an argument the command reports the zone's road state, which the restart kept as
        // not a road.
        command(alice, "/dbz road");
        assertEquals(List.of("Zone Market Square is not a road."), messages(alice));
    }

    @Test
    void zoneToolMakesAZoneFromTwoClicks() {
        ServerPlayer alice = op("tilda");
        command(alice, "/dbz edit");
        ServerPlayerGameMode.hold(alice, 0);
        // The tool is held from slot 0; the first use sets the start corner, and the second sets
        // the end and creates the zone.
        ServerPlayerGameMode.use(alice, pos(1100, 60, 1100));
        ServerPlayerGameMode.use(alice, pos(1105, 64, 1108));
        assertEquals(List.of("Gave tilda the zone edit tool.", "Start position set to 1100, 60, 1100.",
                "End position set to 1105, 64, 1108.",
                "Created zone Unnamed from (1100, 60, 1100) to (1105, 64, 1108)."), messages(alice));
        assertEquals(1, DBZoneData.get(overworld()).getZonesAt(pos(1102, 62, 1102), pos(1102, 62, 1102)).size());

        ServerPlayerGameMode.use(alice, pos(1101, 61, 1101));
        ServerPlayerGameMode.use(alice, pos(1104, 63, 1104));
        // Index 2 skips the start and end position messages; the box from 1101 to 1104 lies inside
        // the first zone and is refused.
        assertEquals("A zone can't enclose or lie inside zone Unnamed.", messages(alice).get(2));
    }

    @Test
    void zoneCommandsRefuseWhatTheyCannotFindOrTake() {
        ServerPlayer alice = op("uma");
        command(alice, "/dbz create 1200 60 1200 1210 70 1210 Dock");
        command(alice, "/tp uma 1250 65 1250");
        messages(alice);
        // Result 0 marks each refusal: the box lies inside Dock, the player at 1250 stands in no
        // zone, the UUID names no zone and the $ makes the name invalid.
        assertEquals(0, command(alice, "/dbz create 1202 62 1202 1204 64 1204"));
        assertEquals(0, command(alice, "/dbz remove"));
        assertEquals(0, command(alice, "/dbz remove 00000000-0000-0000-0000-00000000abcd"));
        assertEquals(0, command(alice, "/dbz name bad$name"));
        assertEquals(List.of("A zone can't enclose or lie inside zone Dock.", "No zone found at this position.",
                "No zone found with ID 00000000-0000-0000-0000-00000000abcd.", "Invalid zone name: bad$name"), messages(alice));
        command(alice, "/tp uma 1205 65 1205");
        messages(alice);
        // Back inside Dock, remove without an ID takes the zone at the player's position.
        assertEquals(1, command(alice, "/dbz remove"));
        assertEquals(List.of("Removed zone Dock."), messages(alice));
        assertTrue(DBZoneData.get(overworld()).getZonesAt(pos(1205, 65, 1205), pos(1205, 65, 1205)).isEmpty());
        command(alice, "/dbz border enable");
        command(alice, "/dbz border disable");
        assertEquals(List.of("Showing zone borders within 64 blocks.", "Zone borders hidden."), messages(alice));
    }

    ///////////////////////////////////////////////////////////////
    // Shops and professions

    @Test
    void commercialPlotFromTheToolGetsAProfessionAndOpensItsShop() {
        ServerPlayer alice = owner("sam", -500, 0);
        command(alice, "/dbs edit");
        ServerPlayerGameMode.hold(alice, 0);
        // The tool's two clicks make a box the same size as realtor's plot; the list shows it as a
        // commercial plot named Empty.
        ServerPlayerGameMode.use(alice, pos(-505, 60, -5));
        ServerPlayerGameMode.use(alice, pos(-495, 70, 5));
        messages(alice);
        command(alice, "/dbs list");
        assertTrue(messages(alice).get(0).startsWith("1 commercial plots:\nPlot Empty"));
        // tenant can lease this plot because the tool created it inside sam's region.
        ServerPlayer bob = tenant(alice, "sid");

        // Logging in again, the tenant is reminded to choose a profession.
        server.m_6846_().remove(bob);
        bob = join("sid");
        command(alice, "/tp sid sam");
        assertEquals(List.of("Choose a profession for Empty: /dirtbag shop menu"), messages(bob));
        assertEquals(0, command(bob, "/dbs query"));
        // A path the map doesn't know is refused; police_supplier without a namespace is read as
        // garvorix:police_supplier, and setting the same profession a second time is refused.
        assertEquals(0, command(bob, "/dbs profession set garvorix:nosuch"));
        assertEquals(1, command(bob, "/dbs profession set police_supplier"));
        assertEquals(0, command(bob, "/dbs profession set garvorix:police_supplier"));
        assertEquals(1, command(bob, "/dbs query"));
        assertEquals(List.of("Empty has no profession.", "Unknown profession: garvorix:nosuch",
                "Set the profession of Empty to Police Supplier.",
                "Empty already has the profession Police Supplier (garvorix:police_supplier).",
                "The profession of Empty is Police Supplier."), messages(bob));
        assertEquals(1, command(bob, "/dbs list garvorix:police_supplier"));
        assertEquals(0, command(bob, "/dbs list garvorix:other"));

        assertEquals(1, command(bob, "/dbs menu"));
        ShopMenu menu = assertInstanceOf(ShopMenu.class, bob.f_36096_);
        assertEquals(POLICE_SUPPLIER, menu.getProfessionId());
        // The police supplier's shop lists its entries at these prices, in this order.
        assertEquals(List.of(100.0, 250.0, 1500.0), menu.getShop().stream().map(e -> e.getPrice()).toList());
    }

    @Test
    void professionListListsTheLoadedProfessions() {
        ServerPlayer alice = join("pia");
        // Works for a player who is no operator; only one profession is listed because the test
        // that adds test_baker removes it again in its finally block.
        assertEquals(1, command(alice, "/dbs profession list"));
        assertEquals(List.of("1 professions:\nPolice Supplier (garvorix:police_supplier)"), messages(alice));
    }

    @Test
    void shopMenuOpensForTenantRealtorOwnerOrAdminOnlyOnACommercialPlot() {
        ServerPlayer alice = realtor("rita", -700, 0);
        assertEquals(0, command(alice, "/dbs menu"));
        assertEquals(List.of("Empty is not a commercial plot."), messages(alice));
        command(alice, "/dbp type commercial");
        assertEquals(1, command(alice, "/dbs menu"));
        assertInstanceOf(ShopMenu.class, alice.f_36096_);
        // With no profession set on the plot, the menu's profession list is not empty.
        assertFalse(((ShopMenu) alice.f_36096_).getProfessionList().isEmpty());

        ServerPlayer carol = join("cleo");
        command(alice, "/tp cleo rita");
        // cleo stands in the plot but is neither its tenant, realtor nor owner until she is added
        // to the admin group.
        assertEquals(0, command(carol, "/dbs menu"));
        assertEquals(List.of("You can't open the shop of Empty."), messages(carol));
        command(alice, "/lp user cleo parent add admin");
        assertEquals(1, command(carol, "/dbs menu"));
    }

    @Test
    void lockedProfessionStaysWithTheNextTenant() {
        ServerPlayer alice = realtor("lena", -900, 0);
        // set is refused on a plot that is not commercial, yet lock succeeds there and sets the
        // profession as well.
        assertEquals(0, command(alice, "/dbs profession set garvorix:police_supplier"));
        assertEquals(1, command(alice, "/dbs profession lock garvorix:police_supplier"));
        assertEquals(List.of("Empty is not a commercial plot.", "Set and locked the profession of Empty to Police Supplier."), messages(alice));
        ServerPlayer bob = tenant(alice, "liam");
        // The profession was locked on the plot before the lease and stays with the new tenant.
        assertEquals(POLICE_SUPPLIER, plotAt(bob).getProfession());
        assertEquals(1, command(bob, "/dbs profession unlock"));
        assertEquals(List.of("Removed and unlocked the profession of Empty."), messages(bob));
        assertNull(plotAt(bob).getProfession());
        assertFalse(plotAt(bob).isProfessionLocked());
    }

    @Test
    void professionDecidesWhichBlocksChangeOnItsPlot() {
        ResourceLocation bakerId = new ResourceLocation("garvorix", "test_baker");
        // Entered straight into the shared map; going by the placements below, STONE is what Baker
        // lets onto its plots and COAL_ORE what it keeps off a residential plot.
        CivilianModule.PROFESSION_MAP.put(bakerId, new Profession("Baker", false, ItemStack.f_41583_, List.of(),
                List.of(Blocks.STONE), List.of(Blocks.COAL_ORE)));
        try {
            ServerPlayer alice = realtor("wes", -1100, 0);
            command(alice, "/dbp type commercial");
            ServerPlayer bob = tenant(alice, "will");
            // The three gives fill hotbar slots 0, 1 and 2 in order, and place picks by slot:
            // register, stone, coal ore.
            command(alice, "/give will garvorix:cash_register 2");
            command(alice, "/give will minecraft:stone 4");
            command(alice, "/give will minecraft:coal_ore 2");

            // A commercial plot without a profession takes no block; with one, only its whitelist.
            assertFalse(place(bob, 0, pos(-1102, 61, -2)));
            command(bob, "/dbs profession set garvorix:police_supplier");
            assertTrue(place(bob, 0, pos(-1102, 61, -2)));
            // Stone at -1101 is refused under police_supplier and then placed on the same spot
            // under test_baker.
            assertFalse(place(bob, 1, pos(-1101, 61, -2)));
            command(alice, "/dbs profession remove");
            command(alice, "/dbs profession set garvorix:test_baker");
            assertTrue(place(bob, 1, pos(-1101, 61, -2)));
            assertFalse(place(bob, 2, pos(-1100, 61, -2)));
            // Off commercial plots, a block any profession blacklists is refused.
            command(alice, "/dbp type residential");
            // On the now residential plot coal ore is still refused because test_baker lists it,
            // while stone at -1099 goes in.
            assertFalse(place(bob, 2, pos(-1100, 61, -2)));
            assertTrue(place(bob, 1, pos(-1099, 61, -2)));
        } finally {
            // Runs even if an assertion fails, so the extra profession never reaches other tests.
            CivilianModule.PROFESSION_MAP.remove(bakerId);
        }
    }

    ///////////////////////////////////////////////////////////////
    // Invites

    @Test
    void plotInviteIsAcceptedDeniedRenewedCancelledOrTimesOut() {
        ServerPlayer alice = realtor("ivy", -1300, 0);
        ServerPlayer bob = tenant(alice, "ian");
        ServerPlayer carol = join("ida");
        ServerPlayer dave = join("ike");
        command(bob, "/dbp invite ida");
        command(bob, "/dbp invite ike");
        // carol got exactly one message: the invite from ian with its accept and deny parts.
        assertEquals(List.of("ian invited you to plot Empty. [Accept] [Deny]"), messages(carol));
        assertEquals(0, command(alice, "/dbi accept"));
        assertEquals(List.of("You have no pending invites."), messages(alice));
        command(carol, "/dbi list");
        assertEquals(List.of("You have 1 pending invites:\nian invited you to plot Empty. [Accept] [Deny]"), messages(carol));
        // Naming another sender accepts nothing.
        assertEquals(0, command(carol, "/dbi accept ike"));
        assertEquals(1, command(carol, "/dbi accept"));
        assertEquals(1, command(dave, "/dbi deny ian"));
        // A denied invite can no longer be accepted.
        assertEquals(0, command(dave, "/dbi accept"));
        // subList(2, 4) skips bob's two earlier replies, the confirmations of his two invites.
        assertEquals(List.of("Your invite to plot Empty was accepted.", "Your invite to plot Empty was denied."), messages(bob).subList(2, 4));
        // Accepting made carol the plot's only friend; the player who denied was not added.
        assertEquals(List.of(carol.m_142081_()), plotAt(bob).getFriends().stream().toList());

        tick(160);
        command(bob, "/dbp invite ike");
        tick(3000);
        assertEquals(1, command(bob, "/dbi renew ike"));
        tick(3200);
        assertEquals(1, command(dave, "/dbi list"));
        tick(3000);
        // Trace: invite at 0, renew at 3000, still listed at 6200, gone by 9200; so after a renew
        // the invite lasts more than 3200 and at most 6200 ticks.
        assertEquals(0, command(dave, "/dbi list"));
        assertTrue(messages(bob).contains("Your invite to plot Empty expired."));
        assertTrue(messages(dave).contains("ian's invite to plot Empty expired."));

        command(bob, "/dbp invite ike");
        assertEquals(1, command(bob, "/dbi cancel ike"));
        assertTrue(messages(dave).contains("ian cancelled their invite to plot Empty."));
        assertEquals(0, command(dave, "/dbi list"));
    }

    @Test
    void inviteRenewAndCancelWithoutATargetTakeTheOneInviteOut() {
        ServerPlayer alice = realtor("nia", -1500, 0);
        ServerPlayer bob = tenant(alice, "ned");
        ServerPlayer carol = join("nora");
        join("noel");
        // Renew without a target needs exactly one invite out: 0 with none, 1 with one.
        assertEquals(0, command(bob, "/dbi renew"));
        command(bob, "/dbp invite nora");
        assertEquals(1, command(bob, "/dbi renew"));
        command(bob, "/dbp invite noel");
        // With two invites out, cancel without a target is refused and asks for a name.
        assertEquals(0, command(bob, "/dbi cancel"));
        assertEquals(List.of("You have no invites to renew.", "Invited nora to Empty.", "Renewed the invite for nora to plot Empty.",
                "Invited noel to Empty.", "You have 2 invites out; name the target."), messages(bob));
        command(bob, "/dbi cancel noel");
        tick(160);
        messages(bob);
        // With noel's invite cancelled, nora's is the only one left, so cancel without a target
        // takes it.
        assertEquals(1, command(bob, "/dbi cancel"));
        assertEquals(List.of("Cancelled the invite for nora to plot Empty."), messages(bob));
        assertTrue(messages(carol).contains("ned cancelled their invite to plot Empty."));
    }

    ///////////////////////////////////////////////////////////////
    // Renewables

    @Test
    void renewableBlockRegrowsFromItsLootTableUntilRemoved() {
        ServerPlayer alice = op("rex");
        command(alice, "/lp user rex parent add admin");
        BlockPos at = pos(1500, 61, 1500);
        // The short id ore is read as the loot table garvorix:gameplay/renewable/ore, as the reply
        // shows.
        assertEquals(1, command(alice, "/renewable add 1500 61 1500 garvorix:ore 20 0"));
        assertEquals("Added a renewable block at 1500, 61, 1500 with loot table garvorix:gameplay/renewable/ore.", messages(alice).get(1));
        tick(30);
        Block grown = overworld().m_8055_(at).m_60734_();
        // Within 30 ticks the empty position gets a block from the loot table, either stone or
        // coal ore.
        assertTrue(grown == Blocks.STONE || grown == Blocks.COAL_ORE, String.valueOf(grown));

        assertTrue(ServerPlayerGameMode.destroyBlock(alice, at));
        tick(30);
        // A destroyed renewable block grows back within another 30 ticks.
        assertFalse(overworld().m_8055_(at).m_60795_());
        ServerPlayerGameMode.destroyBlock(alice, at);
        command(alice, "/renewable remove 1500 61 1500");
        command(alice, "/renewable remove 1500 61 1500");
        assertEquals(List.of("Removed the renewable block at 1500, 61, 1500.", "No renewable block at 1500, 61, 1500."), messages(alice));
        tick(30);
        // Once the renewable is removed, the destroyed position is still air 30 ticks later.
        assertTrue(overworld().m_8055_(at).m_60795_());
    }

    @Test
    void renewableFillAddsEveryPositionOfTheBoxAndRefusesBadInput() {
        ServerPlayer alice = op("fay");
        // A player who is no operator makes no renewables.
        assertEquals(0, command(join("finn"), "/renewable fill 1600 61 1600 1602 61 1601 garvorix:ore 40 0"));
        // The box 1600..1602 by 61 by 1600..1601 holds 3 * 1 * 2 = 6 positions.
        assertEquals(1, command(alice, "/renewable fill 1600 61 1600 1602 61 1601 garvorix:ore 40 0"));
        assertEquals(0, command(alice, "/renewable fill 1600 61 1600 1602 61 1601 garvorix:nosuch"));
        // 101 * 101 * 101 = 1030301 positions, corners included, exceed the 32767 limit that the
        // reply names.
        assertEquals(0, command(alice, "/renewable fill 1600 0 1600 1700 100 1700 garvorix:ore"));
        assertEquals(List.of("Added 6 renewable blocks with loot table garvorix:gameplay/renewable/ore.",
                "No loot table garvorix:gameplay/renewable/nosuch.",
                "Too many blocks in the specified area (maximum 32767, specified 1030301)"), messages(alice));
        DBRenewableData data = DBRenewableData.get(overworld());
        // Each position is found both by contains and through the chunk holder map, with the ore
        // loot table.
        for (BlockPos p : BlockPos.m_121976_(1600, 61, 1600, 1602, 61, 1601)) {
            assertTrue(data.contains(p), p.toString());
            assertEquals(new ResourceLocation("garvorix", "gameplay/renewable/ore"),
                    data.getHolderMap().get(new ChunkPos(p)).getBlockMap().get(p).getLootTable());
        }
        command(alice, "/renewable list 1600 61 1600");
        String list = messages(alice).get(0);
        // x and z from 1600 to 1602 divided by 16 give chunk 100, 100 for all six blocks.
        assertTrue(list.contains("Chunk 100, 100: 6 blocks") && list.contains("  1602, 61, 1601"), list);
        // Six distinct position lines, one for each block of the fill.
        assertEquals(6L, list.lines().filter(l -> l.startsWith("  16")).distinct().count());
    }
}
