/*
 * Exercises rent against the server clock: plot() builds hourly $100 plots for tenants with
 * different balances, tick() advances past the period, and query() reads each plot's status. A
 * sign placed inside the first plot is checked before and after rent runs, and a restart then
 * checks the login reminder for a tenant who can no longer pay. State from earlier commands, such
 * as alice's region and the sign, carries through every later step.
 */
package garvorix.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.GameTestBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.Test;

/** Rent on the server tick over one rent period of an hour, rent signs on their clock, and the login reminder. */
class RentTest extends GameTestBase {

    static void at(ServerPlayer player, int x, int y, int z) {
        player.m_6021_(x + 0.5, y, z + 0.5);
    }

    /** Alice's hourly $100 plot at x..x+5, leased to the tenant who has money; the tenant stays there. */
    static ServerPlayer plot(String name, int x, String tenant, int money) {
        ServerPlayer alice = op("alice"), player = join(tenant);
        command(alice, "/dbp create " + x + " 60 10 " + (x + 5) + " 70 15");
        at(alice, x + 2, 64, 12);
        at(player, x + 2, 64, 12);
        command(alice, "/dbp name " + name);
        command(alice, "/dbp rent 100");
        // A period of 1 is one hour, which at 20 ticks per second is the 72000 ticks that the test
        // advances.
        command(alice, "/dbp period 1");
        command(alice, "/dbb add " + tenant + " " + money);
        assertEquals(1, command(player, "/dbp leasetoself"));
        return player;
    }

    static String query(ServerPlayer player) {
        // Unread messages are dropped first, so get(0) is the query's reply.
        messages(player);
        command(player, "/dbp query");
        return messages(player).get(0);
    }

    @Test
    void rentIsChargedOrThePlotEndsAndSignsFollow() {
        ServerPlayer alice = join("alice");
        command(alice, "/dbr create 0 50 0 200 90 200");
        // The sign at (12, 61, 12) falls inside Flat_A's box, 10..15 on x, 60..70 on y and 10..15
        // on z.
        BlockPos sign = pos(12, 61, 12);
        overworld().m_7731_(sign, Blocks.OAK_SIGN.m_49966_(), 3);
        alice.m_150109_().m_6836_(8, new ItemStack(Items.f_42524_));
        alice.m_150109_().f_35977_ = 8;
        at(alice, 12, 64, 14);
        // Using the item placed at index 8 on the sign makes it a rent sign; it reads No plot
        // because no plot exists yet.
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, sign));
        assertEquals("No plot", ((SignBlockEntity) overworld().m_7702_(sign)).getMessage(0).getString());

        ServerPlayer bob = plot("Flat_A", 10, "bob", 1000);
        ServerPlayer carol = plot("Flat_B", 20, "carol", 100);
        ServerPlayer dave = plot("Flat_C", 30, "dave", 1000);
        // dave leases and then leaves, so his plot has no tenant when rent falls due.
        command(dave, "/dbp leave");
        ServerPlayer erin = plot("Flat_D", 40, "erin", 1000);
        command(erin, "/dbp autorenew false");
        ServerPlayer finn = plot("Flat_E", 50, "finn", 1000);
        at(alice, 52, 64, 12);
        command(alice, "/dbp evict");
        // The sign still reads No plot although Flat_A now covers it, because rent signs refresh
        // on their clock, not when a lease changes.
        assertEquals("No plot", ((SignBlockEntity) overworld().m_7702_(sign)).getMessage(0).getString());

        tick(72000);
        assertTrue(query(bob).contains("Tenant: bob"));
        tick(3601);
        assertTrue(query(bob).contains("Tenant: bob\nFriends: -\nRented 1 hours ago\nRent last paid 0 hours ago"));
        // carol spent her $100 on the lease and can't pay, erin's autorenew is off, dave left and
        // finn was evicted, so all four plots show no tenant.
        for (ServerPlayer p : List.of(carol, dave, erin, finn)) assertTrue(query(p).contains("Tenant: -"), p.m_7755_().getString());
        command(bob, "/dbb check");
        command(dave, "/dbb check");
        // bob pays 1000 - 100 at lease - 100 rent = 800; dave pays only the 100 lease, leaving
        // 900.
        assertEquals(List.of("bob's balance: $800"), messages(bob));
        assertEquals(List.of("dave's balance: $900"), messages(dave));
        SignBlockEntity text = (SignBlockEntity) overworld().m_7702_(sign);
        assertEquals(List.of("Flat_A", "$100", "Rent due in", "0 hours"),
                List.of(0, 1, 2, 3).stream().map(i -> text.getMessage(i).getString()).toList());

        // bob drops to $0, so his next login brings the can't-afford reminder; carol, no longer a
        // tenant, gets no messages.
        command(alice, "/dbb remove bob 800");
        restart();
        bob = join("bob");
        assertTrue(messages(bob).get(0).startsWith("You can't afford the rent for Flat_A, due in "));
        ServerPlayer rich = join("carol");
        assertEquals(List.of(), messages(rich));
    }
}
