/*
 * Registers the economy chat commands and carries out each one against DBEconomyData, which every
 * handler fetches from the server on each call rather than caching. The public builder methods
 * return Brigadier literal trees whose executes lambdas read the arguments and pass them to
 * private handlers. The handlers read or change balances and PINs, then report through
 * MessageUtils translation keys. The PIN handlers call m_77762_ once on the data after changing
 * all targets. The givecard handler relies on a per-player cooldown capability.
 */
package garvorix.module.economy;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import garvorix.DBRegistry;
import garvorix.module.economy.capability.GiveCardCooldownCapability;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.module.region.RegionCommands;
import garvorix.util.CommandUtils;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class EconomyCommands {

    /**
     * Has to run when RegisterCommandsEvent fires; each builder is built fresh here and handed,
     * together with the event's dispatcher, to CommandUtils.registerDbb.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandUtils.registerDbb(event.getDispatcher(), balanceCheck());
        CommandUtils.registerDbb(event.getDispatcher(), balanceList());
        CommandUtils.registerDbb(event.getDispatcher(), giveCard());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.balanceCheck());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.balanceAdd());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.balanceRemove());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.pinSet());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.pinReset());
        CommandUtils.registerDbb(event.getDispatcher(), EconomyCommands.pinQuery());
    }

    // ---------- Public Commands ---------

    public static LiteralArgumentBuilder<CommandSourceStack> balanceList() {
        // Takes no arguments; the count that listBalance returns becomes the command's result.
        return Commands.m_82127_("list")
                .executes(c -> listBalance(c.getSource()));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> balanceCheck() {
        // There are three ways to pick whose balance to show: no argument uses the UUID of the
        // source's m_81375_ entity, "uuid" takes an id typed directly, and "player" resolves a
        // selector to one player and takes its UUID. All three end in checkBalance.
        LiteralArgumentBuilder<CommandSourceStack> execute = Commands.m_82127_("check")
                .executes(c -> checkBalance(c.getSource(), c.getSource().m_81375_().m_142081_()))
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                        .executes(c -> checkBalance(c.getSource(), UuidArgument.m_113853_(c, "uuid")))
                )
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(c -> checkBalance(c.getSource(), EntityArgument.m_91474_(c, "player").m_142081_()))
                );

        return execute;
    }

    // ---------- Operator Commands ---------

    public static LiteralArgumentBuilder<CommandSourceStack> balanceAdd() {
        // Both branches bound "amount" with doubleArg(0D), so the parser rejects a negative amount
        // before addBalance runs. The requires predicate on the "add" node covers both branches.
        LiteralArgumentBuilder<CommandSourceStack> execute = Commands.m_82127_("add")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0D))
                                .executes(c -> addBalance(c.getSource(), EntityArgument.m_91474_(c, "player").m_142081_(), DoubleArgumentType.getDouble(c, "amount")))))
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0D))
                                .executes(c -> addBalance(c.getSource(), UuidArgument.m_113853_(c, "uuid"), DoubleArgumentType.getDouble(c, "amount")))));

        return execute;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> balanceRemove() {
        // Same argument shape and zero floor as balanceAdd, but the amount is taken away through
        // removeBalance.
        LiteralArgumentBuilder<CommandSourceStack> execute = Commands.m_82127_("remove")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0D))
                                .executes(c -> removeBalance(c.getSource(), EntityArgument.m_91474_(c, "player").m_142081_(), DoubleArgumentType.getDouble(c, "amount")))))
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0D))
                                .executes(c -> removeBalance(c.getSource(), UuidArgument.m_113853_(c, "uuid"), DoubleArgumentType.getDouble(c, "amount"))))
                );

        return execute;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> pinSet() {
        // Accepts several targets at once. The PIN is parsed as a single word and its format is
        // checked only later in setPin, so "12345" parses but is then refused.
        return Commands.m_82127_("pin")
                .then(Commands.m_82127_("set")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("pin", StringArgumentType.word())
                                        .executes(context -> setPin(context.getSource(), EntityArgument.m_91477_(context, "targets"), StringArgumentType.getString(context, "pin")))
                                )
                        )
                );
    }

    public static LiteralArgumentBuilder<CommandSourceStack> pinReset() {
        // Clears the PIN of every selected player; the requires check sits on the "reset" node, so
        // the whole subcommand is gated.
        return Commands.m_82127_("pin")
                .then(Commands.m_82127_("reset")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(context -> resetPin(context.getSource(), EntityArgument.m_91477_(context, "targets")))
                        )
                );
    }

    public static LiteralArgumentBuilder<CommandSourceStack> pinQuery() {
        // The bare query has no requires check and reports the caller's own PIN. Naming a target
        // adds the m_6761_(2) requirement on that branch only.
        return Commands.m_82127_("pin")
                .then(Commands.m_82127_("query")
                        .executes(context -> queryPin(context.getSource(), context.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .requires(s -> s.m_6761_(2))
                                .executes(context -> queryPin(context.getSource(), EntityArgument.m_91474_(context, "target")))
                        )
                );
    }

    public static LiteralArgumentBuilder<CommandSourceStack> giveCard() {
        // Takes no arguments; the cooldown is enforced inside giveCreditCard, not in the tree.
        return Commands.m_82127_("givecard")
                .executes(context -> giveCreditCard(context.getSource()));
    }

    // ----------------------------- Command Methods ---------------------------------

    // Public Commands

    private static int checkBalance(CommandSourceStack context, UUID player) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // data.check supplies the raw amount and VirtualBalance.getString formats it for the
        // message. This handler returns 1 for every player, including one the data has no entry
        // for.
        String balance = VirtualBalance.getString(data.check(player));
        context.m_81354_(MessageUtils.component("commands.dbb.check", RegionCommands.createPlayerComponent(context.m_81377_(), player), balance), false);

        return 1;
    }

    // Admin Commands

    private static int addBalance(CommandSourceStack context, UUID player, double amount) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // The add is applied directly, with false as the third argument. The balance is re-read
        // afterwards so both messages show the current value, and the handler returns 1 on success
        // and failure alike.
        boolean result = data.add(player, amount, false);

        String balance = VirtualBalance.getString(data.check(player));
        if(result) context.m_81354_(MessageUtils.component("commands.dbb.add.success", amount, RegionCommands.createPlayerComponent(context.m_81377_(), player), balance), true);
        else context.m_81352_(MessageUtils.component("commands.dbb.add.failure", amount, RegionCommands.createPlayerComponent(context.m_81377_(), player), balance));

        return 1;
    }

    /**
     * The && short-circuits: the call with true runs first, and the call with false runs only if
     * that one returned true. If the first call returns false, nothing is removed, the failure
     * message is sent, and the handler still returns 1.
     */
    private static int removeBalance(CommandSourceStack context, UUID player, double amount) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // Checked first, as every other caller does, so a balance never goes below zero.
        boolean result = data.remove(player, amount, true) && data.remove(player, amount, false);

        // Read after the removal attempt, so a failure message shows the unchanged balance.
        String balance = VirtualBalance.getString(data.check(player));
        if(result) context.m_81354_(MessageUtils.component("commands.dbb.remove.success", amount, RegionCommands.createPlayerComponent(context.m_81377_(), player), balance), true);
        else context.m_81352_(MessageUtils.component("commands.dbb.remove.failure", amount, RegionCommands.createPlayerComponent(context.m_81377_(), player), balance));

        return 1;
    }

    private static int listBalance(CommandSourceStack context) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // Copying the values into a new list lets the sort reorder the copy without touching the
        // collection held by the map.
        List<VirtualBalance> balanceList = new ArrayList<>(data.getBalanceMap().values());
        // Multiplying by -1 reverses VirtualBalance's natural order; if compareTo ranks by
        // ascending amount, balances 5, 20 and 10 are listed as 20, 10, 5.
        balanceList.sort((v1, v2) -> (v1.compareTo(v2) * -1));

        // An empty root that each entry and its newline are appended to, so the whole list goes
        // out as one message. With no balances the message is empty and the command returns 0.
        Component feedback = new TextComponent("");

        for(VirtualBalance balance : balanceList) {
            // One player balance per line
            feedback.m_7360_().add(createBalanceComponent(context.m_81377_(), balance));
            feedback.m_7360_().add(new TextComponent("\n"));
        }

        context.m_81354_(feedback, false);

        // The result is the number of listed balances, not a fixed 1.
        return balanceList.size();
    }

    // PIN Commands

    private static int resetPin(CommandSourceStack context, Collection<ServerPlayer> targets) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // getOrCreateBalance makes a record for any target that has none, so the reset always has
        // something to act on.
        for(ServerPlayer p : targets) {
            VirtualBalance balance = data.getOrCreateBalance(p.m_142081_());

            balance.resetPin();
        }
        // Called once after the loop instead of per player, covering every target changed above.
        data.m_77762_();

        // Exactly one target gets a message with that player's name; any other count, including 0,
        // gets the count message.
        if(targets.size() == 1) {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.reset.single", targets.iterator().next().m_5446_().getString()), false);
        }
        else {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.reset.multiple", targets.size()), false);
        }

        return targets.size();
    }

    private static int setPin(CommandSourceStack context, Collection<ServerPlayer> targets, String pin) {
        // matches needs the whole string to be exactly four ASCII digits: "0420" passes, while
        // "123", "12345" and "12a4" fail. A failure returns 0 before the data is even fetched, so
        // nothing is stored.
        if(!pin.matches("[0-9]{4}")) {
            context.m_81352_(MessageUtils.component("commands.dbb.pin.set.failure", pin));
            return 0;
        }

        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        for(ServerPlayer p : targets) {
            VirtualBalance balance = data.getOrCreateBalance(p.m_142081_());

            balance.setPin(pin);
        }
        // As in resetPin, the data is touched once after every target has its new PIN.
        data.m_77762_();

        if(targets.size() == 1) {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.set.success.single", targets.iterator().next().m_5446_().getString(), pin), false);
        }
        else {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.set.success.multiple", targets.size(), pin), false);
        }

        return targets.size();
    }

    private static int queryPin(CommandSourceStack context, ServerPlayer player) {
        DBEconomyData data = DBEconomyData.get(context.m_81377_());

        // Creates a record if the player has none, so the query always gets a PIN string; an empty
        // string selects the no_pin message.
        VirtualBalance balance = data.getOrCreateBalance(player.m_142081_());

        String pin = balance.getPin();
        if(pin.isEmpty()) {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.query.no_pin", player.m_5446_().getString()), false);
        }
        else {
            context.m_81354_(MessageUtils.component("commands.dbb.pin.query", player.m_5446_().getString(), pin), false);
        }

        return 1;
    }

    // Give Credit Card Command

    private static int giveCreditCard(CommandSourceStack context) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();

        // If the player lacks the capability, the command returns 0 without sending any message.
        Optional<GiveCardCooldownCapability> oCapability = player.getCapability(EconomyModule.GIVE_CARD_COOLDOWN_CAPABILITY).resolve();
        if(oCapability.isEmpty()) {
            return 0;
        }
        GiveCardCooldownCapability capability = oCapability.get();

        // The stored timestamp is compared against m_46467_ from the player's level; while it has
        // not expired the failure message is sent and nothing is given.
        if(!capability.isExpired(player.f_19853_.m_46467_())) {
            context.m_81352_(MessageUtils.component("commands.dbb.givecard.failure"));
            return 0;
        }

        // The new timestamp is stored before the card is handed over, so the cooldown starts with
        // this call whatever then happens to the stack.
        capability.setTimestamp(player.f_19853_.m_46467_());

        // A new stack comes from the registered item's m_7968_, and its display name is read here
        // for the success message.
        ItemStack item = DBRegistry.ItemReg.CREDIT_CARD.get().m_7968_();
        String itemName = item.m_41611_().getString();

        // When m_36054_ returns false, the same stack goes to m_36176_ instead, so the card is
        // still handed on.
        if(!player.m_150109_().m_36054_(item)) {
            player.m_36176_(item, false);
        }

        context.m_81354_(MessageUtils.component("commands.dbb.givecard.success", player.m_5446_().getString(), itemName), true);

        return 1;
    }

    public static Component createBalanceComponent(final MinecraftServer server, VirtualBalance balance) {
        // Two strings are built: the raw double via String.valueOf, for example 1234.5 becomes
        // "1234.5", and the display text from VirtualBalance.getString. The raw string is shown on
        // hover and copied on click.
        String sbalance = String.valueOf(balance.getBalance());
        String amount = VirtualBalance.getString(balance.getBalance());

        // Each entry is a bullet, the player component, a space, then the green amount.
        Component message = new TextComponent("\u2022 ");
        message.m_7360_().add(RegionCommands.createPlayerComponent(server, balance.getPlayer()));
        message.m_7360_().add(new TextComponent(" "));
        message.m_7360_().add(new TextComponent(amount).m_130940_(ChatFormatting.GREEN).m_130938_(style -> style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(sbalance))).m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, sbalance))));

        return message;
    }
}
