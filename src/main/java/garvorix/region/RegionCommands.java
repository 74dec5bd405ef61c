/*
 * Builds the Brigadier command trees for regions and plots, registers them, and implements each
 * command against the region data of the source's level. Every handler loads DBRegionData for the
 * source level, finds the region or plot under the source's position through getRegionOrException
 * or getPlotOrException, and either reads a value or changes the DBRegion or DBPlot. Most changes
 * are followed by m_77762_ on that data. Handlers return 1 on success and 0 when refused, or
 * return a count or a flag value. Three helpers build chat text with hover and click actions for
 * listing and query output.
 */
package garvorix.region;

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

import garvorix.GarvoRix;
import garvorix.integration.LuckPermsHandler;
import garvorix.region.saveddata.DBPlotData;
import garvorix.region.saveddata.DBRegionData;
import garvorix.util.CommandUtils;
import garvorix.util.MessageUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class RegionCommands
{
    /**
     * Used twice for a missing region: as the message of the exception type, and again as the
     * message passed when getRegionOrException and getPlotOrException throw.
     */
    private static final Message NO_REGION_FOUND = new LiteralMessage("No region found at this position");
    private static final CommandExceptionType NO_REGION_FOUND_EXCEPTION = new SimpleCommandExceptionType(NO_REGION_FOUND);

    /**
     * Thrown only by getPlotOrException, when a region exists at the position but none of its
     * plots covers it.
     */
    private static final Message NO_PLOT_FOUND = new LiteralMessage("No plot found at this position");
    private static final CommandExceptionType NO_PLOT_FOUND_EXCEPTION = new SimpleCommandExceptionType(NO_PLOT_FOUND);

    /**
     * The 1-15 limit matches the regex used by setRegionName and setPlotName: one letter or
     * underscore, then up to 14 letters, digits or underscores. So "Market_1" is accepted, while
     * "Market-1" and "3rd" are rejected.
     */
    private static final Message INVALID_NAME = new LiteralMessage("Invalid name (1-15 characters)");
    private static final CommandExceptionType INVALID_NAME_EXCEPTION = new SimpleCommandExceptionType(INVALID_NAME);

    /**
     * The message shows the perm name as the user typed it, although the lookup that failed used
     * the lowercased key.
     */
    private static final DynamicCommandExceptionType UNKNOWN_PERM_EXCEPTION = new DynamicCommandExceptionType(s -> {
        return new LiteralMessage("Unknown perm '" + s.toString() + "'");
    });

    /**
     * Region builders go through registerDbr and plot builders through registerDbp. Several
     * literal names (list, permlist, edit, create, remove, name, query, perm) exist in both
     * groups, so each builder must stay with its helper. The click suggestions built below assume
     * the two groups sit under "/dirtbag region" and "/dirtbag plot".
     */
    public static void register(RegisterCommandsEvent event)
    {
        CommandDispatcher<CommandSourceStack> commandSource = event.getDispatcher();
        CommandUtils.registerDbr(commandSource, regionEdit());
        CommandUtils.registerDbr(commandSource, regionCreate());
        CommandUtils.registerDbr(commandSource, regionList());
        CommandUtils.registerDbr(commandSource, regionPermList());
        CommandUtils.registerDbr(commandSource, regionRemove());
        CommandUtils.registerDbr(commandSource, regionName());
        CommandUtils.registerDbr(commandSource, regionQuery());
        CommandUtils.registerDbr(commandSource, regionPerm());
        CommandUtils.registerDbp(commandSource, plotList());
        CommandUtils.registerDbp(commandSource, plotPermList());
        CommandUtils.registerDbp(commandSource, plotEdit());
        CommandUtils.registerDbp(commandSource, plotCreate());
        CommandUtils.registerDbp(commandSource, plotSign());
        CommandUtils.registerDbp(commandSource, plotRemove());
        CommandUtils.registerDbp(commandSource, plotLease());
        CommandUtils.registerDbp(commandSource, plotLeaseToSelf());
        CommandUtils.registerDbp(commandSource, plotSeize());
        CommandUtils.registerDbp(commandSource, plotSave());
        CommandUtils.registerDbp(commandSource, plotLoad());
        CommandUtils.registerDbp(commandSource, plotRent());
        CommandUtils.registerDbp(commandSource, plotPeriod());
        CommandUtils.registerDbp(commandSource, plotEvict());
        CommandUtils.registerDbp(commandSource, plotAutorenew());
        CommandUtils.registerDbp(commandSource, plotName());
        CommandUtils.registerDbp(commandSource, plotEscrow());
        CommandUtils.registerDbp(commandSource, plotLeave());
        CommandUtils.registerDbp(commandSource, plotInvite());
        CommandUtils.registerDbp(commandSource, plotKick());
        CommandUtils.registerDbp(commandSource, plotQuery());
        CommandUtils.registerDbp(commandSource, plotPerm());
    }

    /**
     * Takes no arguments and does not depend on the source's position; it only hands out the
     * region tool through editRegion.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionEdit()
    {
        return Commands.m_82127_("edit")
            .executes(context -> {
                return editRegion(context.getSource());
            });
    }

    /**
     * The command result is the number of regions, as returned by listRegions.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionList()
    {
        return Commands.m_82127_("list")
            .executes(context -> {
                return listRegions(context.getSource());
            });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> regionQuery()
    {
        return Commands.m_82127_("query")
            .executes(context -> {
                return queryRegion(context.getSource());
            });
    }

    /**
     * A bare "name" reads the current name, and "name <word>" sets it. StringArgumentType.word()
     * stops at whitespace, so a name with spaces never reaches setRegionName; the regex there
     * handles the remaining rules.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionName()
    {
        return Commands.m_82127_("name")
            .executes(context -> {
                return getRegionName(context.getSource());
            })
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(context -> {
                    return setRegionName(context.getSource(), StringArgumentType.getString(context, "name"));
                }));
    }

    /**
     * There is no executes on the bare "perm" literal, so a perm name is required. One argument
     * reads the perm, and adding a boolean writes it.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionPerm()
    {
        return Commands.m_82127_("perm")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(context -> {
                    return getRegionPerm(context.getSource(), StringArgumentType.getString(context, "name"));
                })
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                    .executes(context -> {
                        return setRegionPerm(
                            context.getSource(),
                            StringArgumentType.getString(context, "name"),
                            BoolArgumentType.getBool(context, "value")
                        );
                    })));
    }

    /**
     * Lists every perm of the region under the source, with click suggestions pointing at the
     * region perm command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionPermList()
    {
        return Commands.m_82127_("permlist")
            .executes(context -> {
                return listRegionPerms(context.getSource());
            });
    }

    /**
     * Both corners are required and are passed unchanged to createRegion, which leaves validation
     * to RegionEvents.attemptCreateRegion.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionCreate()
    {
        return Commands.m_82127_("create")
            .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                    .executes(context -> {
                        return createRegion(
                            context.getSource(),
                            BlockPosArgument.m_118242_(context, "start"),
                            BlockPosArgument.m_118242_(context, "end")
                        );
                    })));
    }

    /**
     * A bare "remove" reverts plots (revert = true), while "remove false" removes the region
     * without reverting them.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> regionRemove()
    {
        return Commands.m_82127_("remove")
            .executes(context -> {
                return removeRegion(context.getSource(), true);
            })
            .then(Commands.m_82129_("revert", BoolArgumentType.bool())
                .executes(context -> {
                    return removeRegion(context.getSource(), BoolArgumentType.getBool(context, "revert"));
                }));
    }

    /**
     * Lists only the plots of the region under the source's position, not every plot in the level.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotList()
    {
        return Commands.m_82127_("list")
            .executes(context -> {
                return listPlots(context.getSource());
            });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> plotPermList()
    {
        return Commands.m_82127_("permlist")
            .executes(context -> {
                return listPlotPerms(context.getSource());
            });
    }

    /**
     * Like regionEdit, this only gives out a tool item, here the plot tool from editPlot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEdit()
    {
        return Commands.m_82127_("edit")
            .executes(context -> {
                return editPlot(context.getSource());
            });
    }

    /**
     * Same argument shape as regionCreate. RegionEvents.attemptCreatePlot decides whether the
     * corners are acceptable.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotCreate()
    {
        return Commands.m_82127_("create")
            .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                    .executes(context -> {
                        return createPlot(
                            context.getSource(),
                            BlockPosArgument.m_118242_(context, "start"),
                            BlockPosArgument.m_118242_(context, "end")
                        );
                    })));
    }

    /**
     * Gives out the sign tool through the plotSign(CommandSourceStack) overload. The two overloads
     * differ only in their parameters.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSign()
    {
        return Commands.m_82127_("sign")
            .executes(context -> {
                return plotSign(context.getSource());
            });
    }

    /**
     * Saves the plot under the source through DBPlotData; loadPlot uses the same plot id for the
     * reverse operation.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSave()
    {
        return Commands.m_82127_("save")
            .executes(context -> {
                return savePlot(context.getSource());
            });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> plotLoad()
    {
        return Commands.m_82127_("load")
            .executes(context -> {
                return loadPlot(context.getSource());
            });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> plotQuery()
    {
        return Commands.m_82127_("query")
            .executes(context -> {
                return queryPlot(context.getSource());
            });
    }

    /**
     * Same defaulting as regionRemove: a bare "remove" reverts, and "remove false" does not.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotRemove()
    {
        return Commands.m_82127_("remove")
            .executes(context -> {
                return removePlot(context.getSource(), true);
            })
            .then(Commands.m_82129_("revert", BoolArgumentType.bool())
                .executes(context -> {
                    return removePlot(context.getSource(), BoolArgumentType.getBool(context, "revert"));
                }));
    }

    /**
     * Three forms exist. A bare "evict" schedules an eviction (cancel = false). "evict true"
     * clears the evicted flag. "evict now" calls evictPlotImmediately and skips the scheduled
     * path.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEvict()
    {
        return Commands.m_82127_("evict")
            .executes(context -> {
                return evictPlot(context.getSource(), false);
            })
            .then(Commands.m_82129_("cancel", BoolArgumentType.bool())
                .executes(context -> {
                    return evictPlot(context.getSource(), BoolArgumentType.getBool(context, "cancel"));
                }))
            .then(Commands.m_82127_("now")
                .executes(context -> {
                    return evictPlotImmediately(context.getSource());
                }));
    }

    /**
     * A bare "leave" marks the plot abandoned for a tenant, or removes a friend. "leave true"
     * cancels the abandonment. "leave now" only prints a confirmation prompt, and only "leave now
     * confirm" actually evicts.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLeave()
    {
        return Commands.m_82127_("leave")
            .executes(context -> {
                return leavePlot(context.getSource(), false);
            })
            .then(Commands.m_82129_("cancel", BoolArgumentType.bool())
                .executes(context -> {
                    return leavePlot(context.getSource(), BoolArgumentType.getBool(context, "cancel"));
                }))
            .then(Commands.m_82127_("now")
                .executes(context -> {
                    return prepareLeavePlot(context.getSource());
                })
                .then(Commands.m_82127_("confirm")
                    .executes(context -> {
                        // The confirm step checks tenancy again by itself, because the confirm
                        // command can be typed directly without going through prepareLeavePlot
                        // first. A non-tenant gets the leave failure message and result 0.
                        ServerPlayer player = context.getSource().m_81375_();
                        DBPlot plot = getPlotOrException(context.getSource(), DBRegionData.get(context.getSource().m_81372_()));
                        if (!plot.isTenant(player.m_142081_())) {
                            context.getSource().m_81352_(MessageUtils.component("commands.dbp.leave.failure", player.m_5446_().getString(), plot.getName()));
                            return 0;
                        }
                        // Leaving immediately reuses the forced-eviction path, so it behaves
                        // exactly like "evict now" issued by someone else.
                        return evictPlotImmediately(context.getSource());
                    }))
            );
    }

    public static LiteralArgumentBuilder<CommandSourceStack> plotName()
    {
        return Commands.m_82127_("name")
            .executes(context -> {
                return getPlotName(context.getSource());
            })
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(context -> {
                    return setPlotName(context.getSource(), StringArgumentType.getString(context, "name"));
                }));
    }

    /**
     * doubleArg(1.0) rejects rents below 1.0 at parse time, so setPlotRent never sees zero or a
     * negative amount.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotRent()
    {
        return Commands.m_82127_("rent")
            .executes(context -> {
                return getPlotRent(context.getSource());
            })
            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(1.0))
                .executes(context -> {
                    return setPlotRent(context.getSource(), DoubleArgumentType.getDouble(context, "amount"));
                }));
    }

    /**
     * The amount is unbounded and may be negative, which withdraws escrow. addPlotEscrow clamps it
     * so the total stays within range.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEscrow()
    {
        return Commands.m_82127_("escrow")
            .executes(context -> {
                return getPlotEscrow(context.getSource());
            })
            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                .executes(context -> {
                    return addPlotEscrow(context.getSource(), DoubleArgumentType.getDouble(context, "amount"));
                }));
    }

    /**
     * integer(1) makes 1 the smallest period that setPlotPeriod can receive.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotPeriod()
    {
        return Commands.m_82127_("period")
            .executes(context -> {
                return getPlotPeriod(context.getSource());
            })
            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                .executes(context -> {
                    return setPlotPeriod(context.getSource(), IntegerArgumentType.getInteger(context, "amount"));
                }));
    }

    /**
     * A bare "autorenew" reports the current setting, and a boolean argument changes it.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotAutorenew()
    {
        return Commands.m_82127_("autorenew")
            .executes(context -> {
                return getPlotAutorenew(context.getSource());
            })
            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                .executes(context -> {
                    return setPlotAutorenew(context.getSource(), BoolArgumentType.getBool(context, "enabled"));
                }));
    }

    /**
     * Same shape as regionPerm, but applied to the perm map of the plot under the source.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotPerm()
    {
        return Commands.m_82127_("perm")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(context -> {
                    return getPlotPerm(context.getSource(), StringArgumentType.getString(context, "name"));
                })
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                    .executes(context -> {
                        return setPlotPerm(
                            context.getSource(),
                            StringArgumentType.getString(context, "name"),
                            BoolArgumentType.getBool(context, "value")
                        );
                    })));
    }

    /**
     * Without the second argument, remove_sign defaults to false. In that case leasePlot sends
     * messages only to the source and leaves the block at the source position alone.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLease()
    {
        return Commands.m_82127_("lease")
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .executes(context -> {
                    return leasePlot(context.getSource(), EntityArgument.m_91474_(context, "target"), false);
                })
                .then(Commands.m_82129_("remove_sign", BoolArgumentType.bool())
                    .executes(context -> {
                        return leasePlot(context.getSource(), EntityArgument.m_91474_(context, "target"), BoolArgumentType.getBool(context, "remove_sign"));
                    })));
    }

    /**
     * A bare "seize" seizes (true), and "seize false" releases. Both run the same canSeize check
     * and overwrite the same perms in seizePlot.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotSeize()
    {
        return Commands.m_82127_("seize")
            .executes(context -> {
                return seizePlot(context.getSource(), true);
            })
            .then(Commands.m_82129_("state", BoolArgumentType.bool())
                .executes(context -> {
                    return seizePlot(context.getSource(), BoolArgumentType.getBool(context, "state"));
                }));
    }

    /**
     * Leases to the source player with removeSign = true. leasePlot then also messages that player
     * directly and clears the block at the source's own position if it matches the tag checked
     * there.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotLeaseToSelf()
    {
        return Commands.m_82127_("leasetoself")
            .executes(context -> {
                return leasePlot(context.getSource(), context.getSource().m_81375_(), true);
            });
    }

    /**
     * kickFromPlot decides whether the source may remove the target from the plot's friends.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotKick()
    {
        return Commands.m_82127_("kick")
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .executes(context -> {
                    return kickFromPlot(context.getSource(), EntityArgument.m_91474_(context, "target"));
                }));
    }

    /**
     * inviteToPlot adds the target to the friends of the plot under the source.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotInvite()
    {
        return Commands.m_82127_("invite")
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .executes(context -> {
                    return inviteToPlot(context.getSource(), EntityArgument.m_91474_(context, "target"));
                }));
    }

    /**
     * The position check, overlap rules and storage all happen in
     * RegionEvents.attemptCreateRegion. An empty Optional yields the generic failure message and
     * result 0. On success, the message shows the six bounds of the region as it was stored, not
     * the raw start and end arguments.
     */
    private static int createRegion(CommandSourceStack context, BlockPos start, BlockPos end) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        DBRegionData data = DBRegionData.get(context.m_81372_());
        Optional<DBRegion> oRegion = RegionEvents.attemptCreateRegion(player, data, start, end);
        if (oRegion.isPresent()) {
            BoundingBox box = oRegion.get().getBounds();
            Component feedback = MessageUtils.component(
                "message.region.create.success",
                player.m_5446_().getString(),
                box.m_162395_(),
                box.m_162396_(),
                box.m_162398_(),
                box.m_162399_(),
                box.m_162400_(),
                box.m_162401_()
            );
            context.m_81354_(feedback, false);
            return 1;
        }
        Component feedback = MessageUtils.component("commands.dbr.create.failure");
        context.m_81354_(feedback, false);
        return 0;
    }

    /**
     * The name is red and the boolean NBT key is "DBRegionTool". The plot and sign tools use
     * "DBPlotTool" and "DBSignTool", so each tool carries its own distinct key. Nothing is checked
     * about the source's position or permissions here.
     */
    private static int editRegion(CommandSourceStack context) throws CommandSyntaxException
    {
        ItemStack regionEditTool = new ItemStack(Items.f_42390_);
        regionEditTool.m_41714_(MessageUtils.component("item.nbt.region_edit_tool").m_130940_(ChatFormatting.RED));
        regionEditTool.m_41784_().m_128379_("DBRegionTool", true);
        regionEditTool.m_41663_(Enchantments.f_44986_, 1);
        Player player = context.m_81375_();
        player.m_150109_().m_36054_(regionEditTool);
        Component feedback = MessageUtils.component("commands.dbr.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * The region is resolved before the name is validated. Outside a region, the user gets "No
     * region found" even for a bad name. A valid name is stored, m_77762_ is called on the data,
     * and the new name is echoed.
     */
    private static int setRegionName(CommandSourceStack context, String name) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        if (!name.isEmpty() && name.matches("[a-zA-Z_][0-9a-zA-Z_]{0,14}")) {
            region.setName(name);
            data.m_77762_();
            Component feedback = MessageUtils.component("commands.dbr.name.success", name);
            context.m_81354_(feedback, false);
            return 1;
        }
        // Invalid names throw instead of returning 0, so the failure reaches the user as a command
        // syntax error carrying INVALID_NAME.
        throw new CommandSyntaxException(INVALID_NAME_EXCEPTION, INVALID_NAME);
    }

    /**
     * Sends no feedback of its own and always returns 1 once a region is found. Unlike removePlot,
     * it prints no confirmation here.
     */
    private static int removeRegion(CommandSourceStack context, boolean revertPlots) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        RegionEvents.removeRegion(context.m_81372_(), data, region, revertPlots);
        return 1;
    }

    /**
     * The id is found by looking up the region object in the data rather than from the position.
     * If that lookup comes back empty, the method only logs an error and returns 0, and the user
     * gets no message.
     */
    private static int queryRegion(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        Optional<UUID> oRegionId = data.getRegionUUID(region);
        if (oRegionId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#queryRegion] Failed to load region ID for an existing region");
            return 0;
        }
        context.m_81354_(createRegionComponent(context, oRegionId.get(), region), false);
        return 1;
    }

    /**
     * Throws nothing when there are no regions: the header is sent with 0 and no entries. Each
     * entry begins with its own newline, so entries appear one per line in map iteration order.
     * The result is the region count.
     */
    private static int listRegions(CommandSourceStack context)
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        Map<UUID, DBRegion> map = data.getRegionMap();
        Component builder = new TextComponent("");
        for (Map.Entry<UUID, DBRegion> entry : map.entrySet()) {
            builder.m_7360_().add(createRegionComponent(context, entry.getKey(), entry.getValue()));
        }
        Component feedback = MessageUtils.component("commands.dbr.list", map.size());
        feedback.m_7360_().add(builder);
        context.m_81354_(feedback, false);
        return map.size();
    }

    /**
     * Passing true makes createPermsComponent build "/dirtbag region perm ..." suggestions.
     */
    private static int listRegionPerms(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbr.permlist", region.getName());
        feedback.m_7360_().add(createPermsComponent(context, region.getPerms(), true));
        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getRegionName(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbr.name.query", region.getName());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * The key is lowercased with Locale.ENGLISH, so "Enter" and "ENTER" both read "enter". The
     * perm's value doubles as the command result: 1 for true, 0 for false.
     */
    private static int getRegionPerm(CommandSourceStack context, String permName) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        String permKey = permName.toLowerCase(Locale.ENGLISH);
        if (!region.getPerms().getMap().containsKey(permKey))
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        boolean permValue = region.getPerms().getMap().get(permKey);
        context.m_81354_(MessageUtils.component("commands.dbr.perm.query", permName, permValue), false);
        return permValue ? 1 : 0;
    }

    /**
     * The steps run in this order: resolve the region, check that the perm key exists, then
     * require the source to be the region owner or in the configured admin group. Only keys
     * already in the map can be set, and the stored and echoed key is the lowercased one.
     */
    private static int setRegionPerm(CommandSourceStack context, String permName, boolean value) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        String permKey = permName.toLowerCase(Locale.ENGLISH);
        if (!region.getPerms().getMap().containsKey(permKey))
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        if (!player.m_142081_().equals(region.getOwner()) && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
            Component feedback = MessageUtils.component("commands.dbr.perm.set.failure", region.getName());
            context.m_81352_(feedback);
            return 0;
        }
        region.getPerms().getMap().put(permKey, value);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbr.perm.set.success", permKey, value), false);
        return 1;
    }

    /**
     * Same construction as editRegion, with a green name and the "DBPlotTool" key.
     */
    private static int editPlot(CommandSourceStack context) throws CommandSyntaxException
    {
        ItemStack plotEditTool = new ItemStack(Items.f_42391_);
        plotEditTool.m_41714_(MessageUtils.component("item.nbt.plot_edit_tool").m_130940_(ChatFormatting.GREEN));
        plotEditTool.m_41784_().m_128379_("DBPlotTool", true);
        plotEditTool.m_41663_(Enchantments.f_44986_, 1);
        Player player = context.m_81375_();
        player.m_150109_().m_36054_(plotEditTool);
        Component feedback = MessageUtils.component("commands.dbp.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * The region is resolved only to turn the plot object into its id through region.getPlotUUID.
     * getPlotOrException resolves the region again from the same position. The number returned by
     * savePlot is both shown in the message and used as the command result.
     */
    private static int savePlot(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        Optional<UUID> oPlotId = region.getPlotUUID(plot);
        if (oPlotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#savePlot] Failed to load plot ID for an existing plot");
            return 0;
        }
        DBPlotData plotData = DBPlotData.get(level);
        int size = plotData.savePlot(oPlotId.get(), level, plot.getBounds());
        context.m_81354_(MessageUtils.component("commands.dbp.save", size, plot.getName()), false);
        return size;
    }

    /**
     * Mirrors savePlot, but calls loadPlot with the same id and bounds. The number it returns
     * becomes both the message argument and the command result.
     */
    private static int loadPlot(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        Optional<UUID> oPlotId = region.getPlotUUID(plot);
        if (oPlotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#loadPlot] Failed to load plot ID for an existing plot");
            return 0;
        }
        DBPlotData plotData = DBPlotData.get(level);
        int size = plotData.loadPlot(oPlotId.get(), level, plot.getBounds());
        context.m_81354_(MessageUtils.component("commands.dbp.load", size, plot.getName()), false);
        return size;
    }

    /**
     * Same flow as createRegion, but through RegionEvents.attemptCreatePlot and with the plot
     * messages.
     */
    private static int createPlot(CommandSourceStack context, BlockPos start, BlockPos end) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        DBRegionData data = DBRegionData.get(context.m_81372_());
        Optional<DBPlot> oPlot = RegionEvents.attemptCreatePlot(player, data, start, end);
        if (oPlot.isPresent()) {
            BoundingBox box = oPlot.get().getBounds();
            Component feedback = MessageUtils.component(
                "message.plot.create.success",
                player.m_5446_().getString(),
                box.m_162395_(),
                box.m_162396_(),
                box.m_162398_(),
                box.m_162399_(),
                box.m_162400_(),
                box.m_162401_()
            );
            context.m_81354_(feedback, false);
            return 1;
        }
        Component feedback = MessageUtils.component("commands.dbp.create.failure");
        context.m_81354_(feedback, false);
        return 0;
    }

    /**
     * canSeize is checked whether seize is true or false, so a denial blocks releasing as well as
     * seizing. Both directions write enter = true, use_block = true and use_redstone = false,
     * overwriting earlier values of those three keys.
     */
    private static int seizePlot(CommandSourceStack context, boolean seize) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        PlotResult result = plot.canSeize();
        if (result.deny()) {
            context.m_81352_(MessageUtils.component(result.getMessageKey()));
            return 0;
        }
        plot.setSeized(seize);
        plot.getPerms().getMap().put("enter", true);
        plot.getPerms().getMap().put("use_block", true);
        plot.getPerms().getMap().put("use_redstone", false);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.seize." + (seize ? "success" : "cancel"), plot.getName()), false);
        return 1;
    }

    /**
     * The steps run in order: resolve the plot id, enforce the per-player plot cap, ask canLease,
     * lease, then save a snapshot of the plot's blocks through DBPlotData. With removeSign,
     * refusals and the success message are also sent to the target, red or green. This matters
     * when the target is not the source.
     */
    private static int leasePlot(CommandSourceStack context, ServerPlayer target, boolean removeSign) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        Optional<UUID> oPlotId = region.getPlotUUID(plot);
        if (oPlotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#leasePlot] Failed to load plot ID for an existing plot");
            return 0;
        }
        // Only plots in this same region count toward the cap. For example, with
        // MAX_PLOTS_PER_PLAYER = 2 and a target who is already tenant of 2 plots here, the lease
        // is refused with count 2 before canLease is asked.
        int plotCount = 0;
        for (DBPlot p : region.getPlotMap().values()) {
            if (p.isTenant(target.m_142081_()))
                ++plotCount;
        }
        if (plotCount >= GarvoRix.CONFIG.MAX_PLOTS_PER_PLAYER.get()) {
            Component feedback = MessageUtils.component("commands.dbp.lease.failure", target.m_5446_().getString(), plotCount);
            context.m_81352_(feedback);
            if (removeSign)
                target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.RED), false);
            return 0;
        }
        PlotResult result = plot.canLease(target);
        if (result.deny()) {
            Component feedback = MessageUtils.component(result.getMessageKey());
            context.m_81352_(feedback);
            if (removeSign)
                target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.RED), false);
            return 0;
        }
        plot.lease(level, data, target);
        Component feedback = MessageUtils.component("commands.dbp.lease.success", target.m_5446_().getString());
        DBPlotData plotData = DBPlotData.get(level);
        // The snapshot is taken right after the lease, using the plot's bounds and the same id
        // that savePlot and loadPlot use.
        plotData.savePlot(oPlotId.get(), level, plot.getBounds());
        if (removeSign) {
            // The block at the command source's own position is cleared only if its state matches
            // the tag. Running the command from anywhere else leaves the world untouched.
            BlockPos pos = new BlockPos(context.m_81371_());
            BlockState blockState = context.m_81372_().m_8055_(pos);
            if (blockState.m_204336_(BlockTags.f_13068_)) {
                context.m_81372_().m_46961_(pos, false);
            }
            target.m_5661_(feedback.m_6881_().m_130940_(ChatFormatting.GREEN), false);
        }
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * The name rules match setRegionName. No tenant or owner check is made here, so any source
     * that reaches this command can rename the plot under it.
     */
    private static int setPlotName(CommandSourceStack context, String name) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        if (!name.isEmpty() && name.matches("[a-zA-Z_][0-9a-zA-Z_]{0,14}")) {
            plot.setName(name);
            data.m_77762_();
            context.m_81354_(MessageUtils.component("commands.dbp.name.success", name), false);
            return 1;
        }
        throw new CommandSyntaxException(INVALID_NAME_EXCEPTION, INVALID_NAME);
    }

    /**
     * The lower bound of 1.0 comes from the argument parser. This method stores the amount without
     * further checks.
     */
    private static int setPlotRent(CommandSourceStack context, double amount) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        plot.setRentAmount(amount);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.rent.success", amount), false);
        return 1;
    }

    /**
     * With escrow 50, an amount of -80 is clamped to -50, leaving 0, and an amount of 30 raises
     * the escrow to 80. The message reports the new total read back from the plot, not the
     * requested amount.
     */
    private static int addPlotEscrow(CommandSourceStack context, double amount) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        // Keep the resulting escrow between 0 and Double.MAX_VALUE
        double amountToAdd = Mth.m_14008_(amount, -plot.getEscrow(), Double.MAX_VALUE - plot.getEscrow());
        plot.addEscrow(amountToAdd);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.escrow.success", plot.getEscrow()), false);
        return 1;
    }

    /**
     * Stores the period as given; the parser guarantees it is at least 1.
     */
    private static int setPlotPeriod(CommandSourceStack context, int amount) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        plot.setPeriod(amount);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.period.success", amount), false);
        return 1;
    }

    /**
     * The result is 1 when enabling and 0 when disabling, even though both succeed. The message
     * key ends in enabled or disabled to match.
     */
    private static int setPlotAutorenew(CommandSourceStack context, boolean enabled) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        plot.setAutorenew(enabled);
        data.m_77762_();
        String key = enabled ? "enabled" : "disabled";
        context.m_81354_(MessageUtils.component("commands.dbp.autorenew.success." + key), false);
        return enabled ? 1 : 0;
    }

    /**
     * Same lookup as getRegionPerm, applied to the plot's own perm map. The result is 1 for true
     * and 0 for false.
     */
    private static int getPlotPerm(CommandSourceStack context, String permName) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        String permKey = permName.toLowerCase(Locale.ENGLISH);
        if (!plot.getPerms().getMap().containsKey(permKey))
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
        boolean permValue = plot.getPerms().getMap().get(permKey);
        context.m_81354_(MessageUtils.component("commands.dbp.perm.query", permName, permValue), false);
        return permValue ? 1 : 0;
    }

    /**
     * Writing requires being the plot's tenant or being in the admin group. The realtor gets no
     * special treatment here. This differs from setRegionPerm, which accepts the region owner.
     */
    private static int setPlotPerm(CommandSourceStack context, String permName, boolean value) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        String permKey = permName.toLowerCase(Locale.ENGLISH);
        if (!plot.getPerms().getMap().containsKey(permKey))
            throw UNKNOWN_PERM_EXCEPTION.create(permName);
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

    /**
     * Uses the non-verbose plot text, so each entry shows only the name, bounds and rent line. The
     * result is the number of plots in the region.
     */
    private static int listPlots(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        Map<UUID, DBPlot> map = region.getPlotMap();
        Component builder = new TextComponent("");
        for (Map.Entry<UUID, DBPlot> entry : map.entrySet()) {
            builder.m_7360_().add(createPlotComponent(context, entry.getKey(), entry.getValue(), false));
        }
        Component feedback = MessageUtils.component("commands.dbp.list", map.size());
        feedback.m_7360_().add(builder);
        context.m_81354_(feedback, false);
        return map.size();
    }

    /**
     * Resolves the plot id the same way as savePlot, then sends the verbose text with the tenant,
     * friends, timing and owner lines.
     */
    private static int queryPlot(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        Optional<UUID> oPlotId = region.getPlotUUID(plot);
        if (oPlotId.isEmpty()) {
            GarvoRix.LOGGER.error("[RegionCommands#queryPlot] Failed to load plot ID for an existing plot");
            return 0;
        }
        context.m_81354_(createPlotComponent(context, oPlotId.get(), plot, true), false);
        return 1;
    }

    /**
     * Each plain getter from here on returns 1 whatever the stored value is.
     */
    private static int getPlotName(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbp.name.query", plot.getName());
        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getPlotRent(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbp.rent.query", plot.getRentAmount());
        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getPlotEscrow(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbp.escrow.query", plot.getEscrow());
        context.m_81354_(feedback, false);
        return 1;
    }

    private static int getPlotPeriod(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbp.period.query", plot.getPeriod());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Returns 1 whether autorenew is on or off, unlike setPlotAutorenew.
     */
    private static int getPlotAutorenew(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        String key = plot.isAutorenew() ? "enabled" : "disabled";
        context.m_81354_(MessageUtils.component("commands.dbp.autorenew.query." + key), false);
        return 1;
    }

    /**
     * Passing false makes the suggestions read "/dirtbag plot perm ...".
     */
    private static int listPlotPerms(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Component feedback = MessageUtils.component("commands.dbp.permlist", plot.getName());
        feedback.m_7360_().add(createPermsComponent(context, plot.getPerms(), false));
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * The plot's name is read after RegionEvents.removePlot returns. This works because the local
     * reference to the plot object is still held.
     */
    private static int removePlot(CommandSourceStack context, boolean revertPlots) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = getRegionOrException(context, data);
        DBPlot plot = getPlotOrException(context, data);
        RegionEvents.removePlot(context.m_81372_(), data, region, plot, revertPlots);
        Component feedback = MessageUtils.component("commands.dbp.remove", plot.getName());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Fails with result 0 when the plot has no tenant. Otherwise it sets the evicted flag to
     * !cancel, so "evict true" clears the flag even if no eviction was pending. When scheduling,
     * it reports the hours left in the current rent period at the level's current game time.
     */
    private static int evictPlot(CommandSourceStack context, boolean cancel) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        if (!plot.hasTenant()) {
            context.m_81352_(MessageUtils.component("commands.dbp.evict.failure", plot.getName()));
            return 0;
        }
        plot.setEvicted(!cancel);
        data.m_77762_();
        String tenantName = getPlayerName(context.m_81377_(), plot.getTenant());
        if (!cancel) {
            int remainingHours = plot.getRemainingRentPeriod(level.m_46467_());
            context.m_81354_(MessageUtils.component("commands.dbp.evict.success", tenantName, plot.getName(), remainingHours), false);
        } else {
            context.m_81354_(MessageUtils.component("commands.dbp.evict.cancel", tenantName, plot.getName()), false);
        }
        return 1;
    }

    /**
     * The tenant UUID is captured before plot.evict runs, so the name lookup for the message does
     * not depend on what evict leaves in the plot. The player list lookup finds no one when the
     * tenant is offline, and its result is passed to evict as is.
     */
    private static int evictPlotImmediately(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        if (!plot.hasTenant()) {
            context.m_81352_(MessageUtils.component("commands.dbp.evict.failure", plot.getName()));
            return 0;
        }
        UUID tenant = plot.getTenant();
        Player player = context.m_81377_().m_6846_().m_11259_(tenant);
        plot.setEvicted(true);
        plot.evict(player, level, data);
        data.m_77762_();
        String tenantName = getPlayerName(context.m_81377_(), tenant);
        context.m_81354_(MessageUtils.component("commands.dbp.evict.now.success", tenantName, plot.getName()), false);
        return 1;
    }

    /**
     * A tenant toggles the abandoned flag with the same !cancel rule as evictPlot, and the cancel
     * case reuses the evict.cancel message key. A friend of a tenanted plot is simply removed from
     * the friends set, and the cancel flag is ignored for them. Anyone else gets the failure
     * message and result 0.
     */
    private static int leavePlot(CommandSourceStack context, boolean cancel) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Player player = context.m_81375_();
        String playerName = player.m_5446_().getString();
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
        if (plot.hasTenant() && plot.getFriends().contains(player.m_142081_())) {
            plot.getFriends().remove(player.m_142081_());
            data.m_77762_();
            context.m_81354_(MessageUtils.component("commands.dbp.leave.friend.success", playerName, plot.getName()), false);
            return 1;
        }
        context.m_81352_(MessageUtils.component("commands.dbp.leave.failure", playerName, plot.getName()));
        return 0;
    }

    /**
     * Makes no change to the plot. For a tenant, it builds a yellow notice, a hint line, and a
     * clickable line that puts "/dirtbag plot leave now confirm" into the chat box without running
     * it. Non-tenants get the leave failure message.
     */
    private static int prepareLeavePlot(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        Player player = context.m_81375_();
        if (plot.hasTenant() && plot.isTenant(player.m_142081_())) {
            data.m_77762_();
            Component feedback = MessageUtils.component("commands.dbp.leave.now", plot.getName()).m_6881_().m_130940_(ChatFormatting.YELLOW);
            feedback.m_7360_().add(new TextComponent("\n"));
            feedback.m_7360_().add(MessageUtils.component("commands.dbp.leave.now.confirm_hint"));
            feedback.m_7360_().add(new TextComponent("\n"));
            String confirmCommand = "/dirtbag plot leave now confirm";
            feedback.m_7360_().add(
                new TextComponent(confirmCommand).m_130940_(ChatFormatting.WHITE).m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(confirmCommand)))
                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, confirmCommand)))
            );
            context.m_81354_(feedback, false);
            return 1;
        }
        context.m_81352_(MessageUtils.component("commands.dbp.leave.failure", player.m_5446_().getString(), plot.getName()));
        return 0;
    }

    /**
     * Refuses a target who is already the tenant or a friend. It then enforces MAX_FRIEND_COUNT:
     * with a cap of 3 and 3 friends, the refusal shows 3 and 3. This method does not check who the
     * source is.
     */
    private static int inviteToPlot(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        if (plot.isTenantOrFriend(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.friend", target.m_5446_().getString(), plot.getName()));
            return 0;
        }
        int maxFriends = GarvoRix.CONFIG.MAX_FRIEND_COUNT.get();
        if (plot.getFriends().size() >= maxFriends) {
            context.m_81352_(MessageUtils.component("commands.dbp.invite.failure.max_friends", target.m_5446_().getString(), plot.getName(), plot.getFriends().size(), maxFriends));
            return 0;
        }
        plot.getFriends().add(target.m_142081_());
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.invite.success", target.m_5446_().getString(), plot.getName()), false);
        return 1;
    }

    /**
     * Permission comes first: the source must be the tenant, or in the admin or police group. Only
     * players in the friends set can be removed, so a tenant cannot be kicked this way.
     */
    private static int kickFromPlot(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = getPlotOrException(context, data);
        boolean hasPermission = plot.isTenant(player.m_142081_())
            || LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get());
        if (!hasPermission) {
            context.m_81352_(MessageUtils.component("commands.dbp.kick.failure.permission", target.m_5446_().getString(), plot.getName()));
            return 0;
        }
        if (!plot.getFriends().contains(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.dbp.kick.failure.friend", target.m_5446_().getString(), plot.getName()));
            return 0;
        }
        plot.getFriends().remove(target.m_142081_());
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands.dbp.kick.success", target.m_5446_().getString(), plot.getName()), false);
        return 1;
    }

    /**
     * Same construction as editRegion, with a gold name and the "DBSignTool" key.
     */
    private static int plotSign(CommandSourceStack context) throws CommandSyntaxException
    {
        ItemStack signEditTool = new ItemStack(Items.f_42433_);
        signEditTool.m_41714_(MessageUtils.component("item.nbt.plot_sign_tool").m_130940_(ChatFormatting.GOLD));
        signEditTool.m_41784_().m_128379_("DBSignTool", true);
        signEditTool.m_41663_(Enchantments.f_44986_, 1);
        Player player = context.m_81375_();
        player.m_150109_().m_36054_(signEditTool);
        Component feedback = MessageUtils.component("commands.dbp.sign", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Produces a block that starts with a newline, so listRegions can append entries one after
     * another. The name line copies the region UUID on click, and the owner line shows the
     * resolved player name and copies the owner UUID.
     */
    private static Component createRegionComponent(CommandSourceStack context, UUID regionId, DBRegion region)
    {
        Component builder = new TextComponent("\n");
        builder.m_7360_().add(
            MessageUtils.component("region.name", region.getName()).m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.UNDERLINE)
                .m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(regionId.toString())))
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, regionId.toString())))
        );
        BoundingBox box = region.getBounds();
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(
            MessageUtils.component(
                "region.bounds",
                box.m_162395_(),
                box.m_162396_(),
                box.m_162398_(),
                box.m_162399_(),
                box.m_162400_(),
                box.m_162401_()
            )
        );
        UUID owner = region.getOwner();
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(
            MessageUtils.component("region.owner", getPlayerName(context.m_81377_(), owner)).m_130940_(ChatFormatting.GOLD)
                .m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(owner.toString())))
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, owner.toString())))
        );
        return builder;
    }

    /**
     * The compact form has three lines: name, bounds, and rent with period. Only verbose adds
     * tenant details or a "-" placeholder, followed by the realtor shown as the owner line.
     */
    private static Component createPlotComponent(CommandSourceStack context, UUID plotId, DBPlot plot, boolean verbose)
    {
        Component builder = new TextComponent("\n");
        builder.m_7360_().add(
            MessageUtils.component("plot.name", plot.getName()).m_130940_(ChatFormatting.UNDERLINE).m_130940_(ChatFormatting.AQUA)
                .m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(plotId.toString())))
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, plotId.toString())))
        );
        BoundingBox box = plot.getBounds();
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(
            MessageUtils.component(
                "plot.bounds",
                box.m_162395_(),
                box.m_162396_(),
                box.m_162398_(),
                box.m_162399_(),
                box.m_162400_(),
                box.m_162401_()
            )
        );
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(
            MessageUtils.component(
                "plot.sign.rent",
                plot.getRentAmount(),
                plot.getPeriod()
            )
        );
        if (!verbose)
            return builder;
        builder.m_7360_().add(new TextComponent("\n"));
        // A null tenant selects the vacant layout. Friends and rent timing are shown only for a
        // tenanted plot.
        UUID tenant = plot.getTenant();
        if (tenant != null) {
            String tenantName = RegionCommands.getPlayerName(context.m_81377_(), tenant);
            builder.m_7360_().add(
                MessageUtils.component("plot.tenant", tenantName).m_130940_(ChatFormatting.GOLD)
                    .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(tenant.toString())))
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, tenant.toString())))
            );
            // An empty friend set becomes " -". Otherwise each friend's name goes on its own line,
            // indented two spaces. The result is flattened with getString and inserted as the
            // single argument of plot.friends.
            Component friendBuilder = new TextComponent("");
            if (plot.getFriends().isEmpty()) {
                friendBuilder.m_7360_().add(new TextComponent(" -"));
            } else {
                plot.getFriends().forEach(friendId -> {
                    friendBuilder.m_7360_().add(new TextComponent("\n  "));
                    friendBuilder.m_7360_().add(
                        new TextComponent(RegionCommands.getPlayerName(context.m_81377_(), friendId)).m_130940_(ChatFormatting.YELLOW)
                            .m_130938_(style -> style
                                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(friendId.toString())))
                                .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, friendId.toString())))
                    );
                });
            }
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(
                MessageUtils.component(
                    "plot.friends",
                    friendBuilder.getString()
                )
            );
            // Both durations are game-time differences in ticks converted by DBPlot.ticksToHours.
            // For example, a game time of 30000 and a rental timestamp of 6000 pass 24000 ticks.
            long gameTime = context.m_81372_().m_46467_();
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(
                MessageUtils.component(
                    "plot.rent_first_paid",
                    DBPlot.ticksToHours(gameTime - plot.getRentalTimestamp())
                )
            );
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(
                MessageUtils.component(
                    "plot.rent_last_paid",
                    DBPlot.ticksToHours(gameTime - plot.getPeriodTimestamp())
                )
            );
            builder.m_7360_().add(new TextComponent("\n"));
            builder.m_7360_().add(
                MessageUtils.component("plot.remaining_period",
                    plot.getRemainingRentPeriod(gameTime)
                )
            );
        } else {
            builder.m_7360_().add(
                MessageUtils.component(
                    "plot.tenant",
                    "-"
                )
            );
        }
        UUID owner = plot.getRealtor();
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(
            MessageUtils.component("plot.owner", getPlayerName(context.m_81377_(), owner))
                .m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(owner.toString())))
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, owner.toString())))
        );
        return builder;
    }

    /**
     * Writes one line per perm in map iteration order, as "key"=value with true in green and false
     * in red. Clicking a line suggests, for example, "/dirtbag region perm enter", which sends the
     * user to the matching read or write command.
     */
    private static Component createPermsComponent(CommandSourceStack context, RegionPerms perms, boolean regionPerms)
    {
        Component builder = new TextComponent("");
        String regionOrPlot = regionPerms ? "region" : "plot";
        for (Map.Entry<String, Boolean> entry : perms.getMap().entrySet()) {
            builder.m_7360_().add(new TextComponent("\n"));
            MutableComponent pair = new TextComponent("\"" + entry.getKey() + "\"=").m_130940_(ChatFormatting.WHITE);
            ChatFormatting color = entry.getValue() ? ChatFormatting.GREEN : ChatFormatting.RED;
            pair.m_7360_().add(new TextComponent(entry.getValue().toString()).m_130940_(color));
            String commandSuggestion = "/dirtbag " + regionOrPlot + " perm " + entry.getKey();
            builder.m_7360_().add(
                pair.m_130938_(style -> style
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(commandSuggestion)))
                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, commandSuggestion)))
            );
        }
        return builder;
    }

    /**
     * Resolves the block position built from the source's position and throws NO_REGION_FOUND when
     * no region covers it. Every region handler depends on this, so the source's location alone
     * decides which region a command acts on.
     */
    public static DBRegion getRegionOrException(CommandSourceStack context, DBRegionData data) throws CommandSyntaxException
    {
        BlockPos pos = new BlockPos(context.m_81371_());
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if (oRegion.isEmpty())
            throw new CommandSyntaxException(NO_REGION_FOUND_EXCEPTION, NO_REGION_FOUND);
        return oRegion.get();
    }

    /**
     * Looks up the region first, then the plot inside that region. The user therefore sees either
     * "No region found" or "No plot found", depending on which step came back empty.
     */
    public static DBPlot getPlotOrException(CommandSourceStack context, DBRegionData data) throws CommandSyntaxException
    {
        BlockPos pos = new BlockPos(context.m_81371_());
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if (oRegion.isEmpty())
            throw new CommandSyntaxException(NO_REGION_FOUND_EXCEPTION, NO_REGION_FOUND);
        DBRegion region = oRegion.get();
        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if (oPlot.isEmpty())
            throw new CommandSyntaxException(NO_PLOT_FOUND_EXCEPTION, NO_PLOT_FOUND);
        return oPlot.get();
    }

    /**
     * Looks up the UUID through the server's profile lookup. For a player with no known profile,
     * it falls back to the UUID text, so messages always have something to display.
     */
    public static String getPlayerName(MinecraftServer server, UUID player)
    {
        Optional<GameProfile> oProfile = server.m_129927_().m_11002_(player);
        if (oProfile.isPresent())
            return oProfile.get().getName();
        return player.toString();
    }
}
