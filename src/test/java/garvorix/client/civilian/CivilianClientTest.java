/*
 * Checks two civilian features as the client sees them. An operator builds a region and a
 * commercial plot and leases the plot to the client's player. This opens a ShopScreen, and
 * pressing one of its buttons must set the plot's profession on the server and show it on the
 * screen. Zones made by command must show their name on the HUD while the client's player stands
 * in one, and nothing once it leaves them all. The operator runs every command; the client's
 * player only receives screens, messages and HUD lines.
 */
package garvorix.client.civilian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.client.ClientGameTestBase;
import garvorix.client.menu.ShopScreen;
import garvorix.core.menu.ShopMenu;
import garvorix.module.region.saveddata.DBRegionData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The civilian jobs that show on the client: the profession chosen in the shop screen, the nearby-zone HUD line. */
class CivilianClientTest extends ClientGameTestBase {
    /**
     * The first player to join, so its client is the one mc() renders.
     */
    private static ServerPlayer bob;
    private static ServerPlayer alice;

    // The client's player (the first to join) is bob; alice is an operator.
    @BeforeAll
    static void players() {
        bob = join("bob");
        alice = op("alice");
        assertSame(bob, mc().f_91074_.serverPlayer);
    }

    @Test
    void professionChosenInTheShopScreenIsTheShopsProfession() {
        // The plot's corners and the spot 15 65 15 both players are sent to lie inside the region,
        // so getPlotAt at the client player's position finds this plot.
        command(alice, "/dbr create -50 50 -50 50 100 50");
        command(alice, "/dbp create 10 60 10 20 70 20");
        command(alice, "/tp alice 15 65 15");
        command(alice, "/tp bob 15 65 15");
        command(alice, "/dbp type commercial");
        command(alice, "/dbb add bob 5000");
        // The 5000 added first funds the lease; leasing the commercial plot to the client's player
        // is what opens the ShopScreen asserted next.
        command(alice, "/dbp lease bob");
        ShopScreen screen = assertInstanceOf(ShopScreen.class, mc().screen);
        // The loop below finds the child labelled "Select Police Supplier" and fails with an index
        // error if there is none; messages(bob) then drains older chat so only the press's answer
        // is compared.
        int select = 0;
        while (!screen.children().get(select).m_6035_().getString().equals("Select Police Supplier")) select++;
        messages(bob);

        assertTrue(mc().press(select));
        assertEquals(List.of("Set the profession of Empty to Police Supplier."), messages(bob));
        // The profession is stored as the id garvorix:police_supplier on the plot at the player's
        // position.
        assertEquals(new ResourceLocation("garvorix", "police_supplier"),
                DBRegionData.get(overworld()).getPlotAt(bob.m_142538_()).orElseThrow().getProfession());
        // The screen is read again, so the checks apply to whatever screen is open after the
        // press; its ShopMenu must now report a profession.
        screen = assertInstanceOf(ShopScreen.class, mc().screen);
        assertTrue(((ShopMenu) screen.m_6262_()).hasProfession());
        assertTrue(mc().screenText().contains("  Empty - Police Supplier"), mc().screenText().toString());
    }

    @Test
    void nearbyZoneLineShowsTheZoneThePlayerWalksInto() {
        // The two zones are 1000 blocks apart and far from the plot test's region, so at each stop
        // only one name can apply.
        command(alice, "/dbz create 1000 60 1000 1010 70 1010 Main Street");
        command(alice, "/dbz create 2000 60 2000 2010 70 2010 Harbor");
        command(alice, "/tp bob 1005 65 1005");
        // Twenty ticks run between each teleport and the HUD check.
        tick(20);
        assertEquals(List.of("Main Street"), mc().hudText());
        command(alice, "/tp bob 2005 65 2005");
        tick(20);
        assertEquals(List.of("Harbor"), mc().hudText());
        // 3000 65 3000 is in neither zone, so the HUD is expected to be empty.
        command(alice, "/tp bob 3000 65 3000");
        tick(20);
        assertEquals(List.of(), mc().hudText());
    }
}
