/*
 * Checks the mod's client screens from the client's player. Helpers pick hotbar slots by item,
 * spawn NPCs from eggs, open screens either by interacting or by calling DBRegistry.MenuReg
 * directly, close them with the Esc key code, and read chat from both the client and the server
 * side. clientPlayer must run first: it creates the region and a commercial plot around (45, 64,
 * 45) and teleports the player there, which the shop test relies on through getPlotAt. The test
 * that raises the NPC chances sets them back to 5.0 in a finally block.
 */
package garvorix.npc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.client.ClientGameTestBase;
import garvorix.client.menu.AtmPinScreen;
import garvorix.client.menu.AtmScreen;
import garvorix.client.menu.CashRegisterEditScreen;
import garvorix.client.menu.CashRegisterScreen;
import garvorix.client.menu.CofferScreen;
import garvorix.client.menu.EvidencePouchScreen;
import garvorix.client.menu.NpcScreen;
import garvorix.client.menu.PocketScreen;
import garvorix.client.menu.PoliceSearchScreen;
import garvorix.client.menu.RadioScreen;
import garvorix.client.menu.ShopScreen;
import garvorix.client.menu.WalletScreen;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.entity.NpcEntity;
import garvorix.core.menu.NpcMenu;
import garvorix.core.menu.ShopMenu;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundShopPurchasePacket;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.capability.WalletCapability;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.PocketCapability;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.region.saveddata.DBRegionData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * In client dist from the mod's construction: an NPC's screen (greeting, trade button, farewell),
 * the shop screen's purchase, and every menu type of the mod showing its registered screen. The
 * client's player is a city builder who owns a region with a commercial plot.
 */
class NpcClientTest extends ClientGameTestBase {
    /**
     * The server player behind the client, shared by every helper and test.
     */
    private static ServerPlayer cleo;

    @BeforeAll
    static void clientPlayer() {
        cleo = op("cleo");
        assertSame(cleo, mc().f_91074_.serverPlayer);
        command(cleo, "/lp user cleo parent add city_builder");
        command(cleo, "/dbr create 0 50 0 100 100 100");
        // The region covers x and z 0 to 100 and y 50 to 100. The plot covers x and z 40 to 50 and
        // y 60 to 70, so the NPCs and register at x 10 to 20 lie in the region but outside the
        // plot.
        command(cleo, "/dbp create 40 60 40 50 70 50");
        command(cleo, "/tp cleo 45 64 45");
        command(cleo, "/dbp type commercial");
        // Drains the setup feedback so the later message checks start empty.
        messages(cleo);
    }

