/*
 * Builds the region and plot command trees and carries out each command's work. Each builder
 * returns a literal tree whose branches call a private handler with the command source and parsed
 * arguments. Most handlers load DBRegionData for the source's level and find the region or plot
 * that contains the source's position through getRegionOrException or getPlotOrException. They
 * then read or change that object, call m_77762_ on the data after direct edits, and report a
 * keyed message. They return 1 on success and 0 on refusal, and the list commands return how many
 * entries they showed. The public static helpers at the end build the hoverable, clickable chat
 * text for regions, plots, perms and players.
 */
package garvorix.module.region;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.module.civilian.CivilianEvents;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.invite.Invite;
import garvorix.module.civilian.invite.InviteStatus;
import garvorix.module.civilian.invite.PlotInvite;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.region.capability.VisualizerCapability;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotResult;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.region.RegionPerms;
import garvorix.module.region.saveddata.DBPlotData;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.CommandUtils;
import garvorix.util.MessageUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Commands used for region and plot management.
 */
public final class RegionCommands {
    // Message
    private static final Message NO_REGION_FOUND = new LiteralMessage("No region found at this position");
    /**
     * Both position lookups throw this exception, with the same message, when no region contains
     * the source position, so a plot command run outside any region fails with the region message
     * rather than the plot one.
     */
    private static final CommandExceptionType NO_REGION_FOUND_EXCEPTION = new SimpleCommandExceptionType(NO_REGION_FOUND);
    private static final Message NO_PLOT_FOUND = new LiteralMessage("No plot found at this position");
    private static final CommandExceptionType NO_PLOT_FOUND_EXCEPTION = new SimpleCommandExceptionType(NO_PLOT_FOUND);
    /**
     * The message text gives the length range only, but the name checks in setRegionName and
     * setPlotName also require a letter or underscore as the first character.
     */
    private static final Message INVALID_NAME = new LiteralMessage("Invalid name (1-15 characters)");
    private static final CommandExceptionType INVALID_NAME_EXCEPTION = new SimpleCommandExceptionType(INVALID_NAME);
    /**
     * A fresh exception is built per call from the name the user typed, so setRegionPerm and
     * setPlotPerm report the original spelling even though they look up a lowercased key.
     */
    private static final DynamicCommandExceptionType UNKNOWN_PERM_EXCEPTION = new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown perm '" + s.toString() + "'"));

    /**
     * The suggestions are the keys of PlotType.NAME_TO_TYPE_MAP, the same map setPlotType checks.
     * Because the argument is a plain word, values that were not suggested still parse and are
     * refused later in the handler.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLOT_TYPE = (context, builder)
            -> SharedSuggestionProvider.m_82970_(PlotType.NAME_TO_TYPE_MAP.keySet(), builder);

    /**
     * Each register call takes a freshly built tree. Region trees go through
     * CommandUtils.registerDbr and plot trees through registerDbp. Literal names such as list,
     * edit, create, remove, name, query, perm and permlist are built by both a region builder and
     * a plot builder, so the two groups must keep going through their separate helpers. Only
     * coffer is registered on the dispatcher directly.
     */
    public static void register(RegisterCommandsEvent event) {
        // Mount
        CommandDispatcher<CommandSourceStack> commandSource = event.getDispatcher();
        CommandUtils.registerDbr(commandSource, regionEdit());
        CommandUtils.registerDbr(commandSource, regionCreate());
        CommandUtils.registerDbr(commandSource, regionList());
        CommandUtils.registerDbr(commandSource, regionPermList());
        CommandUtils.registerDbr(commandSource, regionRemove());
        CommandUtils.registerDbr(commandSource, regionName());
        CommandUtils.registerDbr(commandSource, regionQuery());
        CommandUtils.registerDbr(commandSource, regionPerm());

        // Plot builders start here. Each one returns a new tree, so calling a builder twice gives
        // two independent nodes.
        CommandUtils.registerDbp(commandSource, plotList());
        CommandUtils.registerDbp(commandSource, plotPermList());
        CommandUtils.registerDbp(commandSource, plotEdit());
        CommandUtils.registerDbp(commandSource, plotCreate());
        CommandUtils.registerDbp(commandSource, plotSign());
        CommandUtils.registerDbp(commandSource, plotRemove());
        CommandUtils.registerDbp(commandSource, plotLease());
        CommandUtils.registerDbp(commandSource, plotLeaseToSelf());
        CommandUtils.registerDbp(commandSource, plotSeize());
        CommandUtils.registerDbp(commandSource, plotType());

        CommandUtils.registerDbp(commandSource, plotSave());
        CommandUtils.registerDbp(commandSource, plotLoad());
        CommandUtils.registerDbp(commandSource, plotRent());
        CommandUtils.registerDbp(commandSource, plotPeriod());
        CommandUtils.registerDbp(commandSource, plotEvict());
        CommandUtils.registerDbp(commandSource, plotAutorenew());
        CommandUtils.registerDbp(commandSource, plotName());
        CommandUtils.registerDbp(commandSource, plotLeave());
        CommandUtils.registerDbp(commandSource, plotInvite());
        CommandUtils.registerDbp(commandSource, plotKick());
        CommandUtils.registerDbp(commandSource, plotQuery());
        CommandUtils.registerDbp(commandSource, plotPerm());
        CommandUtils.registerDbp(commandSource, plotBorder());

        // Mount standalones
        event.getDispatcher().register(coffer());
    }

    // Commands

