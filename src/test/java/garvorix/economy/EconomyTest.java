/*
 * Exercises the mod's economy on a running server through commands, block and item use, menu
 * clicks, and server-bound packets handed straight to their handlers. Helpers at the top move
 * players and items by coordinate and inventory slot, read balances from DBEconomyData, and
 * collect dropped items. Every test relies on the admin and region set up in @BeforeAll. The
 * cash-register tests share the static owner and register fields, which buy reads, so a register
 * must be placed earlier in the same test. Menu clicks use the menu's own slot numbers, converted
 * from inventory indexes as each test's slot comments lay out.
 */
package garvorix.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import garvorix.DBRegistry;
import garvorix.GameTestBase;
import garvorix.GarvoRix;
import garvorix.core.block.CashRegisterBlock;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.item.CreditCardItem;
import garvorix.core.menu.AtmMenu;
import garvorix.core.menu.AtmPinMenu;
import garvorix.core.menu.CashRegisterEditMenu;
import garvorix.core.menu.CashRegisterMenu;
import garvorix.core.menu.WalletMenu;
import garvorix.core.network.ServerBoundAtmPinPacket;
import garvorix.core.network.ServerBoundAtmWithdrawPacket;
import garvorix.core.network.ServerBoundCashRegisterAddTradePacket;
import garvorix.core.network.ServerBoundCashRegisterRemoveTradePacket;
import garvorix.core.network.ServerBoundCashRegisterRobberyPacket;
import garvorix.core.network.ServerBoundShopPurchasePacket;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The economy's jobs from the mod's construction: balances and PINs (/dbb and its /dirtbag balance
 * and /db balance forms), credit cards, the ATM, cash registers and the wallet. A server-bound
 * message a screen would send is handed to its handler as the network does, with its sender.
 */
class EconomyTest extends GameTestBase {

    /**
     * Shared by every test; the PIN test reassigns it, because after restart() the admin is a new
     * player object.
     */
    private static ServerPlayer admin;

    // An admin owning a region around the origin, in which a city builder may place blocks.
    @BeforeAll
    static void region() {
        // op grants command rights, then the admin group is added; the region command runs only
        // after both.
        admin = op("admin");
        command(admin, "/lp user admin parent add admin");
        command(admin, "/dbr create -60 0 -60 60 100 60");
        // Drains the setup output, so each test's messages(admin) starts with its own commands.
        messages(admin);
    }

    private static ServerPlayer player(String name, int x, int z) {
        ServerPlayer player = op(name);
        // Each test player stands at y 64 next to the block it will use; its messages are drained,
        // so tests compare only their own output.
        command(player, "/tp " + name + " " + x + " 64 " + z);
        messages(player);
        return player;
    }

    private static ItemStack give(ServerPlayer player, String item, int count) {
        command(player, "/give " + player.getGameProfile().getName() + " garvorix:" + item + " " + count);
        messages(player);
        // Returns the live stack from the inventory, not a copy, so later identity checks in
        // slotOf match it.
        return find(player, item);
    }

    private static ItemStack find(ServerPlayer player, String item) {
        // Scans slots 0 to 35 and returns the first stack of the item; if there is none, the test
        // fails with "no <item>".
        for (int i = 0; i < 36; i++) if (player.m_150109_().m_8020_(i).m_41720_() == item(item)) return player.m_150109_().m_8020_(i);
        throw new AssertionError("no " + item);
    }

