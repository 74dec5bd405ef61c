/*
 * Drives the region commands through GameTestBase helpers as players type them: each test runs
 * command lines, checks the returned count and the exact reply text, and reads the players'
 * messages between steps. The tests cover the edit tool making a region from two block clicks,
 * refusals for overlap, bad size and missing corners, listing under all three prefixes and after a
 * restart, naming and perm changes by owner, stranger and admin, and removing a region together
 * with its plots. Commands that act on the region "here" need at() to have placed the player
 * inside its bounds first.
 */
package garvorix.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.GameTestBase;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The region commands (/dbr, /db region, /dirtbag region) as players type them. */
class RegionCommandsTest extends GameTestBase {

    /**
     * Adds 0.5 to x and z but not to y, so block (-290, 64, -290) is passed to m_6021_ as (-289.5,
     * 64, -289.5), the centre of that block column.
     */
    static void at(ServerPlayer player, int x, int y, int z) {
        player.m_6021_(x + 0.5, y, z + 0.5);
    }

    @Test
    void regionToolsTwoClicksMakeARegion() {
        ServerPlayer alice = join("alice");
        assertEquals(1, command(alice, "/dbr edit"));
        assertEquals(List.of("Gave alice the region edit tool."), messages(alice));
        assertEquals("Region Edit Tool", alice.m_150109_().m_8020_(0).m_41786_().getString());
        // The first use sets the start corner and the second sets the end corner; the second reply
        // also reports the new region, so the two clicks alone create it without any create
        // command.
        ServerPlayerGameMode.use(alice, pos(-300, 60, -300));
        ServerPlayerGameMode.use(alice, pos(-280, 80, -280));
        assertEquals(List.of("Start position set to -300, 60, -300.", "End position set to -280, 80, -280.",
                "alice created a region from (-300, 60, -300) to (-280, 80, -280)."), messages(alice));
        // Query finds the region that contains the player, so alice moves to (-290, 64, -290),
        // which lies inside -300..-280 on x and z and 60..80 on y.
        at(alice, -290, 64, -290);
        assertEquals(1, command(alice, "/dbr query"));
        assertTrue(messages(alice).get(0).contains("Bounds: (-300, 60, -300) to (-280, 80, -280)\nOwner: alice"));
    }

    @Test
    void createRefusesOverlapsSizesAndMissingCorners() {
        ServerPlayer bob = join("bob");
        assertEquals(1, command(bob, "/dbr create 300 60 300 320 80 320"));
        // This list is read and dropped, so the next assertEquals sees only the replies to the
        // overlapping create.
        messages(bob);
        // The span 310..330 shares the cube 310..320 with the region above on every axis, so
        // creation is refused, returns 0 and gives two replies.
        assertEquals(0, command(bob, "/dbr create 310 70 310 330 90 330"));
        assertEquals(List.of("The region overlaps another region.", "Could not create the region."), messages(bob));
        // The x span of 400..4500 trips the size check, while y (0..10) and z (400..410) stay
        // small.
        assertEquals(0, command(bob, "/dbr create 400 0 400 4500 10 410"));
        assertEquals(List.of("Invalid region size.", "Could not create the region."), messages(bob));
        // Only three of the six coordinates are given, so the line fails to parse and the reply is
        // the dispatcher's generic error, not a region message.
        assertEquals(0, command(bob, "/dbr create 400 0 400"));
        assertEquals("Unknown or incomplete command", messages(bob).get(0));
    }

    @Test
    void listAnswersInEveryFormRefusesBadArgumentsAndOutlivesARestart() {
        ServerPlayer carol = join("carol");
        assertEquals(1, command(carol, "/dbr create 600 60 600 620 80 620"));
        at(carol, 610, 64, 610);
        // /dbr name renames the region at the player's position, which is why at() comes first.
        command(carol, "/dbr name Harbor");
        messages(carol);
        // The return value is kept as count and used as the expected result for both aliases and
        // after the restart, instead of a fixed number.
        int count = command(carol, "/dbr list");
        String list = messages(carol).get(0);
        assertTrue(list.contains("Region Harbor\nBounds: (600, 60, 600) to (620, 80, 620)\nOwner: carol"), list);
        assertEquals(count, command(carol, "/db region list"));
        assertEquals(count, command(carol, "/dirtbag region list"));
        assertEquals(List.of(list, list), messages(carol));
        // The misspelt subcommand 'lsit' fails at parse time, so it returns 0 with the argument
        // error.
        assertEquals(0, command(carol, "/db region lsit"));
        assertEquals("Incorrect argument for command", messages(carol).get(0));

        // After the restart, carol joins again and gets the same count and the same text, so the
        // region and its name outlive the restart.
        restart();
        carol = join("carol");
        messages(carol);
        assertEquals(count, command(carol, "/dbr list"));
        assertEquals(list, messages(carol).get(0));
    }