    /**
     * Adds tool to edit DB regions.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionEdit() {
        // Takes no arguments. The handler only gives the source's player an item and does not look
        // up any region.
        return Commands.m_82127_("edit")
                .executes(context -> editRegion(context.getSource()));
    }

    /**
     * Lists all registered DB regions.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionList() {
        // Lists every region in the level's data, not only the one at the source position.
        return Commands.m_82127_("list")
                .executes(context -> listRegions(context.getSource()));
    }

    /**
     * Gets information on a positioned region.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionQuery() {
        // Uses the source position, so running it through execute positioned or a command block
        // queries the region at that position instead of where a player stands.
        return Commands.m_82127_("query")
                .executes(context -> queryRegion(context.getSource()));
    }

    /**
     * Allows getting and setting the current name of a positioned region.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionName() {
        // Without an argument the command only reports the name. With one word it runs the setter,
        // which still applies its own pattern because word() alone accepts names the pattern
        // refuses, such as a leading digit.
        return Commands.m_82127_("name")
                .executes(context -> getRegionName(context.getSource()))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setRegionName(context.getSource(), StringArgumentType.getString(context, "name"))));
    }

    /**
     * Allows getting and setting the current perms of a positioned region.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionPerm() {
        // The bare perm literal has no executes, so a perm name is required. A name alone reads
        // the perm, and a name plus a boolean writes it.
        return Commands.m_82127_("perm")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> getRegionPerm(context.getSource(), StringArgumentType.getString(context, "name")))
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(context -> setRegionPerm(context.getSource(), StringArgumentType.getString(context, "name"), BoolArgumentType.getBool(context, "value")))));
    }

    /**
     * Lists the perms and their status for a positioned region.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionPermList() {
        // Prints every perm of the region at the position, each clickable to prefill the matching
        // perm command.
        return Commands.m_82127_("permlist")
                .executes(context -> listRegionPerms(context.getSource()));
    }

    /**
     * Creates a DB region with the given bounds.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionCreate() {
        // Both corners are required. They pass unchanged to RegionEvents.attemptCreateRegion,
        // which decides whether the region can be created and what its bounds are.
        return Commands.m_82127_("create")
                .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                                .executes(context -> createRegion(context.getSource(), BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")))));
    }

    /**
     * Removes a DB region with optionally reverting all child plots.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionRemove() {
        // The bare form passes true, so removing a region reverts its plots unless the user adds
        // false explicitly.
        return Commands.m_82127_("remove")
                .executes(context -> removeRegion(context.getSource(), true))
                .then(Commands.m_82129_("revert", BoolArgumentType.bool())
                        .executes(context -> removeRegion(context.getSource(), BoolArgumentType.getBool(context, "revert"))));
    }

    /**
     * Lists all plots within a region.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotList() {
        // The bare list and list all share the same always-true filter. available keeps plots
        // without a tenant, and the last three keep plots of one PlotType.
        return Commands.m_82127_("list")
                .executes(context -> listPlots(context.getSource(), plot -> true))
                .then(Commands.m_82127_("all")
                        .executes(context -> listPlots(context.getSource(), plot -> true)))
                .then(Commands.m_82127_("available")
                        .executes(context -> listPlots(context.getSource(), plot -> !plot.hasTenant())))
                .then(Commands.m_82127_("commercial")
                        .executes(context -> listPlots(context.getSource(), plot -> plot.isType(PlotType.COMMERCIAL))))
                .then(Commands.m_82127_("residential")
                        .executes(context -> listPlots(context.getSource(), plot -> plot.isType(PlotType.RESIDENTIAL))))
                .then(Commands.m_82127_("farm")
                        .executes(context -> listPlots(context.getSource(), plot -> plot.isType(PlotType.FARM))));
    }

    /**
     * Enables or disables the plot border rendering.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotBorder() {
        // Neither branch takes an argument and the bare border literal has no executes, so enable
        // or disable must be given.
        return Commands.m_82127_("border")
                .then(Commands.m_82127_("enable")
                        .executes(context -> showPlotBorder(context.getSource(), true)))
                .then(Commands.m_82127_("disable")
                        .executes(context -> showPlotBorder(context.getSource(), false)));
    }

    /**
     * Lists the perms and their status for a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotPermList() {
        // Passes false to createPermsComponent through its handler, so the click suggestions name
        // the plot perm command.
        return Commands.m_82127_("permlist")
                .executes(context -> listPlotPerms(context.getSource()));
    }

    /**
     * Adds tool to edit DB plots.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEdit() {
        // Takes no arguments. The handler gives an item marked with the DBPlotTool tag entry
        // instead of the region marker.
        return Commands.m_82127_("edit")
                .executes(context -> editPlot(context.getSource()));
    }

    /**
     * Creates a DB plot with the given bounds.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotCreate() {
        // Like regionCreate, but the corners go to RegionEvents.attemptCreatePlot, which decides
        // whether the plot fits.
        return Commands.m_82127_("create")
                .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                                .executes(context -> createPlot(context.getSource(), BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")))));
    }

    /**
     * Adds tool to help with generating DB plot signs.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSign() {
        // Takes no arguments. The handler gives an item marked with the DBSignTool tag entry.
        return Commands.m_82127_("sign")
                .executes(context -> plotSign(context.getSource()));
    }

    /**
     * Saves all blocks in the plot to be used in reverting the plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSave() {
        // Saves through DBPlotData under the plot's UUID from its parent region. leasePlot makes
        // the same save call after every successful lease.
        return Commands.m_82127_("save")
                .executes(context -> savePlot(context.getSource()));
    }

    /**
     * Loads all saved blocks in the plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLoad() {
        // Calls DBPlot.revert with the region data and reports the plot name. It does not check
        // whether a save exists first.
        return Commands.m_82127_("load")
                .executes(context -> loadPlot(context.getSource()));
    }

    /**
     * Gets information on a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotQuery() {
        // Shows the verbose plot block, which includes tenant, friends and rent timing.
        return Commands.m_82127_("query")
                .executes(context -> queryPlot(context.getSource()));
    }

    /**
     * Removes a DB plot with optionally reverting all plot blocks.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotRemove() {
        // Same default as regionRemove: the bare command reverts the plot's blocks.
        return Commands.m_82127_("remove")
                .executes(context -> removePlot(context.getSource(), true))
                .then(Commands.m_82129_("revert", BoolArgumentType.bool())
                        .executes(context -> removePlot(context.getSource(), BoolArgumentType.getBool(context, "revert"))));
    }

    /**
     * Evicts the current plot tenant with a grace period.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEvict() {
        // The bare form and evict false both start a timed eviction, evict true cancels it, and
        // evict now removes the tenant immediately. The literal now branch sits beside the boolean
        // branch, so the word now is not read as a boolean.
        return Commands.m_82127_("evict")
                .executes(context -> evictPlot(context.getSource(), false))
                .then(Commands.m_82129_("cancel", BoolArgumentType.bool())
                        .executes(context -> evictPlot(context.getSource(), BoolArgumentType.getBool(context, "cancel"))))
                .then(Commands.m_82127_("now")
                        .executes(context -> evictPlotImmediately(context.getSource())));
    }

    /**
     * Leaves the plot with a grace period.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLeave() {
        // leave and leave false mark the plot as abandoned, or remove a friend at once, and leave
        // true cancels. now only prints a confirmation prompt, and now confirm performs the
        // immediate leave.
        return Commands.m_82127_("leave")
                .executes(context -> leavePlot(context.getSource(), false))
                .then(Commands.m_82129_("cancel", BoolArgumentType.bool())
                        .executes(context -> leavePlot(context.getSource(), BoolArgumentType.getBool(context, "cancel"))))
                .then(Commands.m_82127_("now")
                        .executes(context -> prepareLeavePlot(context.getSource()))
                        .then(Commands.m_82127_("confirm")
                                .executes(context -> confirmLeavePlot(context.getSource()))));
    }

    /**
     * Allows getting and setting the current name of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotName() {
        // Same get/set shape as regionName, applied to the plot at the position.
        return Commands.m_82127_("name")
                .executes(context -> getPlotName(context.getSource()))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setPlotName(context.getSource(), StringArgumentType.getString(context, "name"))));
    }

    /**
     * Allows getting and setting the current rent amount of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotRent() {
        // The argument type rejects amounts below 1.0 before the handler runs, so setPlotRent
        // never sees zero or negative rent.
        return Commands.m_82127_("rent")
                .executes(context -> getPlotRent(context.getSource()))
                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(1D))
                        .executes(context -> setPlotRent(context.getSource(), DoubleArgumentType.getDouble(context, "amount"))));
    }

    /**
     * Allows getting and setting the current period of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotPeriod() {
        // The integer argument has a minimum of 1, so a period of zero or less is rejected at
        // parse time.
        return Commands.m_82127_("period")
                .executes(context -> getPlotPeriod(context.getSource()))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                        .executes(context -> setPlotPeriod(context.getSource(), IntegerArgumentType.getInteger(context, "amount"))));
    }

    /**
     * Allows getting and setting the current autorenew status of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotAutorenew() {
        // Reading reports enabled or disabled. Writing returns 1 only when enabling.
        return Commands.m_82127_("autorenew")
                .executes(context -> getPlotAutorenew(context.getSource()))
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(context -> setPlotAutorenew(context.getSource(), BoolArgumentType.getBool(context, "enabled"))));
    }

    /**
     * Allows getting and setting the current perms of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotPerm() {
        // Same shape as regionPerm, but the setter accepts the plot's tenant instead of the
        // region's owner.
        return Commands.m_82127_("perm")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> getPlotPerm(context.getSource(), StringArgumentType.getString(context, "name")))
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(context -> setPlotPerm(context.getSource(), StringArgumentType.getString(context, "name"), BoolArgumentType.getBool(context, "value")))));
    }

    /**
     * Leases the positioned plot to a target player.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLease() {
        // The target resolves to a single ServerPlayer. remove_sign defaults to false, so an
        // operator lease leaves blocks untouched and sends messages only to the source.
        return Commands.m_82127_("lease")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> leasePlot(context.getSource(), EntityArgument.m_91474_(context, "target"), false))
                        .then(Commands.m_82129_("remove_sign", BoolArgumentType.bool())
                                .executes(context -> leasePlot(context.getSource(), EntityArgument.m_91474_(context, "target"), BoolArgumentType.getBool(context, "remove_sign")))));
    }

    /**
     * Marks or unmarks the positioned plot as seized.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSeize() {
        // The bare form seizes. status false releases the plot through the same handler, which
        // skips the canSeize check in that case.
        return Commands.m_82127_("seize")
                .executes(context -> seizePlot(context.getSource(), true))
                .then(Commands.m_82129_("status", BoolArgumentType.bool())
                        .executes(context -> seizePlot(context.getSource(), BoolArgumentType.getBool(context, "status"))));
    }

    /**
     * Allows getting and setting the current plot type of a positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotType() {
        // The bare type command queries. With a word it sets the type, and suggestions come from
        // SUGGEST_PLOT_TYPE.
        return Commands.m_82127_("type")
                .executes(context -> queryPlotType(context.getSource()))
                .then(Commands.m_82129_("type", StringArgumentType.word())
                        .suggests(SUGGEST_PLOT_TYPE)
                        .executes(context -> setPlotType(context.getSource(), StringArgumentType.getString(context, "type"))));
    }

    /**
     * Leases the positioned plot to self.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLeaseToSelf() {
        // Passes the source's own player as target with removeSign true. The lease then breaks the
        // block at the source position if it matches the checked tag, and messages the player
        // directly, as a sign-driven lease would.
        return Commands.m_82127_("leasetoself")
                .executes(context -> leasePlot(context.getSource(), context.getSource().m_81375_(), true));
    }

    /**
     * Kicks target friend from the positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotKick() {
        // The target must be online to resolve as an entity, and the handler only removes players
        // listed as friends.
        return Commands.m_82127_("kick")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> kickFromPlot(context.getSource(), EntityArgument.m_91474_(context, "target"))));
    }

    /**
     * Invites target player to become a friend of the positioned plot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotInvite() {
        // The target must resolve as an online player. The handler checks rights, friend count and
        // duplicates before storing a PlotInvite.
        return Commands.m_82127_("invite")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> inviteToPlot(context.getSource(), EntityArgument.m_91474_(context, "target"))));
    }

    /**
     * Opens the player coffer menu.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> coffer() {
        // Registered at the dispatcher root by register, outside both the region and plot groups.
        return Commands.m_82127_("coffer")
                .executes(context -> openCoffer(context.getSource()));
    }

    // Execute

    private static int createRegion(CommandSourceStack context, BlockPos start, BlockPos end) throws CommandSyntaxException {
        // The player is also the creator named in the success message and the caller passed to
        // attemptCreateRegion.
        ServerPlayer player = context.m_81375_();

        DBRegionData data = DBRegionData.get(context.m_81372_());

        // An empty result means attemptCreateRegion refused the bounds. That path sends the
        // generic failure key and returns 0.
        Optional<DBRegion> oRegion = RegionEvents.attemptCreateRegion(player, data, start, end);
        if (oRegion.isPresent()) {
            BoundingBox box = oRegion.get().getBounds();
            // The six coordinates come from the created region's stored bounds, not from start and
            // end. The message therefore shows whatever bounds attemptCreateRegion produced.
            Component feedback = MessageUtils.component("message.region.create.success",
                    player.m_5446_().getString(),
                    box.m_162395_(),
                    box.m_162396_(),
                    box.m_162398_(),
                    box.m_162399_(),
                    box.m_162400_(),
                    box.m_162401_());
            context.m_81354_(feedback, false);
            return 1;
        } else {
            Component feedback = MessageUtils.component("commands.dbr.create.failure");
            context.m_81354_(feedback, false);
            return 0;
        }
    }

    private static int editRegion(CommandSourceStack context) throws CommandSyntaxException {
        // The stack is named, tagged and enchanted in separate steps. Only the boolean
        // DBRegionTool entry in its tag marks it as the region tool; the name and enchantment do
        // not.
        ItemStack regionEditTool = new ItemStack(Items.f_42390_);
        regionEditTool.m_41714_(MessageUtils.component("item.nbt.region_edit_tool")
                .m_130940_(ChatFormatting.RED));
        // A stack without this exact key is not the region tool, so renaming a plain item of the
        // same kind does not copy the marker.
        regionEditTool.m_41784_().m_128379_("DBRegionTool", true);
        regionEditTool.m_41663_(Enchantments.f_44986_, 1);

        Player player = context.m_81375_();
        // The stack goes to the source player's inventory, and the feedback is sent whatever that
        // call does.
        player.m_150109_().m_36054_(regionEditTool);

        Component feedback = MessageUtils.component("commands.dbr.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);

        return 1;
    }

    /**
     * Fails with "No region found" when no region contains the position. Otherwise it validates
     * the new name before touching the region.
     */
    private static int setRegionName(CommandSourceStack context, String name) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        // Name requirements
        if (!name.isEmpty() && name.matches("[a-zA-Z_][0-9a-zA-Z_]{0,14}")) {
            region.setName(name);
            // The setters in this file call m_77762_ on the data right after changing it. A new
            // setter should do the same.
            data.m_77762_();

            context.m_81354_(MessageUtils.component("commands.dbr.name.success", name), false);
            return 1;
        } else {
            // Invalid names throw rather than return 0, so Brigadier shows INVALID_NAME as a
            // command error and nothing is changed.
            throw new CommandSyntaxException(INVALID_NAME_EXCEPTION, INVALID_NAME);
        }
    }

    private static int removeRegion(CommandSourceStack context, boolean revertPlots) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);
        // The revert flag passes through unchanged. The name is still read from the region object
        // afterwards for the success message.
        RegionEvents.removeRegion(context.m_81372_(), data, region, revertPlots);

        context.m_81354_(MessageUtils.component("commands.dbr.remove.success", region.getName()), false);
        return 1;
    }

    private static int queryRegion(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        // The UUID comes from a reverse lookup in the data. An empty result is logged and returns
        // 0 without sending any chat feedback.
        Optional<UUID> regionId = data.getRegionUUID(region);
        if (regionId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#queryRegion] Failed to load region ID for an existing region");
            return 0;
        }

        context.m_81354_(createRegionComponent(context, regionId.get(), region), false);
        return 1;
    }

    /**
     * The return value equals the number of regions, so an empty level still gets a header and
     * reports 0.
     */
    private static int listRegions(CommandSourceStack context) {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        Map<UUID, DBRegion> map = data.getRegionMap();

        // Each region block starts with a newline, so the blocks are gathered under an empty root
        // and attached after the header that carries the count.
        Component builder = new TextComponent("");

        // Append region components
        for (Map.Entry<UUID, DBRegion> entry : map.entrySet()) {
            builder.m_7360_().add(createRegionComponent(context, entry.getKey(), entry.getValue()));
        }

        // The count in the header and the returned value both come from map.size(), so they always
        // agree.
        Component feedback = MessageUtils.component("commands.dbr.list", map.size());
        feedback.m_7360_().add(builder);

        context.m_81354_(feedback, false);
        return map.size();
    }

    private static int listRegionPerms(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbr.permlist", region.getName());

        // Passing true makes each perm line suggest the region perm command when clicked.
        feedback.m_7360_().add(createPermsComponent(context, region.getPerms(), true));

        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getRegionName(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbr.name.query", region.getName());

        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getRegionPerm(CommandSourceStack context, String permName) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        // Perm
        if (!region.getPerms().getMap().containsKey(permName)) {
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        }
        // The returned value equals the perm value: 1 when it is true and 0 when it is false.
        boolean permValue = region.getPerms().getMap().get(permName);

        context.m_81354_(MessageUtils.component("commands.dbr.perm.query", permName, permValue), false);
        return permValue ? 1 : 0;
    }

    private static int setRegionPerm(CommandSourceStack context, String permName, boolean value) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        String permKey = permName.toLowerCase(Locale.ENGLISH);

        // Perm
        if (!region.getPerms().getMap().containsKey(permKey)) {
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        }
        // The unknown-perm check runs first, so a bad name throws even for a caller without
        // rights. After that, only the region owner or a member of the configured admin group may
        // set perms.
        if (!player.m_142081_().equals(region.getOwner())
                && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
            Component feedback = MessageUtils.component("commands.dbr.perm.set.failure", region.getName());
            context.m_81352_(feedback);
            return 0;
        }

        // The lowercased key is written, which matches the key that passed the containsKey check
        // above.
        region.getPerms().getMap().put(permKey, value);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbr.perm.set.success", permKey, value), false);
        return 1;
    }

    /**
     * Mirrors editRegion with a different item, a green name and the DBPlotTool tag entry.
     */
    private static int editPlot(CommandSourceStack context) throws CommandSyntaxException {
        ItemStack plotEditTool = new ItemStack(Items.f_42391_);
        plotEditTool.m_41714_(MessageUtils.component("item.nbt.plot_edit_tool")
                .m_130940_(ChatFormatting.GREEN));
        plotEditTool.m_41784_().m_128379_("DBPlotTool", true);
        plotEditTool.m_41663_(Enchantments.f_44986_, 1);

        Player player = context.m_81375_();
        player.m_150109_().m_36054_(plotEditTool);

        Component feedback = MessageUtils.component("commands.dbp.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);

        return 1;
    }

    private static int savePlot(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        // The region is resolved as well because the plot's UUID comes from that region's plot
        // map, not from the plot itself.
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);

        Optional<UUID> plotId = region.getPlotUUID(plot);
        // Follows the same pattern as queryRegion: a missing ID is logged and returns 0 with no
        // feedback.
        if (plotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#savePlot] Failed to load plot ID for an existing plot");
            return 0;
        }

        DBPlotData plotData = DBPlotData.get(level);

        // The returned size is both the number shown in the message and the command result.
        int size = plotData.savePlot(plotId.get(), level, plot.getBounds());

        context.m_81354_(MessageUtils.component("commands.dbp.save", size, plot.getName()), false);
        return size;
    }

    private static int loadPlot(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);
        // Reverts using the plot and the region data. No m_77762_ call follows here.
        plot.revert(level, data);

        context.m_81354_(MessageUtils.component("commands.dbp.load", plot.getName()), false);
        return 1;
    }

    private static int createPlot(CommandSourceStack context, BlockPos start, BlockPos end) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();

        DBRegionData data = DBRegionData.get(context.m_81372_());

        Optional<DBPlot> oPlot = RegionEvents.attemptCreatePlot(player, data, start, end);
        if (oPlot.isPresent()) {
            BoundingBox box = oPlot.get().getBounds();
            Component feedback = MessageUtils.component("message.plot.create.success",
                    player.m_5446_().getString(),
                    box.m_162395_(),
                    box.m_162396_(),
                    box.m_162398_(),
                    box.m_162399_(),
                    box.m_162400_(),
                    box.m_162401_());
            context.m_81354_(feedback, false);
            return 1;
        } else {
            Component feedback = MessageUtils.component("commands.dbp.create.failure");
            context.m_81354_(feedback, false);
            return 0;
        }
    }

    /**
     * Requires a plot at the source position. The player's warrants can turn a refused seizure
     * into a permitted one.
     */
    private static int seizePlot(CommandSourceStack context, boolean seize) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData regionData = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, regionData);

        // If the plot is seizable, seize it. If this player is a police with a warrant, grant permission to seize as well.
        PlotResult result = seize ? plot.canSeize() : PlotResult.NONE;
        // A player whose known warrants include the current tenant may seize even when canSeize
        // denies it. With no tenant, canSeize alone decides a seizure; a release is never refused.
        if (plot.hasTenant()) {
            // A player without the capability gets PoliceCapability.EMPTY instead of an error.
            PoliceCapability policeCapability = player.getCapability(PoliceModule.POLICE_CAPABILITY)
                    .orElse(PoliceCapability.EMPTY);
            if (policeCapability.getKnownWarrants().containsKey(plot.getTenant())) {
                result = PlotResult.NONE;
            }
        }
        // A denial reports the result's own message key and leaves the plot unchanged.
        if (result.deny()) {
            context.m_81352_(MessageUtils.component(result.getMessageKey()));
            return 0;
        } else {
            // Seizing and releasing write the same fixed perms: enter, use_block and harvest true;
            // redstone, place and break false. Releasing therefore does not restore the perms the
            // plot had before it was seized.
            plot.setSeized(seize);
            plot.getPerms().getMap().put(RegionPerms.ENTER, true);
            plot.getPerms().getMap().put(RegionPerms.USE_BLOCK, true);
            plot.getPerms().getMap().put(RegionPerms.USE_REDSTONE, false);
            plot.getPerms().getMap().put(RegionPerms.PLACE_BLOCK, false);
            plot.getPerms().getMap().put(RegionPerms.BREAK_BLOCK, false);
            plot.getPerms().getMap().put(RegionPerms.HARVEST, true);

            regionData.m_77762_();
            // The key suffix is success when seizing and cancel when releasing, with the plot name
            // as the argument.
            context.m_81354_(MessageUtils.component("commands.dbp.seize." + (seize ? "success" : "cancel"), plot.getName()), false);
            return 1;
        }
    }

    /**
     * Gets the plot type of this position.
     */
    private static int queryPlotType(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // Read-only. It reports the plot name and its type's name without marking the data.
        context.m_81354_(MessageUtils.component("commands.dbp.type.query",
                plot.getName(),
                plot.getPlotType().m_7912_()), false);
        return 1;
    }

    /**
     * Sets the plot type of this position.
     */
    private static int setPlotType(CommandSourceStack context, String sPlotType) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // Try to change
        if (!PlotType.NAME_TO_TYPE_MAP.containsKey(sPlotType)) {
            context.m_81352_(MessageUtils.component("commands.dbp.type.failure.unknown_type", sPlotType));
            return 0;
        }

        PlotType type = PlotType.getByName(sPlotType);
        plot.setPlotType(type);

        // If the plot is not commercial, it has no profession
        if (type != PlotType.COMMERCIAL) {
            // Switching to any non-commercial type clears the profession. Switching back to
            // commercial leaves it unset, and the next lease then opens the shop menu.
            plot.setProfession(null);
        }

        // Save
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbp.type.success", plot.getName(), type.m_7912_()), false);
        return 1;
    }

    /**
     * Leases the plot with the player with the given parameters.
     *
     * @param removeSign True if the sign this command originated from is removed
     */
    private static int leasePlot(CommandSourceStack context, ServerPlayer target, boolean removeSign) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);

        // The plot ID is needed at the end to save the plot's blocks under the right key after the
        // lease.
        Optional<UUID> oPlotId = region.getPlotUUID(plot);
        if (oPlotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#leasePlot] Failed to load plot ID for an existing plot");
            return 0;
        }

        // Plot count of this type
        Predicate<DBPlot> countPredicate = candidate -> candidate.isTenant(target.m_142081_())
                && candidate.getPlotType() == plot.getPlotType();
        // Counts plots of the same type that the target already rents in this region only,
        // including this plot if they rent it. For example, with a maximum of 2 and two plots
        // already rented, 2 >= 2 refuses.
        int plotCount = 0;
        for (DBPlot other : region.getPlotMap().values()) {
            if (countPredicate.test(other)) {
                plotCount++;
            }
        }
        int maxCount = plot.getPlotType().getMaxPlotsPerPlayer();
        if (plotCount >= maxCount) {
            Component feedback = MessageUtils.component("commands.dbp.lease.failure", target.m_5446_().getString(), plotCount);
            context.m_81352_(feedback);
            // When removeSign is set the target may not be the source, so the target also receives
            // a red version of the refusal.
            if (removeSign) {
                target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.RED), false);
            }
            return 0;
        }

        // canLease runs only after the per-type limit passes, so a player at the limit sees the
        // count message even if canLease would also deny.
        PlotResult result = plot.canLease(target);
        if (result.deny()) {
            Component feedback = MessageUtils.component(result.getMessageKey());
            context.m_81352_(feedback);
            if (removeSign) {
                target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.RED), false);
            }
            return 0;
        }

        // lease receives the region data directly, and no m_77762_ call follows it in this method.
        plot.lease(level, data, target);

        // Message that signals success
        Component feedback = MessageUtils.component("commands.dbp.lease.success", target.m_5446_().getString());

        // Always save plot on lease success
        DBPlotData plotData = DBPlotData.get(level);
        // Uses the same savePlot call as the save command, with the plot's current bounds, every
        // time a lease succeeds.
        plotData.savePlot(oPlotId.get(), level, plot.getBounds());

        // Only remove our sign and message if we meant to
        if (removeSign) {
            // The block at the source position is broken only if it matches the tag checked below.
            // Any other block there stays.
            BlockPos pos = new BlockPos(context.m_81371_());
            BlockState blockState = context.m_81372_().m_8055_(pos);
            if (blockState.m_204336_(BlockTags.f_13068_)) {
                context.m_81372_().m_46961_(pos, false);
            }
            // The green success copy goes to the target only on the sign path. The source always
            // gets the plain feedback at the end.
            target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.GREEN), false);
        }
        // If this is a commercial plot that has no selected profession, open the shop menu
        if (plot.isType(PlotType.COMMERCIAL) && !plot.hasProfession()) {
            double balance = EconomyHandler.getBalance(context.m_81377_(), target.m_142081_());
            DBRegistry.MenuReg.openShopMenu(target, plot.getName(), balance, null);
            target.m_5661_(CivilianEvents.createMenuReminder(plot.getName()), false);
        }
        // This is the only feedback call in the file that passes true as its second argument.
        context.m_81354_(feedback, true);
        return 1;
    }

    /**
     * Validates names with the same pattern as setRegionName and rejects them with the same
     * exception.
     */
    private static int setPlotName(CommandSourceStack context, String name) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // Name requirements
        if (!name.isEmpty() && name.matches("[a-zA-Z_][0-9a-zA-Z_]{0,14}")) {
            plot.setName(name);
            data.m_77762_();

            context.m_81354_(MessageUtils.component("commands.dbp.name.success", name), false);
            return 1;
        } else {
            throw new CommandSyntaxException(INVALID_NAME_EXCEPTION, INVALID_NAME);
        }
    }

    private static int setPlotRent(CommandSourceStack context, double amount) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // The amount is already at least 1.0 because of the argument type, and this method adds no
        // other bound.
        plot.setRentAmount(amount);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbp.rent.success", amount), false);
        return 1;
    }

    private static int setPlotPeriod(CommandSourceStack context, int amount) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // The period is at least 1 because of the argument type. Its unit is whatever DBPlot uses.
        plot.setPeriod(amount);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbp.period.success", amount), false);
        return 1;
    }

    private static int setPlotAutorenew(CommandSourceStack context, boolean enabled) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        plot.setAutorenew(enabled);
        data.m_77762_();

        String key = enabled ? "enabled" : "disabled";
        context.m_81354_(MessageUtils.component("commands.dbp.autorenew.success." + key), false);
        // Disabling still saves and reports success, but the method returns 0, so the result
        // reflects the new setting rather than success.
        return enabled ? 1 : 0;
    }

    private static int getPlotPerm(CommandSourceStack context, String permName) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // Perm
        if (!plot.getPerms().getMap().containsKey(permName)) {
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        }
        boolean permValue = plot.getPerms().getMap().get(permName);

        context.m_81354_(MessageUtils.component("commands.dbp.perm.query", permName, permValue), false);
        return permValue ? 1 : 0;
    }

    private static int setPlotPerm(CommandSourceStack context, String permName, boolean value) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        String permKey = permName.toLowerCase(Locale.ENGLISH);

        // Perm
        if (!plot.getPerms().getMap().containsKey(permKey)) {
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        }
        // Only the tenant or a member of the admin group may change plot perms. Friends and the
        // region owner are refused unless they are in that group.
        if (!plot.isTenant(player.m_142081_()) && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
            Component feedback = MessageUtils.component("commands.dbp.perm.set.failure", plot.getName());
            context.m_81352_(feedback);
            return 0;
        }

        plot.getPerms().getMap().put(permKey, value);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbp.perm.set.success", permKey, value), false);
        return 1;
    }

    private static int listPlots(CommandSourceStack context, Predicate<DBPlot> test) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);

        // Filter plots
        Set<Map.Entry<UUID, DBPlot>> entrySet = new HashSet<>(region.getPlotMap().entrySet());
        entrySet.removeIf(e -> !test.test(e.getValue()));

        Component builder = new TextComponent("");

        // Append plot components
        for (Map.Entry<UUID, DBPlot> entry : entrySet) {
            // Passing false keeps each entry short, showing only the header, the profession for
            // commercial plots, the center and the rent line.
            builder.m_7360_().add(createPlotComponent(context, entry.getKey(), entry.getValue(), false));
        }

        Component feedback = MessageUtils.component("commands.dbp.list", entrySet.size());
        feedback.m_7360_().add(builder);

        context.m_81354_(feedback, false);
        // The returned value is the number of plots that passed the filter, so no matches returns
        // 0 after an empty list.
        return entrySet.size();
    }

    private static int queryPlot(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);

        // Resolves the UUID the same way savePlot does. An empty result is logged and returns 0.
        Optional<UUID> plotId = region.getPlotUUID(plot);
        if (plotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#queryPlot] Failed to load plot ID for an existing plot");
            return 0;
        }

        // Passing true adds full bounds, tenant, friends, rent timing and landlord to the block.
        context.m_81354_(createPlotComponent(context, plotId.get(), plot, true), false);
        return 1;
    }

    /**
     * Gets the name of the plot at this position.
     */
    private static int getPlotName(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbp.name.query", plot.getName());

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Gets the rent of the plot at this position.
     */
    private static int getPlotRent(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbp.rent.query", plot.getRentAmount());

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Gets the period of the plot at this position.
     */
    private static int getPlotPeriod(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbp.period.query", plot.getPeriod());

        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getPlotAutorenew(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        String key = plot.isAutorenew() ? "enabled" : "disabled";
        context.m_81354_(MessageUtils.component("commands.dbp.autorenew.query." + key), false);
        return 1;
    }

    private static int listPlotPerms(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        Component feedback = MessageUtils.component("commands.dbp.permlist", plot.getName());

        feedback.m_7360_().add(createPermsComponent(context, plot.getPerms(), false));

        context.m_81354_(feedback, false);
        return 1;
    }

    private static int removePlot(CommandSourceStack context, boolean revertPlots) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        // Remove plot
        RegionEvents.removePlot(context.m_81372_(), data, region, plot, revertPlots);

        Component feedback = MessageUtils.component("commands.dbp.remove", plot.getName());
        context.m_81354_(feedback, false);
        return 1;
    }

    private static int evictPlot(CommandSourceStack context, boolean cancel) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);
        // A plot without a tenant cannot be evicted, and the failure key names the plot.
        if (!plot.hasTenant()) {
            context.m_81352_(MessageUtils.component("commands.dbp.evict.failure", plot.getName()));
            return 0;
        }

        // cancel true clears the eviction flag and false sets it, so evict false works the same as
        // the bare command.
        plot.setEvicted(!cancel);
        // Save whenever we change the plot's properties
        data.m_77762_();

        Component tenantName = createPlayerComponent(context.m_81377_(), plot.getTenant());

        // Display feedback message
        if (!cancel) {
            // Remaining hours are worked out from the current game time and reported with the
            // scheduled eviction. This handler changes only the flag.
            int remainingHours = plot.getRemainingRentPeriod(level.m_46467_());
            context.m_81354_(MessageUtils.component("commands.dbp.evict.success", tenantName, plot.getName(), remainingHours), false);
        } else {
            context.m_81354_(MessageUtils.component("commands.dbp.evict.cancel", tenantName, plot.getName()), false);
        }

        return 1;
    }

    /**
     * Immediately evicts the plot tenant.
     */
    private static int evictPlotImmediately(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);
        if (!plot.hasTenant()) {
            context.m_81352_(MessageUtils.component("commands.dbp.evict.failure", plot.getName()));
            return 0;
        }

        // The tenant is read before evict runs, so the message can still name them if evict
        // changes the plot's tenant.
        UUID tenant = plot.getTenant();
        plot.setEvicted(true);

        // Evict immediately
        plot.evict(level, data);
        // Marked after evict so that whatever evict changed on the plot is recorded along with the
        // eviction flag.
        data.m_77762_();

        // Display feedback message
        Component tenantName = createPlayerComponent(context.m_81377_(), tenant);
        context.m_81354_(MessageUtils.component("commands.dbp.evict.now.success", tenantName, plot.getName()), false);
        return 1;
    }

    /**
     * Marks the plot as abandoned by its tenant, or removes a friend from the plot.
     */
    private static int leavePlot(CommandSourceStack context, boolean cancel) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        Player player = context.m_81375_();
        String playerName = player.m_5446_().getString();

        // If we are the tenant, mark the plot as abandoned
        if (plot.hasTenant() && plot.isTenant(player.m_142081_())) {
            plot.setAbandoned(!cancel);
            data.m_77762_();

            if (!cancel) {
                int remainingHours = plot.getRemainingRentPeriod(level.m_46467_());
                context.m_81354_(MessageUtils.component("commands.dbp.leave.success", playerName, plot.getName(), remainingHours), false);
            } else {
                context.m_81354_(MessageUtils.component("commands.dbp.evict.cancel", playerName, plot.getName()), false);
            }
            return 1;
        }
        // If we are a friend, remove ourselves
        else if (plot.hasTenant() && plot.getFriends().contains(player.m_142081_())) {
            plot.getFriends().remove(player.m_142081_());
            data.m_77762_();

            context.m_81354_(MessageUtils.component("commands.dbp.leave.friend.success", playerName, plot.getName()), false);
            return 1;
        }
        // Reached when the caller is neither the tenant nor a friend, which includes every plot
        // without a tenant.
        context.m_81352_(MessageUtils.component("commands.dbp.leave.failure", playerName, plot.getName()));
        return 0;
    }

    /**
     * Asks the tenant to confirm leaving the plot immediately.
     */
    private static int prepareLeavePlot(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);
        Player player = context.m_81375_();
        if (plot.hasTenant() && plot.isTenant(player.m_142081_())) {
            data.m_77762_();

            // The prompt is assembled in order: yellow warning, hint, then the clickable command
            // line.
            Component feedback = MessageUtils.component("commands.dbp.leave.now", plot.getName()).m_6881_().m_130940_(ChatFormatting.YELLOW);
            feedback.m_7360_().add(new TextComponent("\n"));
            feedback.m_7360_().add(MessageUtils.component("commands.dbp.leave.now.confirm_hint"));
            feedback.m_7360_().add(new TextComponent("\n"));

            // Clicking the line places the confirm command in the chat box instead of running it,
            // so the tenant still has to send it.
            String confirmCommand = "/dirtbag plot leave now confirm";
            feedback.m_7360_().add(new TextComponent(confirmCommand)
                    .m_130940_(ChatFormatting.WHITE)
                    .m_130938_(style -> style
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(confirmCommand)))
                            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, confirmCommand))));

            context.m_81354_(feedback, false);
            return 1;
        }

        context.m_81352_(MessageUtils.component("commands.dbp.leave.failure", player.m_5446_().getString(), plot.getName()));
        return 0;
    }

    /**
     * Lets the tenant leave the plot immediately.
     */
    private static int confirmLeavePlot(CommandSourceStack context) throws CommandSyntaxException {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);
        Player player = context.m_81375_();
        // Confirm does not depend on the prompt having run. It re-checks tenancy and then calls
        // evictPlotImmediately, which resolves the plot again from the same position.
        if (plot.hasTenant() && plot.isTenant(player.m_142081_())) {
            return evictPlotImmediately(context);
        }

        context.m_81352_(MessageUtils.component("commands.dbp.leave.failure", player.m_5446_().getString(), plot.getName()));
        return 0;
    }

    /**
     * Sends an invite to target player.
     */
    private static int inviteToPlot(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer source = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        // The region and plot UUIDs are stored in the invite, so accepting it can find the plot
        // later without a position.
        UUID regionId = data.getRegionUUID(region).get();
        UUID plotId = region.getPlotUUID(plot).get();

        // Can only invite if we are tenant or the region owner
        if (!plot.isTenant(source.m_142081_()) && !region.getOwner().equals(source.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.permission", plot.getName()));
            return 0;
        }
        // Already a friend
        if (plot.isTenantOrFriend(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.friend", target.m_5446_().getString(), plot.getName()));
            return 0;
        }
        // Exceeded max friend count
        int maxFriends = GarvoRix.CONFIG.MAX_FRIEND_COUNT.get();
        // Counts current friends only. For example, with a limit of 3 and three friends, 3 >= 3
        // refuses, and pending invites do not count toward the limit.
        if (plot.getFriends().size() >= maxFriends) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.max_friends", target.m_5446_().getString(), plot.getName(), plot.getFriends().size(), maxFriends));
            return 0;
        }

        // Check duplicate invite
        DBInviteData inviteData = DBInviteData.get(context.m_81377_());
        // The duplicate check is given only the two player IDs, not the plot, so the caller cannot
        // have a second pending invite to the same player for a different plot.
        if (inviteData.hasInvite(source.m_142081_(), target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.duplicate", target.m_5446_().getString()));
            return 0;
        }

        // Create and add invite
        Component inviteName = MessageUtils.component("message.invite.plot", new TextComponent(plot.getName())
                .m_130940_(ChatFormatting.GOLD));
        // The invite stores both players' IDs and display names, the gold plot label and the
        // current game time as its creation time.
        Invite invite = new PlotInvite(regionId, plotId, source.m_142081_(), source.m_5446_(),
                target.m_142081_(), target.m_5446_(), inviteName, level.m_46467_());
        // The status is set before the invite is stored, so a stored invite never lacks a status.
        invite.setStatus(InviteStatus.PENDING);
        inviteData.addInvite(invite);

        // Prompt user
        target.m_5661_(invite.createPrompt(target), false);

        // Inform sender
        context.m_81354_(MessageUtils.component("commands.dbp.invite.success", target.m_5446_().getString(), plot.getName()), false);
        return 1;
    }

    /**
     * Kicks the player from the plot.
     */
    private static int kickFromPlot(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        DBPlot plot = getPlotOrException(context, data);

        // Can kick if we are tenant, admin or police
        boolean hasPermission = plot.isTenant(player.m_142081_())
                || LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(),
                GarvoRix.CONFIG.POLICE_GROUP.get());
        if (!hasPermission) {
            context.m_81352_(MessageUtils.component("commands.dbp.kick.failure.permission", target.m_5446_().getString(), plot.getName()));
            return 0;
        }

        // Must be a friend to kick
        if (!plot.getFriends().contains(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.kick.failure.friend", target.m_5446_().getString(), plot.getName()));
            return 0;
        }

        // Remove friend
        plot.getFriends().remove(target.m_142081_());
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbp.kick.success", target.m_5446_().getString(), plot.getName()), false);
        return 1;
    }

    /**
     * Adds tool to help with generating DB plot signs.
     */
    private static int plotSign(CommandSourceStack context) throws CommandSyntaxException {
        // Built like the other tools, with a gold name and the DBSignTool tag entry as the marker.
        ItemStack signEditTool = new ItemStack(Items.f_42433_);
        signEditTool.m_41714_(MessageUtils.component("item.nbt.plot_sign_tool")
                .m_130940_(ChatFormatting.GOLD));
        signEditTool.m_41784_().m_128379_("DBSignTool", true);
        signEditTool.m_41663_(Enchantments.f_44986_, 1);

        Player player = context.m_81375_();
        player.m_150109_().m_36054_(signEditTool);

        Component feedback = MessageUtils.component("commands.dbp.sign", player.m_5446_().getString());
        context.m_81354_(feedback, false);

        return 1;
    }

    private static int showPlotBorder(CommandSourceStack context, boolean show) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        // The change is applied and sent to the client only if the player has the visualizer
        // capability. The feedback below is sent either way.
        player.getCapability(RegionModule.VISUALIZER_CAP).ifPresent((capability) -> {
            VisualizerCapability visualizerCapability = (VisualizerCapability) capability;
            visualizerCapability.setShowPlots(show);
            visualizerCapability.sendFlagsToClient(player);
        });
        if (show) {
            // The enabled message includes the configured maximum plot border range.
            context.m_81354_(MessageUtils.component("commands.dbp.border.enabled", GarvoRix.CONFIG.PLOT_BORDER_MAX_RANGE.get()), false);
        } else {
            context.m_81354_(MessageUtils.component("commands.dbp.border.disabled"), false);
        }
        return 1;
    }

    private static int openCoffer(CommandSourceStack context) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        // Opens the coffer menu for the source's player. The command has no arguments and does not
        // look up a region.
        DBRegistry.MenuReg.openCofferMenu(player);
        return 1;
    }

    // Static

    /**
     * Creates a hoverable chat component with region information.
     */
    public static Component createRegionComponent(CommandSourceStack context, UUID regionId, DBRegion region) {
        // Header
        Component builder = new TextComponent("\n");
        // The header is red and underlined. Hovering shows the region UUID and clicking copies it,
        // because the text itself shows only the name.
        builder.m_7360_().add(MessageUtils.component("region.name", region.getName())
                .m_130940_(ChatFormatting.RED)
                .m_130940_(ChatFormatting.UNDERLINE)
                .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(regionId.toString())))
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, regionId.toString()))));

        // Bounds
        BoundingBox box = region.getBounds();
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(MessageUtils.component("region.bounds",
                box.m_162395_(),
                box.m_162396_(),
                box.m_162398_(),
                box.m_162399_(),
                box.m_162400_(),
                box.m_162401_()));

        // Owner
        UUID owner = region.getOwner();
        builder.m_7360_().add(new TextComponent("\n"));
        // The owner is built with createPlayerComponent, so it falls back to the UUID string when
        // no profile is found.
        builder.m_7360_().add(MessageUtils.component("region.owner", createPlayerComponent(context.m_81377_(), owner))
                .m_130940_(ChatFormatting.GOLD));

        return builder;
    }

    /**
     * Creates a hoverable chat component with plot information.
     */
    public static Component createPlotComponent(CommandSourceStack context, UUID plotId, DBPlot plot, boolean verbose) {
        // Header
        Component builder = new TextComponent("\n");
        // Same header behaviour as regions, but aqua. Hovering shows the plot UUID and clicking
        // copies it.
        builder.m_7360_().add(MessageUtils.component("plot.name", plot.getName())
                .m_130940_(ChatFormatting.UNDERLINE)
                .m_130940_(ChatFormatting.AQUA)
                .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(plotId.toString())))
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, plotId.toString()))));

        // Show the profession of a commercial plot
        if (plot.isType(PlotType.COMMERCIAL)) {
            builder.m_7360_().add(new TextComponent("\n"));
            if (plot.hasProfession()) {
                // A stored profession ID that is missing from PROFESSION_MAP falls back to
                // Profession.EMPTY instead of failing.
                Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
                builder.m_7360_().add(MessageUtils.component("plot.profession", instance.getName())
                        .m_130940_(ChatFormatting.GOLD));
            } else {
                builder.m_7360_().add(MessageUtils.component("plot.profession.none")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }

        // Bounds/center
        BoundingBox box = plot.getBounds();
        builder.m_7360_().add(new TextComponent("\n"));
        // Verbose output shows all six bound coordinates. The short form shows only the box's
        // center block.
        if (verbose) {
            builder.m_7360_().add(MessageUtils.component("plot.bounds",
                    box.m_162395_(),
                    box.m_162396_(),
                    box.m_162398_(),
                    box.m_162399_(),
                    box.m_162400_(),
                    box.m_162401_()));
        } else {
            BlockPos center = box.m_162394_();
            builder.m_7360_().add(MessageUtils.component("plot.center",
                    center.m_123341_(),
                    center.m_123342_(),
                    center.m_123343_()));
        }

        // Rent and period
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(MessageUtils.component("plot.sign.rent",
                plot.getRentAmount(),
                plot.getPeriod()));

        // The short form used by listPlots ends after the rent line, so tenant, friends, timing
        // and landlord are only in query output.
        if (!verbose) {
            return builder;
        }

        // Tenant (if any)
        builder.m_7360_().add(new TextComponent("\n"));
        UUID tenant = plot.getTenant();
        // Tenant details, friends and rent timing appear only when the plot has a tenant.
        // Otherwise a single dash is shown.
        if (tenant != null) {
            Component tenantName = RegionCommands.createPlayerComponent(context.m_81377_(), tenant);
            builder.m_7360_().add(MessageUtils.component("plot.tenant", tenantName)
                    .m_130940_(ChatFormatting.GOLD));

            // Friends
            Component friendBuilder = new TextComponent("");
            // An empty friend list shows " -". Otherwise each friend goes on its own indented
            // line.
            if (plot.getFriends().isEmpty()) {
                friendBuilder.m_7360_().add(new TextComponent(" -"));
            } else {
                plot.getFriends().forEach(friendId -> {
                    friendBuilder.m_7360_().add(new TextComponent("\n  "));
                    friendBuilder.m_7360_().add(RegionCommands.createPlayerComponent(context.m_81377_(), friendId)
                            .m_6881_().m_130940_(ChatFormatting.YELLOW));
                });
            }
            builder.m_7360_().add(new TextComponent("\n"));
            // getString flattens the friend list to plain text, so the yellow colour and
            // per-friend hover and click styling are lost and only names remain.
            builder.m_7360_().add(MessageUtils.component("plot.friends", friendBuilder.getString()));

            // Rent timing
            long gameTime = context.m_81372_().m_46467_();
            builder.m_7360_().add(new TextComponent("\n"));
            // Both ages are elapsed game ticks converted by DBPlot.ticksToHours: time since the
            // rental began and time since the current period began.
            builder.m_7360_().add(MessageUtils.component("plot.rent_first_paid",
                    DBPlot.ticksToHours(gameTime - plot.getRentalTimestamp())));
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(MessageUtils.component("plot.rent_last_paid",
                    DBPlot.ticksToHours(gameTime - plot.getPeriodTimestamp())));
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(MessageUtils.component("plot.remaining_period",
                    plot.getRemainingRentPeriod(gameTime)));
        } else {
            builder.m_7360_().add(MessageUtils.component("plot.tenant", "-"));
        }

        // Landlord
        UUID owner = plot.getRealtor();
        builder.m_7360_().add(new TextComponent("\n"));
        // The landlord shown is the plot's realtor, not the region owner.
        builder.m_7360_().add(MessageUtils.component("plot.owner", createPlayerComponent(context.m_81377_(), owner)));
        return builder;
    }

    /**
     * Creates a hoverable chat component with perms information.
     */
    public static Component createPermsComponent(CommandSourceStack context, RegionPerms perms, boolean regionPerms) {
        Component builder = new TextComponent("");
        String regionOrPlot = (regionPerms ? "region" : "plot");

        // Append perms
        for (Map.Entry<String, Boolean> entry : perms.getMap().entrySet()) {
            builder.m_7360_().add(new TextComponent("\n"));
            MutableComponent pair = new TextComponent("\"" + entry.getKey() + "\"=").m_130940_(ChatFormatting.WHITE);

            ChatFormatting color = (entry.getValue() ? ChatFormatting.GREEN : ChatFormatting.RED);
            pair.m_7360_().add(new TextComponent(entry.getValue().toString()).m_130940_(color));

            String commandSuggestion = "/dirtbag " + regionOrPlot + " perm " + entry.getKey();
            builder.m_7360_().add(pair.m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(commandSuggestion)))
                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, commandSuggestion))));
        }
        return builder;
    }

    // Helper

    /**
     * Gets the region at the command's target position, throwing exception if not found.
     */
    public static DBRegion getRegionOrException(CommandSourceStack context, DBRegionData data) throws CommandSyntaxException {
        // The source position is turned into a BlockPos before the lookup, so any point inside a
        // block finds the same region.
        BlockPos pos = new BlockPos(context.m_81371_());
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if (oRegion.isEmpty()) {
            throw new CommandSyntaxException(NO_REGION_FOUND_EXCEPTION, NO_REGION_FOUND);
        }
        return oRegion.get();
    }

    /**
     * Gets the plot at the command's target position, throwing exception if not found.
     */
    public static DBPlot getPlotOrException(CommandSourceStack context, DBRegionData data) throws CommandSyntaxException {
        BlockPos pos = new BlockPos(context.m_81371_());
        // The region lookup is repeated here instead of calling getRegionOrException, so the plot
        // search is limited to the region containing the position and each failure throws its own
        // exception.
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if (oRegion.isEmpty()) {
            throw new CommandSyntaxException(NO_REGION_FOUND_EXCEPTION, NO_REGION_FOUND);
        }
        DBRegion region = oRegion.get();
        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if (oPlot.isEmpty()) {
            throw new CommandSyntaxException(NO_PLOT_FOUND_EXCEPTION, NO_PLOT_FOUND);
        }
        return oPlot.get();
    }

    /**
     * Creates a chat component representing the player with the given UUID.
     */
    public static Component createPlayerComponent(MinecraftServer server, UUID player) {
        String targetDisplayName = getPlayerName(server, player);

        // Hover for UUID
        Component targetName = new TextComponent(targetDisplayName)
                .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130833_,
                                new HoverEvent.EntityTooltipInfo(EntityType.f_20532_, player, new TextComponent(targetDisplayName))))
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, player.toString())));
        return targetName;
    }

    /**
     * Gets the name of the player with the given UUID.
     */
    public static String getPlayerName(MinecraftServer server, UUID player) {
        // The name comes from the server's stored profiles. When none is found, the UUID string is
        // returned, so callers always get non-empty text.
        Optional<GameProfile> oProfile = server.m_129927_().m_11002_(player);
        if (oProfile.isPresent()) {
            return oProfile.get().getName();
        } else {
            return player.toString();
        }
    }
}
