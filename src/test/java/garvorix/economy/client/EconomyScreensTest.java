/*
 * Drives the economy screens from the client's player and checks the results. Blocks are placed
 * and used through ServerPlayerGameMode, and screen widgets are found by their visible label and
 * pressed. Results are read from the screen text, the saved economy data, the register's block
 * entity and the player's inventory. clientPlayer must run first, because every helper reads the
 * shared static alice and needs its city_builder group and the region around the origin. In the
 * ATM test the PIN claim comes before any withdrawal; in the register test the trade is added
 * before the sneaking buyer pays for it.
 */
package garvorix.economy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garvorix.client.ClientGameTestBase;
import garvorix.client.menu.AtmPinScreen;
import garvorix.client.menu.AtmScreen;
import garvorix.client.menu.CashRegisterEditScreen;
import garvorix.client.menu.CashRegisterScreen;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.item.CreditCardItem;
import garvorix.module.economy.saveddata.DBEconomyData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The economy's screens in client dist: the ATM's PIN and withdraw screens, a cash register's edit and buyer screens. */
class EconomyScreensTest extends ClientGameTestBase {
    /**
     * Set once in clientPlayer and shared by every helper; it is asserted to be the serverPlayer
     * behind mc().f_91074_, so server-side actions show on the client screens.
     */
    private static ServerPlayer alice;