    // The client's player holds the hotbar slot with the item (air: an empty slot).
    private static ItemStack hold(String item) {
        Item wanted = ForgeRegistries.ITEMS.getValue(new ResourceLocation(item));
        // Only hotbar slots 0 to 8 are searched and the first match is selected, so the returned
        // stack is the one now held; if nothing matches, the test fails.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = cleo.m_150109_().m_8020_(slot);
            if (item.equals("minecraft:air") ? stack.m_41619_() : stack.m_150930_(wanted)) {
                ServerPlayerGameMode.hold(cleo, slot);
                return stack;
            }
        }
        throw new AssertionError("no " + item + " in the hotbar");
    }

    // The client's player spawns an NPC from an egg at pos.
    private static NpcEntity spawn(BlockPos pos) {
        command(cleo, "/give cleo garvorix:npc_spawn_egg");
        hold("garvorix:npc_spawn_egg");
        ServerPlayerGameMode.use(cleo, pos);
        // The NPC is picked by m_21534_ equal to the clicked block, so each test spawns at its own
        // position.
        for (var entity : overworld().getAllEntities())
            if (entity instanceof NpcEntity npc && npc.m_21534_().equals(pos)) return npc;
        throw new AssertionError("no NPC at " + pos);
    }

    // The client's player right-clicks the NPC with an empty hand.
    private static NpcScreen talk(NpcEntity npc) {
        hold("minecraft:air");
        ServerPlayerGameMode.interact(cleo, npc, InteractionHand.MAIN_HAND);
        return assertInstanceOf(NpcScreen.class, mc().screen);
    }

    // The player presses Esc on the open screen.
    private static void escape() {
        // 256 is GLFW's Escape key code; afterwards the screen must be null.
        mc().screen.m_7933_(256, 0, 0);
        assertNull(mc().screen);
    }

    private static List<String> clientMessages() {
        // The texts are copied before the client's message list is cleared, so each call returns
        // only what arrived since the previous call.
        List<String> texts = mc().f_91074_.getMessages().stream().map(m -> m.getString()).toList();
        mc().f_91074_.getMessages().clear();
        return texts;
    }

    private static int count(ServerPlayer player, String item) {
        Item wanted = ForgeRegistries.ITEMS.getValue(new ResourceLocation(item));
        int n = 0;
        // Sums the stack counts over indices 0 to 35 wherever the stack is the named item.
        for (int i = 0; i < 36; i++) if (player.m_150109_().m_8020_(i).m_150930_(wanted)) n += player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void npcGreetsWithItsConfigLinesAndSaysFarewellOnClose() {
        // A chance of 0 leaves the trade out, so the screen shows only a greeting.
        GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.set(0.0);
        NpcEntity npc = spawn(new BlockPos(10, 64, 10));
        talk(npc);
        List<String> text = mc().screenText();
        // The greeting is one of the config's two lines, with <p> replaced by the player's name
        // and two leading spaces from the screen's line layout.
        assertTrue(text.contains("  Hello, cleo!") || text.contains("  Nice day, isn't it?"), text.toString());
        // Clears client chat first, so only the farewell sent on close is compared.
        clientMessages();
        escape();
        assertEquals(List.of("[NPC] See you around, cleo."), clientMessages());
        // Closing clears both the NPC's interacting player and the server-side menu.
        assertNull(npc.getInteractingPlayer());
        assertFalse(cleo.f_36096_ instanceof NpcMenu);
    }

    @Test
    void tradeButtonSellsTheAskedItemForCashUpToItsLimitAndTheStingIsReportedByItsChance() {
        GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.set(100.0);
        // Both chances at 100 make every talk offer a trade and make the sting certain.
        GarvoRix.CONFIG.NPC_DRUG_STING_CHANCE.set(100.0);
        try {
            NpcEntity npc = spawn(new BlockPos(14, 64, 10));
            // Without the asked item the button sells nothing.
            talk(npc);
            // Without the asked item the screen reads Sold 0/ followed by getTradeMax, and
            // press(0) returns false.
            assertTrue(mc().screenText().contains("  Sold 0/" + npc.getTradeMax()), mc().screenText().toString());
            assertFalse(mc().press(0));
            escape();
            assertEquals(0, count(cleo, "garvorix:fifty_dollar_bill"));

            command(cleo, "/give cleo garvorix:chip 64");
            messages(cleo);
            talk(npc);
            int max = npc.getTradeMax();
            int sold = 0;
            while (mc().press(0)) sold++;
            assertEquals(max, sold);
            assertTrue(mc().screenText().contains("  Thanks for the Casino"), mc().screenText().toString());
            assertEquals(max, count(cleo, "garvorix:fifty_dollar_bill"));
            assertEquals(64 - max, count(cleo, "garvorix:chip"));

            DBReportData reports = DBReportData.get(server);
            int before = reports.getReports().size();
            escape();
            // The report count is taken before the escape, so its rise by one ties the report to
            // closing. Chat holds the total at 50 per sale, for example $150 for a limit of 3,
            // followed by the threat.
            assertEquals(List.of("You received $" + 50 * max + ".", "I'm calling the police on you, cleo!"), messages(cleo));
            assertEquals(before + 1, reports.getReports().size());
            Report report = reports.getReports().get(reports.getReports().keySet().stream().max(Integer::compare).orElseThrow());
            assertEquals("drugs", report.getType());
            assertEquals(cleo.m_142081_(), report.getTarget());

            // With the sting chance at 0, a single sale pays $50 and files no new report.
            GarvoRix.CONFIG.NPC_DRUG_STING_CHANCE.set(0.0);
            talk(npc);
            assertTrue(mc().press(0));
            escape();
            assertEquals(List.of("You received $50."), messages(cleo));
            assertEquals(before + 1, reports.getReports().size());
        } finally {
            GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.set(5.0);
            GarvoRix.CONFIG.NPC_DRUG_STING_CHANCE.set(5.0);
        }
    }

    @Test
    void shopPurchaseTakesThePriceFromTheBalanceDeliversAndRefusesWhatIsTooDear() {
        command(cleo, "/dbs profession set garvorix:police_supplier");
        command(cleo, "/dbb add cleo 400");
        messages(cleo);
        // The command returns 1 and opens a ShopScreen on the client and a ShopMenu on the server.
        assertEquals(1, command(cleo, "/dbs menu"));
        ShopScreen screen = assertInstanceOf(ShopScreen.class, mc().screen);
        ShopMenu menu = (ShopMenu) cleo.f_36096_;
        // Widget 0 is the scroll bar; each row's buy button comes before its entry (radio $100,
        // handcuffs $250, taser $1500).
        mc().press(1);
        // Widget 3 is the second row's buy button. Radio and handcuffs land in delivery slots 0
        // and 1, and the balance becomes 400 - 100 - 250 = 50.
        mc().press(3);
        assertEquals("garvorix:radio", ForgeRegistries.ITEMS.getKey(menu.getDeliveryContainer().m_8020_(0).m_41720_()).toString());
        assertEquals("garvorix:handcuff", ForgeRegistries.ITEMS.getKey(menu.getDeliveryContainer().m_8020_(1).m_41720_()).toString());
        assertEquals(50.0, screen.m_6262_().getBalance());

        // The taser is too dear: the client sends nothing, and the server refuses it when sent.
        assertFalse(screen.m_6262_().sendShopEntryPurchasePacket(2));
        DBNetwork.CHANNEL.sendToServer(new ServerBoundShopPurchasePacket(2));
        // Delivery slot 2 stays empty and the server balance still reads $50.
        assertTrue(menu.getDeliveryContainer().m_8020_(2).m_41619_());
        command(cleo, "/dbb check");
        assertEquals(List.of("cleo's balance: $50"), messages(cleo));

        // What is left in delivery comes to the inventory on close.
        escape();
        // One radio and one handcuff reach the inventory once the menu is closed.
        assertEquals(1, count(cleo, "garvorix:radio"));
        assertEquals(1, count(cleo, "garvorix:handcuff"));

        // A plot whose profession is no longer loaded opens an empty shop.
        DBRegionData.get(overworld()).getPlotAt(cleo.m_142538_()).orElseThrow().setProfession(new ResourceLocation("garvorix", "baker"));
        assertEquals(1, command(cleo, "/dbs menu"));
        assertEquals("Empty - null", assertInstanceOf(ShopScreen.class, mc().screen).getTitle().getString());
        assertTrue(((ShopMenu) cleo.f_36096_).getShop().isEmpty());
        escape();
        // Removes the profession again, so the plot has none afterwards.
        command(cleo, "/dbs profession remove");
    }

    @Test
    void everyMenuTypeOfTheModShowsItsRegisteredScreen() {
        // The second player is the target of the police search menu.
        ServerPlayer bob = join("bob");
        command(cleo, "/give cleo garvorix:wallet");
        command(cleo, "/give cleo garvorix:cash_register");
        hold("garvorix:cash_register");
        BlockPos register = new BlockPos(20, 64, 10);
        ServerPlayerGameMode.useItemOn(cleo, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(cleo, register));
        CashRegisterBlockEntity cashRegister = (CashRegisterBlockEntity) overworld().m_7702_(register);
        NpcEntity npc = spawn(new BlockPos(18, 64, 10));
        // The wallet is selected last, and its returned stack and capability feed the wallet
        // opener.
        ItemStack wallet = hold("garvorix:wallet");

        Map<MenuType<?>, Class<? extends Screen>> shown = new HashMap<>();
        // Twelve openers must fill twelve map keys, so the two cash register calls, which differ
        // only in the last flag, must yield the two register menu types.
        Runnable[] opens = {
            () -> DBRegistry.MenuReg.openShopMenu(cleo, "Plot", 10, null),
            () -> DBRegistry.MenuReg.openWalletMenu(cleo, wallet, (WalletCapability) wallet.getCapability(CivilianModule.WALLET_CAPABILITY).resolve().orElseThrow()),
            () -> DBRegistry.MenuReg.openPocketMenu(cleo, (PocketCapability) cleo.getCapability(PoliceModule.POCKET_CAPABILITY).resolve().orElseThrow()),
            () -> DBRegistry.MenuReg.openEvidencePouchMenu(cleo, (EvidencePouchCapability) cleo.getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).resolve().orElseThrow()),
            () -> DBRegistry.MenuReg.openPoliceSearchMenu(cleo, bob),
            () -> DBRegistry.MenuReg.openNpcMenu(cleo, npc, -1, 0),
            () -> DBRegistry.MenuReg.openCashRegisterMenu(cleo, cashRegister, false, true),
            () -> DBRegistry.MenuReg.openCashRegisterMenu(cleo, cashRegister, false, false),
            () -> DBRegistry.MenuReg.openAtmMenu(cleo, register, 10),
            () -> DBRegistry.MenuReg.openAtmPinMenu(cleo, register),
            () -> DBRegistry.MenuReg.openRadioMenu(cleo),
            () -> DBRegistry.MenuReg.openCofferMenu(cleo),
        };
        for (Runnable open : opens) {
            open.run();
            AbstractContainerScreen<?> screen = assertInstanceOf(AbstractContainerScreen.class, mc().screen);
            // The screen's menu must be the same object as the client player's f_36096_; its type
            // is then mapped to the screen's class.
            assertSame(mc().f_91074_.f_36096_, screen.m_6262_());
            shown.put(screen.m_6262_().getType(), screen.getClass());
            // Each screen is closed before the next opener runs, so mc().screen always belongs to
            // the latest opener.
            escape();
        }
        // Map.of accepts at most ten pairs, so the last two are put separately.
        Map<MenuType<?>, Class<? extends Screen>> expected = new HashMap<>(Map.of(
                DBRegistry.MenuReg.SHOP_MENU.get(), ShopScreen.class, DBRegistry.MenuReg.WALLET.get(), WalletScreen.class,
                DBRegistry.MenuReg.POCKET.get(), PocketScreen.class, DBRegistry.MenuReg.EVIDENCE_POUCH.get(), EvidencePouchScreen.class,
                DBRegistry.MenuReg.POLICE_SEARCH.get(), PoliceSearchScreen.class, DBRegistry.MenuReg.NPC.get(), NpcScreen.class,
                DBRegistry.MenuReg.CASH_REGISTER_EDIT.get(), CashRegisterEditScreen.class, DBRegistry.MenuReg.CASH_REGISTER.get(), CashRegisterScreen.class,
                DBRegistry.MenuReg.ATM.get(), AtmScreen.class, DBRegistry.MenuReg.ATM_PIN.get(), AtmPinScreen.class));
        expected.put(DBRegistry.MenuReg.RADIO.get(), RadioScreen.class);
        expected.put(DBRegistry.MenuReg.COFFER.get(), CofferScreen.class);
        assertEquals(expected, shown);
        // The map size must equal the number of entries in MENU_TYPES, so a registered menu type
        // missing from opens fails the test; here that number is twelve.
        assertEquals(DBRegistry.MENU_TYPES.getEntries().stream().map(RegistryObject::get).toList().size(), shown.size());
    }
}