    private static Item item(String name) {
        // Looks the item up by id in the garvorix namespace; for example, "chip" becomes
        // garvorix:chip.
        return net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("garvorix", name));
    }

    private static int slotOf(ServerPlayer player, ItemStack stack) {
        // Matches by identity, so an equal but separate stack does not count; callers pass stacks
        // taken from the inventory itself.
        for (int i = 0; i < 36; i++) if (player.m_150109_().m_8020_(i) == stack) return i;
        throw new AssertionError("not held: " + stack);
    }

    private static void holdStack(ServerPlayer player, ItemStack stack) {
        ServerPlayerGameMode.hold(player, slotOf(player, stack));
    }

    private static BlockPos place(ServerPlayer player, String item, int x, int z) {
        // Gives one item, holds it, and uses it on (x, 64, z) as aimed by lookAt; if the state
        // check there fails, the message names the item.
        ItemStack stack = give(player, item, 1);
        holdStack(player, stack);
        BlockPos pos = pos(x, 64, z);
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(player, pos));
        assertFalse(overworld().m_8055_(pos).m_60795_(), item + " placed");
        return pos;
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        // Uses whatever is in the main hand on pos, aimed at it by lookAt.
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(player, pos));
    }

    // The message as the channel hands it to the server: its handler runs with the sending player.
    private static <M> void send(ServerPlayer sender, M message, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // Each call of the supplier builds a fresh Context with direction PLAY_TO_SERVER and the
        // sender, so the handler sees the same sender a network packet would carry.
        handler.accept(message, () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    private static double balance(ServerPlayer player) {
        // Reads the balance that the server's DBEconomyData keeps under the player's m_142081_()
        // id.
        return DBEconomyData.get(server).check(player.m_142081_());
    }

    private static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        // Builds the tooltip with no player and the NORMAL flag, and keeps each line's plain
        // string.
        for (Component line : stack.m_41651_(null, TooltipFlag.Default.NORMAL)) lines.add(line.getString());
        return lines;
    }

    private static List<ItemStack> dropsNear(BlockPos pos) {
        List<ItemStack> drops = new ArrayList<>();
        // Keeps item entities whose m_20275_ to the block's centre (each coordinate plus 0.5) is
        // under 4; items further away are ignored.
        for (Entity entity : overworld().getAllEntities())
            if (entity instanceof ItemEntity item && entity.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 4) drops.add(item.m_32055_());
        return drops;
    }

    private static int count(List<ItemStack> stacks, String item) {
        // Sums counts over every stack of the item, so stacks of 2 and 1 give 3.
        return stacks.stream().filter(s -> s.m_41720_() == item(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    ///////////////////////////////////////////////////////////////
    // Balances and PINs

    @Test
    void balancesThroughTheThreeForms() {
        // Drains messages, so the list comparisons below start empty.
        messages(admin);
        ServerPlayer carl = join("carl");
        // Each command returns 1 on success and 0 when refused. Traced: 100 − 30.5 = 69.5, shown
        // as "$69.50", then 69.50 + 5 = 74.50. Amounts print as a double (100.0, 30.5); balances
        // print with two decimals unless whole ($100).
        assertEquals(1, command(admin, "/dbb add carl 100"));
        assertEquals(1, command(admin, "/dirtbag balance remove carl 30.5"));
        // This form takes the player's m_142081_() id where the others take a name.
        assertEquals(1, command(admin, "/db balance add " + carl.m_142081_() + " 5"));
        assertEquals(List.of("Added $100.0 to carl's balance (balance: $100).", "Removed $30.5 from carl's balance (balance: $69.50).",
                "Added $5.0 to carl's balance (balance: $74.50)."), messages(admin));
        assertEquals(1, command(carl, "/dbb check"));
        assertEquals(List.of("carl's balance: $74.50"), messages(carl));
        assertEquals(1, command(carl, "/db balance check admin"));
        // A player who never received money shows $0.
        assertEquals(List.of("admin's balance: $0"), messages(carl));

        // A missing amount and a name nobody has are refused.
        assertEquals(0, command(admin, "/dbb add carl"));
        assertEquals(0, command(admin, "/dbb add nobody 5"));
        // "No player was found" is expected at index 2 of the output from the two refused
        // commands.
        assertEquals("No player was found", messages(admin).get(2));
        // A player who is no operator adds no money.
        assertEquals(0, command(carl, "/dbb add carl 1000"));
        // The refused add leaves the balance at 74.5.
        assertEquals(74.5, balance(carl));
        // A player who is not online is reached by UUID.
        String away = "00000000-0000-0000-0000-00000000002a";
        // The id is used as typed for a player who is not online; from a balance of 0, adding 42
        // and removing 2 gives $42, then $40.
        assertEquals(1, command(admin, "/dbb add " + away + " 42"));
        assertEquals(1, command(admin, "/dbb remove " + away + " 2"));
        assertEquals(List.of("Added $42.0 to " + away + "'s balance (balance: $42).",
                "Removed $2.0 from " + away + "'s balance (balance: $40)."), messages(admin));
        // More than the balance is refused and leaves it as it was.
        command(admin, "/dbb remove carl 100");
        // 100 is more than 74.50, so the remove is refused and the message shows the unchanged
        // balance.
        assertEquals(List.of("Could not remove $100.0 from carl's balance (balance: $74.50)."), messages(admin));

        command(admin, "/dbb add admin 1000");
        messages(admin);
        command(admin, "/dbb list");
        String list = messages(admin).get(0);
        // admin, with $1000, must appear in the list before carl, with $74.50.
        assertTrue(list.indexOf("\u2022 admin $1000") < list.indexOf("\u2022 carl $74.50"), list);
    }

    @Test
    void pinsSetResetAndQueriedKeptAcrossRestart() {
        ServerPlayer dora = join("dora");
        ServerPlayer ed = join("ed");
        messages(admin);
        command(admin, "/dbb add dora 12");
        // A PIN must be four digits; "12a4" is refused with 0 and an "Invalid PIN" message.
        assertEquals(0, command(admin, "/dbb pin set dora 12a4"));
        assertEquals(1, command(admin, "/dbb pin set dora 4321"));
        assertEquals(1, command(admin, "/dbb pin set ed 4321"));
        assertEquals(List.of("Added $12.0 to dora's balance (balance: $12).", "Invalid PIN 12a4: use 4 digits.",
                "Set the PIN of dora to 4321.", "Set the PIN of ed to 4321."), messages(admin));
        // Player objects from before restart() are not reused; every player is joined again after
        // it.
        restart();

        // Changed after a save, the PINs must still be kept by the next save.
        admin = op("admin");
        dora = join("dora");
        ed = join("ed");
        // A set and a reset made after the first restart must both survive the second one.
        assertEquals(1, command(admin, "/dbb pin set dora 9876"));
        assertEquals(1, command(admin, "/dbb pin reset ed"));
        messages(admin);
        restart();

        admin = op("admin");
        command(admin, "/lp user admin parent add admin");
        messages(admin);
        dora = join("dora");
        ed = join("ed");
        command(admin, "/dbb pin query dora");
        command(admin, "/dbb pin query ed");
        command(dora, "/dbb check");
        // dora has the PIN set after the first restart, ed's reset holds, and the $12 added before
        // both restarts is still there.
        assertEquals(List.of("dora's PIN is 9876.", "ed has no PIN."), messages(admin));
        assertEquals(List.of("dora's balance: $12"), messages(dora));
        // A player who is no operator reads no other player's PIN.
        assertEquals(0, command(dora, "/dbb pin query ed"));
    }

    ///////////////////////////////////////////////////////////////
    // Credit cards

    @Test
    void giveCardOnceWithinTheCooldown() {
        ServerPlayer fay = join("fay");
        tick(5);
        // The first request gives a card; a second within the cooldown returns 0 and the wait
        // message.
        assertEquals(1, command(fay, "/dbb givecard"));
        assertEquals(0, command(fay, "/dbb givecard"));
        assertEquals(List.of("Gave fay a [Credit Card].", "You must wait before getting another credit card."), messages(fay));
        assertEquals(1, fay.m_150109_().m_18947_(item("credit_card")));

        // The setting drops to 1 only for this check; finally sets it back to 60, so later tests
        // see 60 even if an assertion fails.
        GarvoRix.CONFIG.GIVE_CARD_COOLDOWN.set(1);
        try {
            // After 1200 more ticks the request is still refused, and one tick later it is
            // granted, which pins where the lowered cooldown ends.
            tick(1200);
            assertEquals(0, command(fay, "/dbb givecard"));
            tick(1);
            assertEquals(1, command(fay, "/dbb givecard"));
        } finally {
            GarvoRix.CONFIG.GIVE_CARD_COOLDOWN.set(60);
        }
        // Two cards in all, one from each granted request.
        assertEquals(2, fay.m_150109_().m_18947_(item("credit_card")));
    }

    @Test
    void ownCardsComeBackAfterDeath() {
        // The two players stand one block apart, so hal can hit gus.
        ServerPlayer gus = player("gus", 40, 40);
        ServerPlayer hal = player("hal", 40, 41);
        ItemStack own = give(gus, "credit_card", 1);
        // gus carries his own claimed card, a card claimed by hal, an unclaimed card and a chip;
        // then /dbb givecard is asked for one more.
        CreditCardItem.claimCard(gus, own);
        ItemStack hals = new ItemStack(item("credit_card"));
        CreditCardItem.claimCard(hal, hals);
        gus.m_150109_().m_36054_(hals);
        give(gus, "chip", 1);
        ItemStack unclaimed = new ItemStack(item("credit_card"));
        gus.m_150109_().m_36054_(unclaimed);
        tick(1);
        command(gus, "/dbb givecard");

        while (!gus.m_21224_()) ServerPlayerGameMode.attack(hal, gus);
        // The loop above attacks until m_21224_ is true. Drops are then gathered where gus died:
        // three cards and the chip are expected on the ground.
        List<ItemStack> drops = dropsNear(gus.m_142538_());
        assertEquals(3, count(drops, "credit_card"), drops.toString());
        assertEquals(1, count(drops, "chip"));

        // respawn returns the new player object, and the checks after this use it, not gus.
        ServerPlayer respawned = ServerPlayerGameMode.respawn(gus);
        assertNotNull(respawned);
        // Only one card comes back, in slot 0, owned by gus.
        assertEquals(1, respawned.m_150109_().m_18947_(item("credit_card")));
        assertEquals(gus.m_142081_(), CreditCardItem.getCardOwner(respawned.m_150109_().m_8020_(0)).orElseThrow());
        // The card order's cooldown came along too.
        messages(respawned);
        // The card request made before death is still on cooldown for the respawned player.
        assertEquals(0, command(respawned, "/dbb givecard"));
    }

    @Test
    void cardTooltipNamesItsOwner() {
        ServerPlayer ivy = join("ivy");
        ItemStack card = new ItemStack(item("credit_card"));
        // m_5812_ is false for an unclaimed card and true once the card is claimed.
        assertFalse(card.m_41720_().m_5812_(card));
        assertTrue(CreditCardItem.claimCard(ivy, card));
        // A card that is already claimed cannot be claimed by another player.
        assertFalse(CreditCardItem.claimCard(admin, card));
        // The tooltip's second line is the owner's name.
        assertEquals(List.of("Credit Card", "ivy"), tooltip(card));
        assertTrue(card.m_41720_().m_5812_(card));
    }

    ///////////////////////////////////////////////////////////////
    // ATM

    @Test
    void atmTakesBillsAsDeposit() throws Exception {
        // The city_builder group lets this player place blocks in the admin's region; the ATM goes
        // two blocks from where it stands.
        ServerPlayer builder = player("jo", 10, 0);
        command(admin, "/lp user jo parent add city_builder");
        BlockPos atm = place(builder, "atm", 12, 0);
        // The ATM takes two blocks: the one at m_7494_() of the placed position is the same block
        // type.
        assertSame(DBRegistry.BlockReg.ATM.get(), overworld().m_8055_(atm.m_7494_()).m_60734_());

        ServerPlayer kim = player("kim", 11, 1);
        ItemStack twenties = give(kim, "twenty_dollar_bill", 3);
        ItemStack fives = give(kim, "five_dollar_bill", 2);
        holdStack(kim, twenties);
        // Both halves take deposits. Three twenties ($60) go in at the placed block and two fives
        // ($10) at the other, for $70 in all.
        use(kim, atm);
        holdStack(kim, fives);
        use(kim, atm.m_7494_());
        assertEquals(List.of("Added $60.0 to kim's balance (balance: $60).", "Added $10.0 to kim's balance (balance: $70)."), messages(kim));
        assertEquals(70, balance(kim));
        // The whole held stack of bills is taken.
        assertTrue(kim.m_21205_().m_41619_());
        List<String> log = Files.readAllLines(serverDir.toPath().resolve("logs/atm.log"));
        // Deposits are also written to logs/atm.log in the server directory; only the last line is
        // checked.
        assertTrue(log.get(log.size() - 1).endsWith("[Deposit] kim added 10.0 (balance: 70.0)"), log.toString());

        // Nothing that is not money is taken.
        holdStack(kim, give(kim, "chip", 2));
        use(kim, atm);
        // Chips are not money, so both stay in hand and the balance stays at 70.
        assertEquals(2, kim.m_21205_().m_41613_());
        assertEquals(70, balance(kim));

        // Broken in survival, the two halves drop one ATM.
        assertTrue(ServerPlayerGameMode.destroyBlock(builder, atm.m_7494_()));
        // Breaking the other half also clears the placed position.
        assertTrue(overworld().m_8055_(atm).m_60795_());
        assertEquals(1, count(dropsNear(atm), "atm"));
    }

    @Test
    void atmPinClaimsCardAndWithdrawsBills() throws Exception {
        ServerPlayer builder = player("lou", 20, 0);
        command(admin, "/lp user lou parent add city_builder");
        BlockPos atm = place(builder, "atm", 22, 0);
        ServerPlayer max = player("max", 21, 1);
        command(admin, "/dbb add max 70");

        // A card opens the PIN menu; the first PIN becomes the player's PIN and claims the card.
        ItemStack card = give(max, "credit_card", 1);
        holdStack(max, card);
        use(max, atm);
        // Used with an unclaimed card, the ATM opens AtmPinMenu rather than AtmMenu.
        assertInstanceOf(AtmPinMenu.class, max.f_36096_);
        send(max, new ServerBoundAtmPinPacket(atm, "2580"), ServerBoundAtmPinPacket::handlePacket);
        assertEquals(max.m_142081_(), CreditCardItem.getCardOwner(max.m_21205_()).orElseThrow());
        AtmMenu menu = assertInstanceOf(AtmMenu.class, max.f_36096_);
        // Once the PIN is taken, the open menu becomes an AtmMenu that shows the $70 balance.
        assertEquals(70, menu.getBalance());

        // More than the balance is refused; 45 comes out as bills.
        send(max, new ServerBoundAtmWithdrawPacket(atm, 80), ServerBoundAtmWithdrawPacket::handlePacket);
        // 80 is more than 70, so the balance is unchanged.
        assertEquals(70, balance(max));
        send(max, new ServerBoundAtmWithdrawPacket(atm, 45), ServerBoundAtmWithdrawPacket::handlePacket);
        // 70 − 45 = 25. The $45 comes out as 2 twenties and 1 five, found in the menu's first six
        // output slots.
        assertEquals(25, balance(max));
        assertEquals(25, menu.getBalance());
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < 6; i++) out.add(menu.output.m_8020_(i));
        assertEquals(2, count(out, "twenty_dollar_bill"));
        assertEquals(1, count(out, "five_dollar_bill"));
        ServerPlayerGameMode.close(max);
        // Closing the menu moves the bills into the inventory.
        assertEquals(2, max.m_150109_().m_18947_(item("twenty_dollar_bill")));
        List<String> log = Files.readAllLines(serverDir.toPath().resolve("logs/atm.log"));
        assertTrue(log.get(log.size() - 1).endsWith("[Withdraw] max removed 45.0 (balance: 25.0)"), log.toString());

        // A wrong PIN leaves the PIN menu open.
        use(max, atm);
        // "1111" is not the "2580" set when the card was claimed, so no AtmMenu opens.
        send(max, new ServerBoundAtmPinPacket(atm, "1111"), ServerBoundAtmPinPacket::handlePacket);
        assertFalse(max.f_36096_ instanceof AtmMenu);
        assertInstanceOf(AtmPinMenu.class, max.f_36096_);
        ServerPlayerGameMode.close(max);

        // Another player's card opens nothing, and its PIN is not taken.
        ServerPlayer ned = player("ned", 21, -1);
        // ned receives card.m_41777_(), still claimed by max; using it opens no menu, so f_36096_
        // stays f_36095_.
        ned.m_150109_().m_36054_(card.m_41777_());
        holdStack(ned, find(ned, "credit_card"));
        use(ned, atm);
        assertSame(ned.f_36095_, ned.f_36096_);
    }

    ///////////////////////////////////////////////////////////////
    // Cash registers

    private static ServerPlayer owner;
    /**
     * Set by stockedRegister, or directly in the creative test, and read by buy.
     */
    private static BlockPos register;

    // Owner "olga" places a cash register at (x, 64, 0), stocks 40 chips and sells 3 of them for $45.
    private static CashRegisterBlockEntity stockedRegister(String name, int x) {
        // The owner stands two blocks before the register's x, so use and place can reach it.
        owner = player(name, x - 2, 0);
        command(admin, "/lp user " + name + " parent add city_builder");
        register = place(owner, "cash_register", x, 0);
        CashRegisterBlockEntity entity = assertInstanceOf(CashRegisterBlockEntity.class, overworld().m_7702_(register));
        assertEquals(owner.m_142081_(), entity.getOwner());

        ItemStack chips = give(owner, "chip", 40);
        int chipSlot = slotOf(owner, chips);
        ServerPlayerGameMode.hold(owner, 8);
        use(owner, register);
        CashRegisterEditMenu edit = assertInstanceOf(CashRegisterEditMenu.class, owner.f_36096_);
        // Menu slots: 0-8 cash, 9-33 stock, 34 copy, 35-61 inventory, 62-70 hotbar.
        int menuSlot = chipSlot < 9 ? 62 + chipSlot : 26 + chipSlot;
        // The line above maps an inventory index to the edit menu: hotbar 0–8 becomes 62–70 and
        // main 9–35 becomes 35–61, so index 3 becomes 65 and index 12 becomes 38. The clicks then
        // shift the 40 chips into stock, pick them up from slot 9, drop one into copy slot 34 with
        // each of three right clicks, and put the other 37 back in slot 9.
        ServerPlayerGameMode.click(owner, menuSlot, 0, ClickType.QUICK_MOVE);
        ServerPlayerGameMode.click(owner, 9, 0, ClickType.PICKUP);
        for (int i = 0; i < 3; i++) ServerPlayerGameMode.click(owner, 34, 1, ClickType.PICKUP);
        ServerPlayerGameMode.click(owner, 9, 0, ClickType.PICKUP);
        // The trade is built from the 3 chips in the copy slot, priced at $45. The copy chips are
        // then shift-moved out, and the checks expect one trade of 3 with 40 chips in the
        // register.
        send(owner, new ServerBoundCashRegisterAddTradePacket(register, 45), ServerBoundCashRegisterAddTradePacket::handlePacket);
        ServerPlayerGameMode.click(owner, 34, 0, ClickType.QUICK_MOVE);
        ServerPlayerGameMode.close(owner);
        assertEquals(1, entity.getShopEntryList().size());
        assertEquals(3, entity.getShopEntryList().get(0).getCount());
        assertEquals(40, entity.m_18947_(item("chip")));
        return entity;
    }

    // The buyer pays with the bills and buys the first trade; the menu stays open.
    private static CashRegisterMenu buy(ServerPlayer buyer, String bill, int count) {
        ItemStack bills = give(buyer, bill, count);
        int slot = slotOf(buyer, bills);
        use(buyer, register);
        CashRegisterMenu menu = assertInstanceOf(CashRegisterMenu.class, buyer.f_36096_);
        // Menu slots: 0-5 output, 6-11 payment, 12-38 inventory, 39-47 hotbar.
        ServerPlayerGameMode.click(buyer, slot < 9 ? 39 + slot : 3 + slot, 0, ClickType.QUICK_MOVE);
        // The click above maps the bills' index into this menu, hotbar 0–8 to 39–47 and main 9–35
        // to 12–38, and shift-moves them into payment; trade 0 is then bought.
        send(buyer, new ServerBoundShopPurchasePacket(0), ServerBoundShopPurchasePacket::handlePacket);
        return menu;
    }

    @Test
    void registerSellsStockAndGivesChange() {
        CashRegisterBlockEntity entity = stockedRegister("olga", 30);
        ServerPlayer pat = player("pat", 29, 1);
        // Three twenties pay $60 for the $45 trade, leaving $15 in the menu; the register stores
        // $45, and its chips drop from 40 to 37.
        CashRegisterMenu menu = buy(pat, "twenty_dollar_bill", 3);
        assertEquals(3, count(List.of(menu.output.m_8020_(0)), "chip"));
        assertEquals(15, menu.getBalance());
        assertEquals(45, entity.getStoredCash());
        assertEquals(37, entity.m_18947_(item("chip")));

        // $15 left is not enough for a second one.
        send(pat, new ServerBoundShopPurchasePacket(0), ServerBoundShopPurchasePacket::handlePacket);
        // A second purchase needs $45 but only $15 is left, so the stock stays at 37.
        assertEquals(37, entity.m_18947_(item("chip")));
        ServerPlayerGameMode.close(pat);
        // On close, the buyer gets the 3 chips and the $15 left, as one ten and one five.
        assertEquals(3, pat.m_150109_().m_18947_(item("chip")));
        assertEquals(1, pat.m_150109_().m_18947_(item("ten_dollar_bill")));
        assertEquals(1, pat.m_150109_().m_18947_(item("five_dollar_bill")));

        // Only the owner removes a trade.
        send(pat, new ServerBoundCashRegisterRemoveTradePacket(register, 0), ServerBoundCashRegisterRemoveTradePacket::handlePacket);
        // The buyer's removal packet is ignored; the owner's packet then removes trade 0.
        assertEquals(1, entity.getShopEntryList().size());
        send(owner, new ServerBoundCashRegisterRemoveTradePacket(register, 0), ServerBoundCashRegisterRemoveTradePacket::handlePacket);
        assertEquals(0, entity.getShopEntryList().size());
    }

    @Test
    void registerIsRobbedOnceWithinTheCooldown() {
        CashRegisterBlockEntity entity = stockedRegister("quinn", 40);
        ServerPlayer rex = player("rex", 39, 1);
        tick(5);
        // A $50 bill pays for the $45 trade, so the register holds $45.
        buy(rex, "fifty_dollar_bill", 1);
        ServerPlayerGameMode.close(rex);
        use(rex, register);
        // Reopened, the menu offers a steal of type LOW.
        assertEquals(CashRegisterMenu.StealType.LOW, assertInstanceOf(CashRegisterMenu.class, rex.f_36096_).getStealType());
        messages(rex);

        send(rex, new ServerBoundCashRegisterRobberyPacket(register), ServerBoundCashRegisterRobberyPacket::handlePacket);
        assertEquals(List.of("You stole $27 from the register."), messages(rex));
        // 45 − 27 = 18 stays in the register. The menu is closed, and a report of type robbery
        // naming the robber as target is made.
        assertEquals(18, entity.getStoredCash());
        assertSame(rex.f_36095_, rex.f_36096_);
        Report report = DBReportData.get(server).getReports().values().stream()
                .filter(r -> rex.m_142081_().equals(r.getTarget())).findFirst().orElseThrow();
        assertEquals("robbery", report.getType());

        // Within the cooldown the register cannot be robbed again.
        use(rex, register);
        // Reopened within the cooldown, the steal type is NOT_AVAILABLE; the packet then does
        // nothing, with no message and $18 still stored.
        assertEquals(CashRegisterMenu.StealType.NOT_AVAILABLE, assertInstanceOf(CashRegisterMenu.class, rex.f_36096_).getStealType());
        send(rex, new ServerBoundCashRegisterRobberyPacket(register), ServerBoundCashRegisterRobberyPacket::handlePacket);
        assertEquals(List.of(), messages(rex));
        assertEquals(18, entity.getStoredCash());
    }

    @Test
    void ownerTakesCashOutAndBreakingDropsAll() {
        CashRegisterBlockEntity entity = stockedRegister("sam", 50);
        ServerPlayer tess = player("tess", 49, 1);
        buy(tess, "fifty_dollar_bill", 1);
        ServerPlayerGameMode.close(tess);
        // $50 paid for the $45 trade leaves $45 stored.
        assertEquals(45, entity.getStoredCash());
        int signal = ((CashRegisterBlock) DBRegistry.BlockReg.CASH_REGISTER.get()).m_6782_(overworld().m_8055_(register), overworld(), register);
        // The register block's m_6782_ must give a positive value while it holds cash.
        assertTrue(signal > 0, "comparator " + signal);

        // The cash slots hold $45 as bills; the owner takes the $20 bills.
        ServerPlayerGameMode.hold(owner, 8);
        use(owner, register);
        CashRegisterEditMenu edit = assertInstanceOf(CashRegisterEditMenu.class, owner.f_36096_);
        // MoneyHandler values the edit menu's cash container at $45, and slot 0 holds the two $20
        // bills.
        assertEquals(45, new garvorix.core.integration.MoneyHandler(edit.cash).getValue());
        assertEquals(2, edit.cash.m_8020_(0).m_41613_());
        ServerPlayerGameMode.click(owner, 0, 0, ClickType.QUICK_MOVE);
        ServerPlayerGameMode.close(owner);
        assertEquals(2, owner.m_150109_().m_18947_(item("twenty_dollar_bill")));
        // Shift-moving slot 0 gives the owner $40 in twenties, leaving 45 − 40 = 5 stored.
        assertEquals(5, entity.getStoredCash());

        assertTrue(ServerPlayerGameMode.destroyBlock(owner, register));
        List<ItemStack> drops = dropsNear(register);
        // Breaking the register drops the 37 chips left, the $5 bill and the register itself.
        assertEquals(37, count(drops, "chip"));
        assertEquals(1, count(drops, "five_dollar_bill"));
        assertEquals(1, count(drops, "cash_register"));
    }

    @Test
    void creativeRegisterSellsForAdminsWithoutStockOrCash() {
        ServerPlayer uma = player("uma", -30, 1);
        command(admin, "/lp user uma parent add admin");
        // The creative register goes at x −28, two blocks from where the player stands at −30.
        register = place(uma, "creative_cash_register", -30 + 2, 0);
        CashRegisterBlockEntity entity = (CashRegisterBlockEntity) overworld().m_7702_(register);
        // Although uma placed it, the admin player also counts as its owner.
        assertTrue(entity.isOwner(admin.m_142081_()));
        ItemStack chip = give(uma, "chip", 6);
        int chipSlot = slotOf(uma, chip);
        ServerPlayerGameMode.hold(uma, 8);
        use(uma, register);
        assertInstanceOf(CashRegisterEditMenu.class, uma.f_36096_);
        // Here the trade is one chip. The 6 chips are picked up, one right click puts 1 in copy
        // slot 34, and the other 5 go into stock slot 9; the price is $7.
        ServerPlayerGameMode.click(uma, chipSlot < 9 ? 62 + chipSlot : 26 + chipSlot, 0, ClickType.PICKUP);
        ServerPlayerGameMode.click(uma, 34, 1, ClickType.PICKUP);
        ServerPlayerGameMode.click(uma, 9, 0, ClickType.PICKUP);
        send(uma, new ServerBoundCashRegisterAddTradePacket(register, 7), ServerBoundCashRegisterAddTradePacket::handlePacket);
        ServerPlayerGameMode.close(uma);

        ServerPlayer vic = player("vic", -29, 2);
        CashRegisterMenu menu = buy(vic, "ten_dollar_bill", 1);
        // A creative register offers no robbery.
        assertEquals(CashRegisterMenu.StealType.NOT_AVAILABLE, menu.getStealType());
        assertEquals(1, count(List.of(menu.output.m_8020_(0)), "chip"));
        // The $10 bill pays $7, leaving $3. The register keeps no cash and its 5 chips stay, and
        // breaking it later drops no chips.
        assertEquals(3, menu.getBalance());
        assertEquals(0, entity.getStoredCash());
        assertEquals(5, entity.m_18947_(item("chip")));
        ServerPlayerGameMode.close(vic);

        assertTrue(ServerPlayerGameMode.destroyBlock(uma, register));
        assertEquals(0, count(dropsNear(register), "chip"));
    }

    ///////////////////////////////////////////////////////////////
    // Wallet

    @Test
    void walletKeepsMoneyAndCardsAndCountsThem() {
        ServerPlayer walt = player("walt", -40, -40);
        ItemStack wallet = give(walt, "wallet", 1);
        give(walt, "twenty_dollar_bill", 2);
        give(walt, "chip", 3);
        ItemStack card = give(walt, "credit_card", 1);
        ItemStack stone = new ItemStack(net.minecraft.world.item.Items.STONE, 5);
        walt.m_150109_().m_36054_(stone);
        holdStack(walt, wallet);
        ServerPlayerGameMode.use(walt, null);
        WalletMenu menu = assertInstanceOf(WalletMenu.class, walt.f_36096_);
        // Menu slots: 0-26 wallet, 27-53 inventory, 54-62 hotbar.
        for (int slot = 55; slot <= 58; slot++) ServerPlayerGameMode.click(walt, slot, 0, ClickType.QUICK_MOVE);
        // The clicks above shift menu slots 55–58, hotbar indexes 1–4, toward the wallet. The
        // bills, chips and card move in, the 5 stone stay in the inventory, and the card lands in
        // wallet slot 2.
        assertEquals(5, walt.m_150109_().m_18947_(net.minecraft.world.item.Items.STONE));
        assertEquals(0, walt.m_150109_().m_18947_(item("credit_card")));
        assertSame(item("credit_card"), menu.getWallet().m_8020_(2).m_41720_());
        ServerPlayerGameMode.close(walt);

        // The tooltip counts the contents: 2 × $20 = $40, one card and three chips.
        assertEquals(List.of("Wallet", "Use to open", "Cash: $40", "1 credit card", "3 chips"), tooltip(walt.m_21205_()));
        ServerPlayerGameMode.use(walt, null);
        // Reopened, the wallet's container still holds $40.
        assertEquals(40, new garvorix.core.integration.MoneyHandler(((WalletMenu) walt.f_36096_).getWallet()).getValue());
        ServerPlayerGameMode.close(walt);

        // A wallet swapped into the hand while the menu is open gets none of the contents.
        ItemStack open = walt.m_21205_();
        // A second, empty wallet is added; the loop below finds its slot and skips the open stack
        // by identity.
        walt.m_150109_().m_36054_(new ItemStack(item("wallet")));
        int other = 0;
        while (walt.m_150109_().m_8020_(other).m_41720_() != item("wallet") || walt.m_150109_().m_8020_(other) == open) other++;
        ServerPlayerGameMode.use(walt, null);
        // With the menu open, the SWAP click with button f_35977_ brings the other wallet into the
        // hand. Its menu index is 54+i on the hotbar and 18+i in the main inventory.
        ServerPlayerGameMode.click(walt, other < 9 ? 54 + other : 18 + other, walt.m_150109_().f_35977_, ClickType.SWAP);
        ServerPlayerGameMode.close(walt);
        // The wallet now in hand is empty, while the stack that was open keeps all of its
        // contents.
        assertEquals(List.of("Wallet", "Use to open"), tooltip(walt.m_21205_()));
        assertEquals(List.of("Wallet", "Use to open", "Cash: $40", "1 credit card", "3 chips"), tooltip(open));
    }
}