    // Alice is the client's player, a city builder in the admin's region.
    @BeforeAll
    static void clientPlayer() {
        alice = op("alice");
        assertSame(alice, mc().f_91074_.serverPlayer);
        ServerPlayer admin = op("admin");
        command(admin, "/lp user admin parent add admin");
        command(admin, "/lp user alice parent add city_builder");
        // The region spans x and z from -30 to 30 and y from 0 to 100, so the ATM at (2, 64, 0)
        // and the register at (-3, 64, 0) both lie inside it.
        command(admin, "/dbr create -30 0 -30 30 100 30");
        command(alice, "/tp alice 0 64 0");
    }

    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("garvorix", name));
    }

    private static int slotOf(String name) {
        // Only indices 0 to 35 are searched and the first match wins; if the item is missing the
        // test fails with an AssertionError instead of getting an index back.
        for (int i = 0; i < 36; i++) if (alice.m_150109_().m_8020_(i).m_41720_() == item(name)) return i;
        throw new AssertionError("no " + name);
    }

    private static int count(String name) {
        return alice.m_150109_().m_18947_(item(name));
    }

    /**
     * Gives one of the block item, selects its slot and uses it against (x, 64, 0); the returned
     * position is what use and the block-entity lookup aim at later.
     */
    private static BlockPos place(String name, int x) {
        command(alice, "/give alice garvorix:" + name);
        ServerPlayerGameMode.hold(alice, slotOf(name));
        BlockPos pos = pos(x, 64, 0);
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, pos));
        return pos;
    }

    private static void use(BlockPos pos) {
        ServerPlayerGameMode.useItemOn(alice, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(alice, pos));
    }

    // Presses the open screen's visible widgets with these labels, in order.
    private static void press(String... labels) {
        for (String label : labels) {
            int n = 0;
            while (!(mc().screen.children().get(n).f_93624_ && mc().screen.children().get(n).m_6035_().getString().equals(label))) n++;
            assertTrue(mc().press(n), label);
        }
    }

    private static String screenText() {
        return String.join("\n", mc().screenText());
    }

    @Test
    void atmScreensClaimTheCardAndPayOut() {
        BlockPos atm = place("atm", 2);
        command(alice, "/dbb add alice 70");
        tick(1);
        command(alice, "/dbb givecard");
        ServerPlayerGameMode.hold(alice, slotOf("credit_card"));
        use(atm);
        assertInstanceOf(AtmPinScreen.class, mc().screen);
        // Entering 2580 and then OK on the PIN screen binds the held card to the player, which is
        // checked through getCardOwner on the main-hand stack; the AtmScreen then replaces it.
        press("2", "5", "8", "0", "OK");
        assertEquals(alice.m_142081_(), CreditCardItem.getCardOwner(alice.m_21205_()).orElseThrow());
        assertInstanceOf(AtmScreen.class, mc().screen);
        assertTrue(screenText().contains("Balance: $70"), screenText());

        // Asks for 90 against a balance of 70; the screen must show Invalid and the balance is
        // untouched.
        press("9", "0", "OK");
        assertTrue(screenText().contains("Invalid"), screenText());
        // Bill counts are taken before the $30 withdrawal, so afterwards exactly one twenty and
        // one ten must be added: 30 = 20 + 10.
        int tens = count("ten_dollar_bill"), twenties = count("twenty_dollar_bill");
        press("3", "0", "OK");
        assertTrue(screenText().contains("Balance: $40") && screenText().contains("Withdrew $30"), screenText());
        // The server-side balance must read 40 = 70 - 30, matching the screen text.
        assertEquals(40, DBEconomyData.get(server).check(alice.m_142081_()));
        // Bills are counted only after closing, so the payout is expected in the inventory once
        // the menu is closed.
        ServerPlayerGameMode.close(alice);
        assertEquals(twenties + 1, count("twenty_dollar_bill"));
        assertEquals(tens + 1, count("ten_dollar_bill"));

        ServerPlayerGameMode.hold(alice, slotOf("credit_card"));
        use(atm);
        // A wrong PIN, 1111 against the claimed 2580, leaves the AtmPinScreen open with a Wrong
        // message.
        press("1", "1", "1", "1", "OK");
        assertInstanceOf(AtmPinScreen.class, mc().screen);
        assertTrue(screenText().contains("Wrong"), screenText());
        ServerPlayerGameMode.close(alice);
    }

    @Test
    void registerScreensSetATradeAndSell() {
        BlockPos register = place("cash_register", -3);
        CashRegisterBlockEntity entity = (CashRegisterBlockEntity) overworld().m_7702_(register);
        command(alice, "/give alice garvorix:chip 10");
        int chips = slotOf("chip");
        ServerPlayerGameMode.hold(alice, 8);
        use(register);
        assertInstanceOf(CashRegisterEditScreen.class, mc().screen);
        // Edit menu slots: 9-33 stock, 34 copy, 35-61 inventory, 62-70 hotbar.
        mc().clickSlot(chips < 9 ? 62 + chips : 26 + chips, 0, ClickType.PICKUP);
        // Button 1 places single items, so two clicks leave 2 chips in copy slot 34 and 8 on the
        // cursor; the click on slot 9 puts those 8 into stock, giving count 2 and 8 stocked chips.
        mc().clickSlot(34, 1, ClickType.PICKUP);
        mc().clickSlot(34, 1, ClickType.PICKUP);
        mc().clickSlot(9, 0, ClickType.PICKUP);
        int box = 0;
        while (!(mc().screen.children().get(box) instanceof net.minecraft.client.gui.components.EditBox)) box++;
        mc().type(box, "5");
        // Add builds one entry from slot 34's stack and the price 5 typed into the first EditBox.
        press("Add");
        assertEquals(1, entity.getShopEntryList().size());
        assertEquals(2, entity.getShopEntryList().get(0).getCount());
        assertEquals(5, entity.getShopEntryList().get(0).getPrice());
        ServerPlayerGameMode.close(alice);
        assertEquals(8, entity.m_18947_(item("chip")));

        // Sneaking, the owner sees the buyer's screen: pays $20, gets 2 chips and $15 back.
        command(alice, "/give alice garvorix:twenty_dollar_bill");
        int bill = slotOf("twenty_dollar_bill");
        int tens = count("ten_dollar_bill"), fives = count("five_dollar_bill");
        ServerPlayerGameMode.sneak(alice, true);
        use(register);
        ServerPlayerGameMode.sneak(alice, false);
        assertInstanceOf(CashRegisterScreen.class, mc().screen);
        // Buyer menu slots: 0-5 output, 6-11 payment, 12-38 inventory, 39-47 hotbar.
        mc().clickSlot(bill < 9 ? 39 + bill : 3 + bill, 0, ClickType.QUICK_MOVE);
        tick(1);
        press("Buy 2 Casino Chip");
        tick(1);
        // Stock falls from 8 to 6 and the register keeps 5, the price; the buyer gets 20 - 5 = 15
        // back as one ten and one five.
        assertEquals(6, entity.m_18947_(item("chip")));
        assertEquals(5, entity.getStoredCash());
        ServerPlayerGameMode.close(alice);
        assertEquals(4, count("chip"));
        assertEquals(tens + 1, count("ten_dollar_bill"));
        assertEquals(fives + 1, count("five_dollar_bill"));
    }
}
