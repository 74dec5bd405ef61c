/*
 * Drives the police module's client side inside one running game. A setup run once makes olive the
 * operator whose client player is her own server player, puts her in the police group with a radio
 * as her kit and sends her on duty. Each test acts through commands, radio buttons, key bindings
 * and slot clicks, then compares the server's report and warrant data with the client's
 * ReportLocalData.
 */
package garvorix.police.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import garvorix.client.ClientGameTestBase;
import garvorix.client.ReportLocalData;
import garvorix.client.menu.EvidencePouchScreen;
import garvorix.client.menu.PocketScreen;
import garvorix.client.menu.RadioScreen;
import garvorix.core.menu.PocketMenu;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.warrant.WarrantStatus;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The police module's parts on the client from the mod's construction: the radio screen's teleport
 * and warrant removal, the pocket and evidence pouch keys, the report HUD kept by the client's duty
 * alone, and a dismissed report staying dismissed for an officer who logs in. The client's player
 * is an on-duty officer whose kit is a radio.
 */
class PoliceClientTest extends ClientGameTestBase {
    private static ServerPlayer olive;

    @BeforeAll
    static void onDutyOfficer() {
        olive = op("olive");
        // The tests act on the server through olive and read the client through mc(), so both must
        // be the same player.
        assertSame(olive, mc().f_91074_.serverPlayer);
        command(olive, "/lp user olive parent add police");
        command(olive, "/give olive garvorix:radio");
        command(olive, "/police kit set");
        command(olive, "/onduty");
    }

    private static int call911(String name, String line) {
        command(join(name), line);
        // The id of the report just filed is taken as the largest key in the report store, which
        // holds only if every new report gets a higher id than all earlier ones.
        return Collections.max(DBReportData.get(server).getReports().keySet());
    }

    // Opens the radio in the main hand.
    private static void openRadio() {
        ServerPlayerGameMode.hold(olive, 0);
        ServerPlayerGameMode.use(olive, null);
        assertInstanceOf(RadioScreen.class, mc().screen);
    }

    // Presses the first button of the open screen with this label.
    private static void press(String label) {
        // The loop below stops at the first child whose m_6035_ string equals the label; with no
        // match the index passes the list's end and get throws IndexOutOfBoundsException.
        int n = 0;
        while (!mc().screen.children().get(n).m_6035_().getString().equals(label)) n++;
        assertTrue(mc().press(n));
    }

    @Test
    void teleportButtonTakesTheOfficerToTheReport() {
        ServerPlayer ray = join("ray");
        ray.m_6021_(-40.5, 64, -40.5);
        int id = call911("ray", "/911 assault punched");
        openRadio();
        press("Teleport");
        Vec3 at = olive.m_20182_();
        // The officer must end up exactly 50 blocks from the report on whichever horizontal axis
        // is farther: for example x = 9.5, z = -40.5 gives max(|9.5 + 40.5|, |-40.5 + 40.5|) =
        // max(50, 0) = 50.
        assertEquals(50, Math.max(Math.abs(at.f_82479_ + 40.5), Math.abs(at.f_82481_ + 40.5)));
        assertTrue(at.f_82480_ >= 63 && at.f_82480_ <= 68, at.toString());
        assertNull(mc().screen);
        mc().f_91074_.getMessages().clear();
        DBReportData.get(server).removeAndBroadcastReport(server, id);
    }

    @Test
    void warrantRemoveButtonRemovesTheWarrant() {
        ServerPlayer bo = join("bo");
        command(olive, "/warrant request bo");
        assertTrue(ReportLocalData.WARRANTS.containsKey(bo.m_142081_()));
        openRadio();
        press("Warrants");
        press("Remove");
        // On the server the warrant stays, marked REMOVED, while the client's map drops the key
        // altogether.
        assertEquals(WarrantStatus.REMOVED, DBReportData.get(server).getWarrants().get(bo.m_142081_()).getStatus());
        assertFalse(ReportLocalData.WARRANTS.containsKey(bo.m_142081_()));
        // Key code 256 is GLFW's Escape, which closes the screen.
        mc().screen.m_7933_(256, 0, 0);
    }

    @Test
    void pocketAndEvidencePouchOpenByTheirKeys() {
        command(olive, "/give olive minecraft:stone 2");
        assertTrue(mc().key("key.garvorix.pocket"));
        assertInstanceOf(PocketScreen.class, mc().screen);
        // The stone (hotbar slot 1, menu slot 29) goes into the pocket, slot 0.
        assertTrue(mc().clickSlot(29, 0, ClickType.QUICK_MOVE));
        mc().screen.m_7933_(256, 0, 0);
        // The count is read on the server, from slot 0 of olive's pocket capability, once the
        // screen has closed.
        assertEquals(2, olive.getCapability(PoliceModule.POCKET_CAPABILITY).resolve().orElseThrow().getStackInSlot(0).m_41613_());

        // Opened again, the client's menu shows what the server sent.
        assertTrue(mc().key("key.garvorix.pocket"));
        PocketMenu menu = assertInstanceOf(PocketMenu.class, assertInstanceOf(PocketScreen.class, mc().screen).m_6262_());
        assertEquals(2, menu.getPocket().m_8020_(0).m_41613_());
        mc().screen.m_7933_(256, 0, 0);

        assertTrue(mc().key("key.garvorix.evidence_pouch"));
        assertInstanceOf(EvidencePouchScreen.class, mc().screen);
        mc().screen.m_7933_(256, 0, 0);
    }

    @Test
    void anotherOfficersDutyLeavesTheHudAsItIs() {
        ServerPlayer ned = join("ned");
        command(olive, "/lp user ned parent add police");
        command(ned, "/onduty");
        command(ned, "/offduty");
        assertTrue(ReportLocalData.isHudEnabled());
    }

    @Test
    void aDismissedReportIsNotSentAgainAtLogin() {
        int open = call911("una", "/911 robbery he took my wallet");
        // The assertions expect the radio's first Dismiss button to belong to the newer of una's
        // two reports.
        int dismissed = call911("una", "/911 drugs dealing at the corner");
        openRadio();
        press("Dismiss");
        assertFalse(ReportLocalData.REPORTS.containsKey(dismissed));
        mc().screen.m_7933_(256, 0, 0);

        // The server starts again and the officer logs in.
        server.stop();
        server = new MinecraftServer(serverDir, false);
        server.start();
        olive = op("olive");
        assertSame(olive, mc().f_91074_.serverPlayer);
        // After login the open report is sent to the client again while the dismissed one stays
        // out.
        assertTrue(ReportLocalData.REPORTS.containsKey(open));
        assertFalse(ReportLocalData.REPORTS.containsKey(dismissed));
    }
}
