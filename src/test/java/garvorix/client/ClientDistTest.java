/*
 * Runs the mod's client side beside an integrated server and checks three paths from server to
 * screen. A wallet menu the server opens must appear as a WalletScreen bound to the same
 * container. A 911 call must appear as a line on the HUD. Pressing a radio screen's Dismiss button
 * must reach the server, which records the remover, and the server's answer must come back to the
 * client's chat, report list and HUD. Setup in @BeforeAll makes the client's player an on-duty
 * officer before any test runs.
 */
package garvorix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import garvorix.DBRegistry;
import garvorix.client.menu.RadioScreen;
import garvorix.client.menu.WalletScreen;
import garvorix.module.police.saveddata.DBReportData;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client dist from the mod's construction: a menu's screen, a screen button's round trip, the report overlay. */
class ClientDistTest extends ClientGameTestBase {
    /**
     * Shared by all three tests; because it is the first player to join, it is the player the
     * client renders.
     */
    private static ServerPlayer officer;

    // The client's player (the first to join) is an on-duty officer whose police kit is a radio.
    @BeforeAll
    static void onDutyOfficer() {
        officer = op("officer");
        command(officer, "/lp user officer parent add police");
        command(officer, "/give officer garvorix:radio");
        command(officer, "/police kit set");
        command(officer, "/onduty");
        // Fails at once if some other player joined first, since every screen and HUD check below
        // reads this player's client.
        assertSame(officer, mc().f_91074_.serverPlayer);
    }

    // Bob calls 911; the id of the report the server made.
    private static int call911() {
        command(join("bob"), "/911 robbery he took my wallet");
        // Reports from earlier tests stay in the saved data, so the highest key is taken as the
        // one just made.
        return Collections.max(DBReportData.get(server).getReports().keySet());
    }

    @Test
    void menuTheServerOpensShowsItsScreen() {
        command(officer, "/give officer garvorix:wallet");
        // The wallet is given after the radio, so the test expects it in hotbar slot 1; using it
        // with no target opens its menu on the server.
        ServerPlayerGameMode.hold(officer, 1);
        ServerPlayerGameMode.use(officer, null);
        WalletScreen screen = assertInstanceOf(WalletScreen.class, mc().screen);
        assertSame(DBRegistry.MenuReg.WALLET.get(), screen.m_6262_().getType());
        // The client's open menu must be the screen's own menu, and its containerId must equal the
        // server-side menu's, so both sides name one container.
        assertSame(mc().f_91074_.f_36096_, screen.m_6262_());
        assertEquals(officer.f_36096_.containerId, screen.m_6262_().containerId);
        // The title is matched with its two leading spaces; on failure the whole screen text is
        // printed.
        assertTrue(mc().screenText().contains("  Wallet"), mc().screenText().toString());
    }

    @Test
    void reportShowsInTheOverlay() {
        int id = call911();
        // %03d pads the id to three digits, so report 7 must show as "Robbery #007".
        assertTrue(mc().hudText().contains(String.format("Robbery #%03d", id)), mc().hudText().toString());
    }

    @Test
    void dismissButtonGoesToTheServerAndItsAnswerToTheClient() {
        int id = call911();
        // Hotbar slot 0 holds the radio, so using it opens the RadioScreen asserted next.
        ServerPlayerGameMode.hold(officer, 0);
        ServerPlayerGameMode.use(officer, null);
        AbstractContainerScreen<?> radio = assertInstanceOf(RadioScreen.class, mc().screen);
        // The loop below walks the screen's children until one's label reads "Dismiss"; if none
        // does, get throws and the test fails.
        int dismiss = 0;
        while (!radio.children().get(dismiss).m_6035_().getString().equals("Dismiss")) dismiss++;
        // Clearing the chat first makes index 0 of the messages the server's answer to the press.
        mc().f_91074_.getMessages().clear();

        assertTrue(mc().press(dismiss));
        // On the server the officer is the report's remover, the client's ReportLocalData has
        // dropped the id, and the HUD line for it is gone.
        assertEquals(officer.m_142081_(), DBReportData.get(server).getReports().get(id).getRemovedBy());
        assertFalse(ReportLocalData.REPORTS.containsKey(id));
        assertEquals(String.format("Report #%03d was dismissed.", id), mc().f_91074_.getMessages().get(0).getString());
        assertFalse(mc().hudText().contains(String.format("Robbery #%03d", id)));
    }
}
