/*
 * Checks that /dbp border reaches the client: the server-side command must change the flags and
 * plot bounds held in the client player's VISUALIZER_CAP capability, which clientVisualizer()
 * reads. The region holds two plots, one near the player and one far, so after enabling and a few
 * ticks only the near plot's box should arrive, and disabling must clear the plot flag.
 */
package garvorix.region.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import garvorix.client.ClientGameTestBase;
import garvorix.module.region.RegionModule;
import garvorix.module.region.capability.VisualizerCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;

/** /dbp border: the visualizer flags and the nearby plot bounds reach the client's player. */
class VisualizerClientTest extends ClientGameTestBase {

    static VisualizerCapability clientVisualizer() {
        return mc().f_91074_.getCapability(RegionModule.VISUALIZER_CAP).resolve().orElseThrow();
    }

    @Test
    void borderFlagsAndNearbyPlotsAreSyncedToTheClient() {
        ServerPlayer bob = join("bob");
        // The client player must wrap the same ServerPlayer that join returned, so commands run as
        // bob reach the capability read here.
        assertSame(bob, mc().f_91074_.serverPlayer);
        command(bob, "/dbr create 100 50 100 200 90 200");
        command(bob, "/dbp create 110 60 110 115 70 115");
        command(bob, "/dbp create 190 60 190 195 70 195");
        bob.m_6021_(120.5, 64, 120.5);
        messages(bob);

        assertEquals(1, command(bob, "/dbp border enable"));
        assertEquals(List.of("Showing plot borders within 64 blocks."), messages(bob));
        assertTrue(clientVisualizer().showPlots());
        assertFalse(clientVisualizer().showZones());
        // Bounds arrive only after ticks; the plot at 190 is 70 blocks from x 120, beyond the
        // 64-block range, so it is absent.
        tick(10);
        assertEquals(List.of(BoundingBox.m_162375_(pos(110, 60, 110), pos(115, 70, 115))), clientVisualizer().getPlotBounds());

        assertEquals(1, command(bob, "/dirtbag plot border disable"));
        assertEquals(List.of("Plot borders hidden."), messages(bob));
        assertFalse(clientVisualizer().showPlots());
    }
}
