/*
 * Plays one short server session, then restarts the server to check that the region and plot made
 * in it are still there with the same bounds, owner, tenant and realtor.
 */
package garvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The README session: two players, a region and a plot, the plot leased, a balance, ticks, then a second start. */
class StartTest extends GameTestBase {

    @Test
    void sessionAndSecondStart() {
        ServerPlayer alice = op("alice");
        ServerPlayer bob = join("bob");
        assertEquals(1, command(alice, "/dbr create -20 60 -20 20 80 20"));
        assertEquals(1, command(alice, "/dbp create -5 60 -5 5 70 5"));
        command(alice, "/dbb add bob 1500");
        // Clears alice's earlier replies so only the lease message is compared.
        messages(alice);
        assertEquals(1, command(alice, "/dbp lease bob"));
        assertEquals(List.of("Leased the plot to bob."), messages(alice));
        command(bob, "/dbb check");
        // bob got $1500 and shows $500 after the lease, so leasing took $1000.
        assertEquals(List.of("bob's balance: $500"), messages(bob));
        tick(1200);

        restart();
        // Player objects from before the restart belong to the stopped server, so both players
        // join again.
        alice = join("alice");
        bob = join("bob");
        assertEquals(1, command(alice, "/dbr list"));
        assertTrue(messages(alice).get(0).contains("Bounds: (-20, 60, -20) to (20, 80, 20)\nOwner: alice"));
        messages(bob);
        assertEquals(1, command(bob, "/dbp query"));
        String plot = messages(bob).get(0);
        assertTrue(plot.contains("Bounds: (-5, 60, -5) to (5, 70, 5)") && plot.contains("Tenant: bob") && plot.contains("Realtor: alice"), plot);
    }
}