    @Test
    void nameAndPermsOfTheRegionHere() {
        ServerPlayer dave = join("dave"), erin = join("erin"), op = op("op");
        command(dave, "/dbr create 900 60 900 920 80 920");
        at(dave, 910, 64, 910);
        at(erin, 910, 64, 910);
        messages(dave);
        // With no argument, name reports the current name, Empty for an unnamed region; '2Docks'
        // is refused and 'Docks' is accepted, giving the five replies checked below in order.
        command(dave, "/dbr name");
        command(dave, "/dbr name 2Docks");
        command(dave, "/dbr name Docks");
        command(dave, "/dbr perm enter");
        command(dave, "/dbr perm fly");
        assertEquals(List.of("Region name: Empty", "Invalid name (1-15 characters)", "Renamed the region to Docks.",
                "Region perm enter is true.", "Unknown perm 'fly'"), messages(dave));
        // permlist prints each perm as "name"=value; the loop checks that all six names appear.
        command(dave, "/dbr permlist");
        String perms = messages(dave).get(0);
        for (String perm : List.of("enter", "use_block", "use_redstone", "break_block", "place_block", "harvest"))
            assertTrue(perms.contains("\"" + perm + "\"="), perms);

        // erin stands inside the region but is not its owner, so setting a perm returns 0.
        assertEquals(0, command(erin, "/dbr perm enter false"));
        assertEquals(List.of("You can't change the perms of Docks."), messages(erin));
        // ENTER in capitals is accepted and echoed as enter, so perm names match regardless of
        // case.
        assertEquals(1, command(dave, "/dbr perm ENTER false"));
        assertEquals(List.of("Set region perm enter to false."), messages(dave));
        // Once erin has the admin parent, she can set perms through the /dirtbag alias on a region
        // she doesn't own.
        command(op, "/lp user erin parent add admin");
        assertEquals(1, command(erin, "/dirtbag region perm break_block true"));
        // A read returns the perm's value as the count: 1 for break_block, just set to true, and 0
        // for enter, which dave set to false.
        assertEquals(1, command(erin, "/dbr perm break_block"));
        assertEquals(0, command(erin, "/dbr perm enter"));
        at(erin, 0, 64, 5000);
        assertEquals(0, command(erin, "/dbr query"));
        // Index 3 skips erin's three unread replies to the perm commands above.
        assertEquals("No region found at this position", messages(erin).get(3));
    }

    @Test
    void removingARegionRemovesAllItsPlotsAndRevertsTheLeasedOnes() {
        // frank is made op so that /dbb add can fund gina; gina stays a plain player.
        ServerPlayer frank = op("frank"), gina = join("gina");
        command(frank, "/dbr create 1200 60 1200 1240 80 1240");
        command(frank, "/dbp create 1210 60 1210 1215 70 1215");
        command(frank, "/dbp create 1220 60 1220 1225 70 1225");
        command(frank, "/dbb add gina 2000");
        at(gina, 1212, 64, 1212);
        assertEquals(1, command(gina, "/dbp leasetoself"));
        // A stone block goes inside the leased plot at 1210..1215, and the check after removal at
        // that spot is how the lease revert is observed.
        overworld().m_7731_(pos(1212, 60, 1212), Blocks.STONE.m_49966_(), 3);
        // Point (1230, 64, 1230) is inside the region but outside both plots (1210..1215 and
        // 1220..1225), so /dbr remove targets the region.
        at(frank, 1230, 64, 1230);
        messages(frank);
        messages(gina);

        assertEquals(1, command(frank, "/dbr remove"));
        // The reply names the region Empty because it was never named.
        assertEquals(List.of("Removed region Empty."), messages(frank));
        assertTrue(overworld().m_8055_(pos(1212, 60, 1212)).m_60795_());
        // gina's plot query now returns 0 with the no-region reply, so the plot went with the
        // region.
        assertEquals(0, command(gina, "/dbp query"));
        assertEquals("No region found at this position", messages(gina).get(0));
    }
}
