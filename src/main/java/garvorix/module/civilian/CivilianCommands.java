/*
 * Builds and registers the Brigadier command trees for the civilian features: /dbs for commercial
 * plots, their professions and the shop menu; /renewable for blocks that respawn from loot tables;
 * /dbz for named zones and their road flag; and /dbi for player invites. Each command builder
 * returns a literal node whose executes lambdas only read arguments and pass them to a private
 * handler. register attaches every node to the dispatcher, either through a CommandUtils prefix
 * helper or directly. Handlers read per-level or per-server saved data, change it, and reply with
 * translated MessageUtils components. They usually return 0 after reporting a failure and 1, or a
 * count, on success, while some lookups throw CommandSyntaxException instead.
 */
package garvorix.module.civilian;

import com.google.common.collect.Maps;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.module.civilian.invite.Invite;
import garvorix.module.civilian.invite.InviteStatus;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.renewable.IRenewableHolder;
import garvorix.module.civilian.renewable.RenewableEntry;
import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.module.civilian.saveddata.DBRenewableData;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.civilian.zone.DBZone;
import garvorix.module.region.RegionCommands;
import garvorix.module.region.RegionModule;
import garvorix.module.region.capability.VisualizerCapability;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.CommandUtils;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * All members are static, and there is no instance state: constants, command builders, handlers
 * and two public zone helpers that other code can call without building commands.
 */
public final class CivilianCommands
{
    // Arguments
    private static final String PROFESSION = "profession";
    /**
     * Loot table IDs whose full string contains this text count as renewable ones. The suggestion
     * filter and both the add and fill handlers test with contains, so the text may appear
     * anywhere in the ID string.
     */
    private static final String RENEWABLE_SUBSTRING = "gameplay/renewable";

    // Exceptions
    private static final Dynamic2CommandExceptionType ERROR_AREA_TOO_LARGE = new Dynamic2CommandExceptionType((maxSize, size) -> new TranslatableComponent("commands.fill.toobig", maxSize, size));
    /**
     * These are the three failures of getZoneOrException. The ID variant covers an explicit UUID
     * with no map entry. The simple ones cover an executor block that lies in no zone or in more
     * than one.
     */
    private static final DynamicCommandExceptionType ERROR_NO_ZONE_FOUND_WITH_ID = new DynamicCommandExceptionType((id) -> new TranslatableComponent("commands.dbz.no_zone_found_with_id", id));
    private static final SimpleCommandExceptionType ERROR_NO_ZONE_FOUND = new SimpleCommandExceptionType(new TranslatableComponent("commands.dbz.no_zone_found"));
    private static final SimpleCommandExceptionType ERROR_MULTIPLE_ZONES_FOUND = new SimpleCommandExceptionType(new TranslatableComponent("commands.dbz.multiple_zones_found"));

    // Suggestions
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PROFESSION = (context, builder) -> SharedSuggestionProvider.m_82926_(CivilianModule.PROFESSION_MAP.keySet(), builder);
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_RENEWABLE_LOOT_TABLE = (context, builder) -> {
        // The IDs are collected into a new HashSet, so the removeIf below only changes this local
        // set and not whatever collection the server lookup handed back.
        Set<ResourceLocation> lootTableIds = new HashSet<>(context.getSource().m_81377_().m_129898_().m_79195_());
        // Only IDs whose string contains RENEWABLE_SUBSTRING are kept. For example,
        // 'garvorix:gameplay/renewable/ore' stays, while 'minecraft:chests/simple_dungeon' is
        // dropped from the suggestions.
        lootTableIds.removeIf(id -> !id.toString().contains(RENEWABLE_SUBSTRING));
        return SharedSuggestionProvider.m_82926_(lootTableIds, builder);
    };

    /**
     * Registers all commands.
     */
    public static void register(RegisterCommandsEvent event)
    {
        // Several of these builders return a root literal named by PROFESSION. Brigadier's
        // addChild merges nodes that share a name and then merges their children. This is what
        // lets the separate list, set, remove, lock and unlock trees end up side by side under one
        // profession node.
        CommandUtils.registerDbs(event.getDispatcher(), plotEdit());
        CommandUtils.registerDbs(event.getDispatcher(), plotList());
        CommandUtils.registerDbs(event.getDispatcher(), plotQuery());
        CommandUtils.registerDbs(event.getDispatcher(), professionList());
        CommandUtils.registerDbs(event.getDispatcher(), professionSet());
        CommandUtils.registerDbs(event.getDispatcher(), professionRemove());
        CommandUtils.registerDbs(event.getDispatcher(), professionLock());
        CommandUtils.registerDbs(event.getDispatcher(), professionUnlock());
        CommandUtils.registerDbs(event.getDispatcher(), shopMenu());

        // The /renewable trees go straight to the dispatcher, with no prefix helper. All four
        // start with a 'renewable' literal and are merged the same way. add, fill and remove each
        // carry m_6761_(2) on their own child node, while list has no requires call at all.
        event.getDispatcher().register(renewableAdd());
        event.getDispatcher().register(renewableFill());
        event.getDispatcher().register(renewableRemove());
        event.getDispatcher().register(renewableList());

        CommandUtils.registerDbz(event.getDispatcher(), zoneEdit());
        CommandUtils.registerDbz(event.getDispatcher(), zoneList());
        CommandUtils.registerDbz(event.getDispatcher(), zoneCreate());
        CommandUtils.registerDbz(event.getDispatcher(), zoneRemove());
        CommandUtils.registerDbz(event.getDispatcher(), zoneName());
        CommandUtils.registerDbz(event.getDispatcher(), zoneQuery());
        CommandUtils.registerDbz(event.getDispatcher(), zoneRoad());
        CommandUtils.registerDbz(event.getDispatcher(), zoneBorder());

        // accept and deny act on invites addressed to the executor, picking one by sender. renew
        // and cancel act on invites the executor sent, picking one by target.
        CommandUtils.registerDbi(event.getDispatcher(), inviteAccept());
        CommandUtils.registerDbi(event.getDispatcher(), inviteDeny());
        CommandUtils.registerDbi(event.getDispatcher(), inviteRenew());
        CommandUtils.registerDbi(event.getDispatcher(), inviteCancel());
        CommandUtils.registerDbi(event.getDispatcher(), inviteList());
    }

    ///////////////////////////////////////////////////////////////
    // /dbs edit

    /**
     * Returns the literal {@code edit} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotEdit()
    {
        // This command takes no arguments. editPlot reads the executor through m_81375_, because
        // it places the tool in that player's inventory.
        return Commands.m_82127_("edit")
                .executes((context) -> {
                    return editPlot(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbs list

    /**
     * Returns the literal {@code list} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotList()
    {
        // There are two forms. A bare list shows every commercial plot in the executor's region,
        // and the profession argument narrows the list. listPlots rewrites a 'minecraft' namespace
        // to 'garvorix', so a plain path such as 'baker' matches 'garvorix:baker'.
        return Commands.m_82127_("list")
                .executes((context) -> {
                    return listPlots(context.getSource(), null);
                })
                .then(Commands.m_82129_(PROFESSION, ResourceLocationArgument.m_106984_())
                        .suggests(SUGGEST_PROFESSION)
                        .executes((context) -> {
                            return listPlots(context.getSource(), ResourceLocationArgument.m_107011_(context, PROFESSION));
                        })
                );
    }

    ///////////////////////////////////////////////////////////////
    // /dbs query

    /**
     * Returns the literal {@code query} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> plotQuery()
    {
        // The command needs no argument, because queryProfession works on the plot found from the
        // executor through RegionCommands.
        return Commands.m_82127_("query")
                .executes((context) -> {
                    return queryProfession(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbs menu

    /**
     * Returns the literal {@code menu} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> shopMenu()
    {
        // The menu opens only for a commercial plot and for a player who passes the access check
        // in openShopMenu.
        return Commands.m_82127_("menu")
                .executes(context -> {
                    return openShopMenu(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbs profession list

    /**
     * Returns the literal {@code list} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> professionList()
    {
        return Commands.m_82127_(PROFESSION)
                .then(Commands.m_82127_("list")
                        .executes((context) -> {
                            return listProfessions(context.getSource());
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbs profession set

    /**
     * Returns the literal {@code set} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> professionSet()
    {
        // Only set takes a profession argument. The sibling remove branch calls the same handler
        // with null, which skips validation and clears the plot's profession.
        return Commands.m_82127_(PROFESSION)
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_(PROFESSION, ResourceLocationArgument.m_106984_())
                                .suggests(SUGGEST_PROFESSION)
                                .executes((context) -> {
                                    return setProfession(context.getSource(), ResourceLocationArgument.m_107011_(context, PROFESSION));
                                })));
    }

    ///////////////////////////////////////////////////////////////
    // /dbs profession remove

    /**
     * Returns the literal {@code remove} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> professionRemove()
    {
        return Commands.m_82127_(PROFESSION)
                .then(Commands.m_82127_("remove")
                        .executes((context) -> {
                            return setProfession(context.getSource(), null);
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbs profession lock

    /**
     * Returns the literal {@code lock} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> professionLock()
    {
        // lock and unlock mirror set and remove, but they go through lockProfession. That handler
        // also turns the plot commercial when needed and records the lock flag alongside the ID.
        return Commands.m_82127_(PROFESSION)
                .then(Commands.m_82127_("lock")
                        .then(Commands.m_82129_(PROFESSION, ResourceLocationArgument.m_106984_())
                                .suggests(SUGGEST_PROFESSION)
                                .executes((context) -> {
                                    return lockProfession(context.getSource(), ResourceLocationArgument.m_107011_(context, PROFESSION));
                                })));
    }

    ///////////////////////////////////////////////////////////////
    // /dbs profession unlock

    /**
     * Returns the literal {@code unlock} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> professionUnlock()
    {
        return Commands.m_82127_(PROFESSION)
                .then(Commands.m_82127_("unlock")
                        .executes((context) -> {
                            return lockProfession(context.getSource(), null);
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /renewable add

    /**
     * Returns the literal {@code add} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> renewableAdd()
    {
        // The optional trailing arguments nest, so each shorter form fills in the rest with
        // defaults. pos and loot_table alone use RenewableEntry.DEFAULT_DELAY, DEFAULT_DEVIATION
        // and requires_solid false. Adding delay keeps the default deviation, and adding deviation
        // keeps requires_solid false. longArg(0L) makes delay and deviation reject negative values
        // while parsing.
        return Commands.m_82127_("renewable")
                .then(Commands.m_82127_("add").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("loot_table", ResourceLocationArgument.m_106984_())
                                        .suggests(SUGGEST_RENEWABLE_LOOT_TABLE)
                                        .executes((context) -> {
                                            return addRenewable(context.getSource(),
                                                    BlockPosArgument.m_118242_(context, "pos"),
                                                    ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                    RenewableEntry.DEFAULT_DELAY,
                                                    RenewableEntry.DEFAULT_DEVIATION,
                                                    false);
                                        })
                                        .then(Commands.m_82129_("delay", LongArgumentType.longArg(0L))
                                                .executes((context) -> {
                                                    return addRenewable(context.getSource(),
                                                            BlockPosArgument.m_118242_(context, "pos"),
                                                            ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                            LongArgumentType.getLong(context, "delay"),
                                                            RenewableEntry.DEFAULT_DEVIATION,
                                                            false);
                                                })
                                                .then(Commands.m_82129_("deviation", LongArgumentType.longArg(0L))
                                                        .executes((context) -> {
                                                            return addRenewable(context.getSource(),
                                                                    BlockPosArgument.m_118242_(context, "pos"),
                                                                    ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                                    LongArgumentType.getLong(context, "delay"),
                                                                    LongArgumentType.getLong(context, "deviation"),
                                                                    false);
                                                        })
                                                        .then(Commands.m_82129_("requires_solid", BoolArgumentType.bool())
                                                                .executes((context) -> {
                                                                    return addRenewable(context.getSource(),
                                                                            BlockPosArgument.m_118242_(context, "pos"),
                                                                            ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                                            LongArgumentType.getLong(context, "delay"),
                                                                            LongArgumentType.getLong(context, "deviation"),
                                                                            BoolArgumentType.getBool(context, "requires_solid"));
                                                                })))))));
    }

    ///////////////////////////////////////////////////////////////
    // /renewable fill

    /**
     * Returns the literal {@code fill} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> renewableFill()
    {
        // This uses the same default chain as renewable add. Every branch passes the start and end
        // arguments to BoundingBox.m_162375_ to form the fill area before calling fillRenewable.
        return Commands.m_82127_("renewable")
                .then(Commands.m_82127_("fill").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("loot_table", ResourceLocationArgument.m_106984_())
                                                .suggests(SUGGEST_RENEWABLE_LOOT_TABLE)
                                                .executes((context) -> {
                                                    return fillRenewable(context.getSource(),
                                                            BoundingBox.m_162375_(BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")),
                                                            ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                            RenewableEntry.DEFAULT_DELAY,
                                                            RenewableEntry.DEFAULT_DEVIATION,
                                                            false);
                                                })
                                                .then(Commands.m_82129_("delay", LongArgumentType.longArg(0L))
                                                        .executes((context) -> {
                                                            return fillRenewable(context.getSource(),
                                                                    BoundingBox.m_162375_(BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")),
                                                                    ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                                    LongArgumentType.getLong(context, "delay"),
                                                                    RenewableEntry.DEFAULT_DEVIATION,
                                                                    false);
                                                        })
                                                        .then(Commands.m_82129_("deviation", LongArgumentType.longArg(0L))
                                                                .executes((context) -> {
                                                                    return fillRenewable(context.getSource(),
                                                                            BoundingBox.m_162375_(BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")),
                                                                            ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                                            LongArgumentType.getLong(context, "delay"),
                                                                            LongArgumentType.getLong(context, "deviation"),
                                                                            false);
                                                                })
                                                                .then(Commands.m_82129_("requires_solid", BoolArgumentType.bool())
                                                                        .executes((context) -> {
                                                                            return fillRenewable(context.getSource(),
                                                                                    BoundingBox.m_162375_(BlockPosArgument.m_118242_(context, "start"), BlockPosArgument.m_118242_(context, "end")),
                                                                                    ResourceLocationArgument.m_107011_(context, "loot_table"),
                                                                                    LongArgumentType.getLong(context, "delay"),
                                                                                    LongArgumentType.getLong(context, "deviation"),
                                                                                    BoolArgumentType.getBool(context, "requires_solid"));
                                                                        }))))))));
    }

    ///////////////////////////////////////////////////////////////
    // /renewable remove

    /**
     * Returns the literal {@code remove} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> renewableRemove()
    {
        // Like add and fill, this requires m_6761_(2) on the source before the pos argument is
        // even offered.
        return Commands.m_82127_("renewable")
                .then(Commands.m_82127_("remove").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes((context) -> {
                                    return removeRenewable(context.getSource(), BlockPosArgument.m_118242_(context, "pos"));
                                })));
    }

    ///////////////////////////////////////////////////////////////
    // /renewable list

    /**
     * Returns the literal {@code list} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> renewableList()
    {
        // list has no requires call, so any source that reaches /renewable can run it. The
        // optional blockpos limits the output to the chunk containing that position.
        return Commands.m_82127_("renewable")
                .then(Commands.m_82127_("list")
                        .executes((context) -> {
                            return listRenewable(context.getSource(), null);
                        })
                        .then(Commands.m_82129_("blockpos", BlockPosArgument.m_118239_())
                                .executes((context) -> {
                                    return listRenewable(context.getSource(), BlockPosArgument.m_118242_(context, "blockpos"));
                                })));
    }

    ///////////////////////////////////////////////////////////////
    // /dbz edit

    /**
     * Returns the literal {@code edit} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneEdit()
    {
        return Commands.m_82127_("edit")
                .executes((context) -> {
                    return editZone(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbz list

    /**
     * Returns the literal {@code list} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneList()
    {
        return Commands.m_82127_("list")
                .executes((context) -> {
                    return listZones(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbz create

    /**
     * Returns the literal {@code create} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneCreate()
    {
        // Every zone created here gets isRoad true. The name argument is a greedy string, so it
        // takes the rest of the input, spaces included. Without it, the zone is named 'Unnamed'.
        return Commands.m_82127_("create")
                .then(Commands.m_82129_("start", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("end", BlockPosArgument.m_118239_())
                                .executes((context) -> {
                                    return createZone(context.getSource(),
                                            BlockPosArgument.m_118242_(context, "start"),
                                            BlockPosArgument.m_118242_(context, "end"),
                                            "Unnamed",
                                            true);
                                })
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes((context) -> {
                                            return createZone(context.getSource(),
                                                    BlockPosArgument.m_118242_(context, "start"),
                                                    BlockPosArgument.m_118242_(context, "end"),
                                                    StringArgumentType.getString(context, "name"),
                                                    true);
                                        }))));
    }

    ///////////////////////////////////////////////////////////////
    // /dbz remove

    /**
     * Returns the literal {@code remove} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneRemove()
    {
        // Without a UUID, removeZone falls back to the single zone at the executor's block. With a
        // UUID, it looks up that ID directly. This makes it the only zone command here that can
        // target a zone where zones overlap.
        return Commands.m_82127_("remove")
                .executes(context -> {
                    return removeZone(context.getSource(), null);
                })
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                        .executes(context -> {
                            return removeZone(context.getSource(), UuidArgument.m_113853_(context, "uuid"));
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbz road

    /**
     * Returns the literal {@code road} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneRoad()
    {
        // A bare road reports the flag of the zone at the executor's position, and road with a
        // boolean sets it. Both forms need exactly one zone at that block.
        return Commands.m_82127_("road")
                .executes(context -> {
                    return queryZoneRoad(context.getSource());
                })
                .then(Commands.m_82129_("is_road", BoolArgumentType.bool())
                        .executes(context -> {
                            return setZoneRoad(context.getSource(), BoolArgumentType.getBool(context, "is_road"));
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbz name

    /**
     * Returns the literal {@code name} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneName()
    {
        // A bare name lists the zones at the executor's block without their bounds. query below is
        // the verbose form of the same listing, and name with a string renames the single zone
        // there.
        return Commands.m_82127_("name")
                .executes(context -> {
                    return queryZoneNames(context.getSource(), false);
                })
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(context -> {
                            return setZoneName(context.getSource(), StringArgumentType.getString(context, "name"));
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbz query

    /**
     * Returns the literal {@code query} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneQuery()
    {
        return Commands.m_82127_("query")
                .executes(context -> {
                    return queryZoneNames(context.getSource(), true);
                });
    }

    ///////////////////////////////////////////////////////////////
    // /dbz border

    /**
     * Returns the literal {@code border} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> zoneBorder()
    {
        // Both branches call the same handler, and only the boolean differs. The flag lives in the
        // player's visualizer capability, not in zone data.
        return Commands.m_82127_("border")
                .then(Commands.m_82127_("enable")
                        .executes(context -> {
                            return showZoneBorder(context.getSource(), true);
                        }))
                .then(Commands.m_82127_("disable")
                        .executes(context -> {
                            return showZoneBorder(context.getSource(), false);
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbi accept

    /**
     * Returns the literal {@code accept} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inviteAccept()
    {
        // The optional sender is resolved through EntityArgument to an online player and reduced
        // to its UUID with m_142081_. That matches the sender keys of the open invite map that
        // acceptInvite searches.
        return Commands.m_82127_("accept")
                .executes(context -> {
                    return acceptInvite(context.getSource(), null);
                })
                .then(Commands.m_82129_("sender", EntityArgument.m_91466_())
                        .executes(context -> {
                            return acceptInvite(context.getSource(), EntityArgument.m_91474_(context, "sender").m_142081_());
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbi deny

    /**
     * Returns the literal {@code deny} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inviteDeny()
    {
        return Commands.m_82127_("deny")
                .executes(context -> {
                    return denyInvite(context.getSource(), null);
                })
                .then(Commands.m_82129_("sender", EntityArgument.m_91466_())
                        .executes(context -> {
                            return denyInvite(context.getSource(), EntityArgument.m_91474_(context, "sender").m_142081_());
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbi renew

    /**
     * Returns the literal {@code renew} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inviteRenew()
    {
        // Here the player argument is the invite's target, the reverse of accept and deny. Without
        // it, getInviteTarget has to find exactly one online target.
        return Commands.m_82127_("renew")
                .executes(context -> {
                    return renewInvite(context.getSource(), null);
                })
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            return renewInvite(context.getSource(), EntityArgument.m_91474_(context, "target"));
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbi cancel

    /**
     * Returns the literal {@code cancel} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inviteCancel()
    {
        // As with renew, the optional player is the target of an invite the executor sent, and
        // null triggers the single-target search.
        return Commands.m_82127_("cancel")
                .executes(context -> {
                    return cancelInvite(context.getSource(), null);
                })
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            return cancelInvite(context.getSource(), EntityArgument.m_91474_(context, "target"));
                        }));
    }

    ///////////////////////////////////////////////////////////////
    // /dbi list

    /**
     * Returns the literal {@code list} command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inviteList()
    {
        return Commands.m_82127_("list")
                .executes(context -> {
                    return listInvites(context.getSource());
                });
    }

    ///////////////////////////////////////////////////////////////
    // Methods for /dbs menu

    /**
     * Opens a shop menu.
     */
    private static int openShopMenu(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);

        // These RegionCommands helpers supply the region and the plot for the checks below. The
        // region is used only for its owner in the access test.
        DBRegion region = RegionCommands.getRegionOrException(context, data);
        DBPlot plot = RegionCommands.getPlotOrException(context, data);
        // Only commercial plots have a shop menu. Any other type is reported with the plot's name,
        // and the handler returns 0 before the player is read.
        if (!plot.isType(PlotType.COMMERCIAL))
        {
            context.m_81352_(MessageUtils.component("commands.dbs.menu.failure.noncommercial", plot.getName()));
            return 0;
        }

        ServerPlayer player = context.m_81375_();
        // Access is granted when any one test holds: m_7500_ on the player, tenancy of the plot,
        // being its realtor, owning the region, or membership in one of the configured admin
        // groups according to LuckPermsHandler. For example, a tenant passes on the second test
        // without any admin group.
        if (!player.m_7500_() &&
                !plot.isTenant(player.m_142081_()) &&
                !player.m_142081_().equals(plot.getRealtor()) &&
                !player.m_142081_().equals(region.getOwner()) &&
                !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get()))
        {
            context.m_81352_(MessageUtils.component("commands.dbs.menu.failure.permission", plot.getName()));
            return 0;
        }

        ResourceLocation professionId = plot.getProfession();
        // The balance is read once, here, and handed to the menu along with the plot name and
        // profession ID. It reflects the economy at the moment the command runs.
        double balance = EconomyHandler.getBalance(context.m_81377_(), player.m_142081_());
        DBRegistry.MenuReg.openShopMenu(player, plot.getName(), balance, professionId);

        return 1;
    }

    ///////////////////////////////////////////////////////////////
    // Methods for /renewable

    /**
     * Adds renewable entries for every position within the bounds.
     *
     * @param context      The source context.
     * @param bounds       The bounds of the fill.
     * @param lootTableId  The ID of the loot table.
     * @param delay        The base respawn timer for the block.
     * @param deviation    The random deviation of the respawn timer.
     * @param requiresSolid Whether the respawn timer requires a solid supporting block.
     */
    private static int fillRenewable(CommandSourceStack context, BoundingBox bounds, ResourceLocation lootTableId, long delay, long deviation, boolean requiresSolid) throws CommandSyntaxException
    {
        // The volume is the product of the three span values. For example, spans of 40, 30 and 30
        // give 36000, which exceeds 32767 and throws before any loot table lookup or stored change
        // happens.
        int size = bounds.m_71056_() * bounds.m_71057_() * bounds.m_71058_();
        if (size > 32767)
        {
            throw ERROR_AREA_TOO_LARGE.create((short) 32767, size);
        }

        ResourceLocation resultId = lootTableId;
        // IDs that do not already contain the renewable text are moved under gameplay/renewable/
        // in the same namespace. 'garvorix:ore' becomes 'garvorix:gameplay/renewable/ore', while
        // 'garvorix:gameplay/renewable/ore' is kept as given.
        if (!lootTableId.toString().contains(RENEWABLE_SUBSTRING))
        {
            resultId = new ResourceLocation(lootTableId.m_135827_(), "gameplay/renewable/" + lootTableId.m_135815_());
        }

        LootTable loot = context.m_81377_().m_129898_().m_79217_(resultId);
        // A lookup result equal to LootTable.f_79105_ is treated as meaning no such table. The
        // command then fails with the resolved ID before any entry is stored.
        if (LootTable.f_79105_.equals(loot))
        {
            context.m_81352_(MessageUtils.component("commands.renewable.add.failure.no_loot_table", resultId));
            return 0;
        }

        DBRenewableData data = DBRenewableData.get(context.m_81372_());
        int success = 0;
        // The loop walks every block between the box's minimum and maximum corners. Positions
        // where m_151562_ is true for the block's y are skipped. Only stored positions are
        // counted, so the reported number can be below the volume.
        for (BlockPos p : BlockPos.m_121976_(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_()))
        {
            if (context.m_81372_().m_151562_(p.m_123342_()))
            {
                continue;
            }

            // Each position goes through m_7949_ before it becomes a key, and every entry receives
            // the same ID, delay, deviation and solid flag.
            data.add(p.m_7949_(), new RenewableEntry(resultId, delay, deviation, requiresSolid));
            success++;
        }

        // Success is reported with the count of stored positions and the resolved ID, not the ID
        // the user typed.
        context.m_81354_(MessageUtils.component("commands.renewable.fill.success", success, resultId), false);
        return 1;
    }

    /**
     * Adds a renewable entry at the given position.
     *
     * @param sourceStack  The source context.
     * @param pos          The block position of the reference point.
     * @param lootTableId  The ID of the loot table.
     * @param delay        The base respawn timer for the block.
     * @param deviation    The random deviation of the respawn timer.
     * @param requiresSolid Whether the respawn timer requires a solid supporting block.
     */
    private static int addRenewable(CommandSourceStack sourceStack, BlockPos pos, ResourceLocation lootTableId, long delay, long deviation, boolean requiresSolid)
    {
        // This applies the same ID rewriting and missing table check as fillRenewable, but for a
        // single position. There is no volume cap and no m_151562_ skip, so pos is stored as
        // given.
        ResourceLocation resultId = lootTableId;
        if (!lootTableId.toString().contains(RENEWABLE_SUBSTRING))
        {
            resultId = new ResourceLocation(lootTableId.m_135827_(), "gameplay/renewable/" + lootTableId.m_135815_());
        }

        LootTable loot = sourceStack.m_81377_().m_129898_().m_79217_(resultId);
        if (LootTable.f_79105_.equals(loot))
        {
            sourceStack.m_81352_(MessageUtils.component("commands.renewable.add.failure.no_loot_table", resultId));
            return 0;
        }

        DBRenewableData data = DBRenewableData.get(sourceStack.m_81372_());
        data.add(pos, new RenewableEntry(resultId, delay, deviation, requiresSolid));
        // The feedback shows the x, y and z of pos and the resolved loot table ID, so the user
        // sees where the 'gameplay/renewable/' prefix was added.
        sourceStack.m_81354_(MessageUtils.component("commands.renewable.add.success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), resultId), false);
        return 1;
    }

    /**
     * Removes a position from the renewable map.
     *
     * @param sourceStack  The source context.
     * @param pos          The block position of the reference point.
     */
    private static int removeRenewable(CommandSourceStack sourceStack, BlockPos pos)
    {
        // Positions where m_46749_ is false are refused with not_loaded and the coordinates, and
        // the handler returns 0 before the stored data is read.
        if (!sourceStack.m_81372_().m_46749_(pos))
        {
            sourceStack.m_81352_(MessageUtils.component("commands.renewable.remove.failure.not_loaded", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            return 0;
        }

        DBRenewableData data = DBRenewableData.get(sourceStack.m_81372_());
        // The success message is queued before data.remove runs. Both branches fall through to
        // return 1, so a position with no entry ends with the does_not_exist message and a result
        // of 1.
        if (data.contains(pos))
        {
            sourceStack.m_81354_(MessageUtils.component("commands.renewable.remove.success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
            data.remove(pos);
        }
        else
        {
            sourceStack.m_81352_(MessageUtils.component("commands.renewable.remove.failure.does_not_exist", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        }

        return 1;
    }

    /**
     * Lists the renewable entries, optionally limited to the chunk
     * containing the given position.
     *
     * @param sourceStack  The source context.
     * @param pos          A position within the chunk to list, or null for all chunks.
     */
    private static int listRenewable(CommandSourceStack sourceStack, @Nullable BlockPos pos)
    {
        DBRenewableData data = DBRenewableData.get(sourceStack.m_81372_());
        // The output starts as an empty TextComponent and gets siblings appended through m_7360_.
        // The header and every line below therefore travel as one message, sent once at the end.
        Component feedback = new TextComponent("");
        // The header counts the chunk holders in the whole map, even when a position narrows the
        // listing to one chunk.
        feedback.m_7360_().add(MessageUtils.component("commands.renewable.list", data.getHolderMap().size()));
        // A position is reduced to its ChunkPos. For example, block 35 64 -20 falls in chunk 2,
        // -2, and only that chunk's holder is printed.
        ChunkPos chunkPos = pos != null ? new ChunkPos(pos) : null;

        for (Map.Entry<ChunkPos, IRenewableHolder> entry : data.getHolderMap().entrySet())
        {
            if (chunkPos != null && !entry.getKey().equals(chunkPos))
            {
                continue;
            }

            feedback.m_7360_().add(new TextComponent("\n"));
            // Each chunk line shows the chunk's f_45578_ and f_45579_ coordinates and how many
            // block entries its holder has, in gold, with the block lines following it.
            feedback.m_7360_().add(MessageUtils.component("commands.renewable.entry.list", entry.getKey().f_45578_, entry.getKey().f_45579_, entry.getValue().getBlockMap().size()).m_130940_(ChatFormatting.GOLD));
            for (BlockPos bPos : entry.getValue().getBlockMap().keySet())
            {
                feedback.m_7360_().add(new TextComponent("\n"));

                // sPos is the readable x y z string for the tooltip and the clipboard. The visible
                // text is m_123344_ of the position, indented by two spaces, so hovering or
                // clicking is how the coordinates are read or copied.
                String sPos = bPos.m_123341_() + " " + bPos.m_123342_() + " " + bPos.m_123343_();
                Component posComponent =  new TextComponent("  " + bPos.m_123344_()).m_130938_(style ->
                {
                    return style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(sPos)))
                            .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, sPos));
                });

                feedback.m_7360_().add(posComponent);
            }
        }

        sourceStack.m_81354_(feedback, false);
        return 1;
    }

    ///////////////////////////////////////////////////////////////
    // Methods for /dbs

    /**
     * Edits a plot.
     *
     * @param   context The source context.
     * @return  Editing successful.
     */
    private static int editPlot(CommandSourceStack context) throws CommandSyntaxException
    {
        // Each call builds a new stack, names it in aqua, sets the boolean tag DBCommercialTool to
        // true and adds one enchantment at level 1. Nothing checks whether the player already
        // holds such a tool, so repeated runs give more copies.
        ItemStack plotEditTool = new ItemStack(Items.f_42428_);
        plotEditTool.m_41714_(MessageUtils.component("item.nbt.commercial_plot_edit_tool").m_130940_(ChatFormatting.AQUA));
        plotEditTool.m_41784_().m_128379_("DBCommercialTool", true);
        plotEditTool.m_41663_(Enchantments.f_44986_, 1);

        Player player = context.m_81375_();
        player.m_150109_().m_36054_(plotEditTool);

        Component feedback = MessageUtils.component("commands.dbs.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Sets a plot's profession. This will fail if the given plot already
     * contains a profession or is non-commercial.
     *
     * @param   context       The source context.
     * @param   professionId  The ID. Leave blank to remove.
     * @return  Set succeeded.
     */
    private static int setProfession(CommandSourceStack context, @Nullable ResourceLocation professionId) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        // A non-commercial plot is refused outright here. lockProfession instead converts it to
        // commercial.
        DBPlot plot = RegionCommands.getPlotOrException(context, data);
        if (!plot.isType(PlotType.COMMERCIAL))
        {
            context.m_81352_(MessageUtils.component("commands.dbs.profession.set.failure.not_commercial", plot.getName()));
            return 0;
        }

        ResourceLocation profession = professionId;
        // A null ID, from the remove branch, skips all validation and clears the profession below.
        // A given ID has to land on a plot with no profession yet, so changing a profession takes
        // a remove first.
        if (profession != null)
        {
            if (plot.hasProfession())
            {
                // getOrDefault falls back to Profession.EMPTY for a stored ID missing from the
                // map, so getName always has an instance to call.
                Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
                context.m_81352_(MessageUtils.component("commands.dbs.profession.set.failure.existing_profession", plot.getName(), instance.getName(), plot.getProfession()));
                return 0;
            }

            // ResourceLocation gives a bare path the 'minecraft' namespace, so such IDs are moved
            // to 'garvorix'. 'baker' becomes 'garvorix:baker' before the PROFESSION_MAP check,
            // while an explicit other namespace is kept and checked as typed.
            if (profession.m_135827_().equals("minecraft"))
            {
                profession = new ResourceLocation("garvorix", profession.m_135815_());
            }
            if (!CivilianModule.PROFESSION_MAP.containsKey(profession))
            {
                context.m_81352_(MessageUtils.component("commands.dbs.profession.set.failure.unknown_profession", profession));
                return 0;
            }
        }

        // This is reached only after every check passes. m_77762_ is then called on the region
        // data, because the plot was changed in place.
        plot.setProfession(profession);
        data.m_77762_();

        if (profession != null)
        {
            Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
            context.m_81354_(MessageUtils.component("commands.dbs.profession.set.success", plot.getName(), instance.getName()), false);
        }
        else
        {
            context.m_81354_(MessageUtils.component("commands.dbs.profession.remove", plot.getName()), false);
        }

        return 1;
    }

    /**
     * Locks a plot's profession, making the plot commercial if needed.
     * This will fail if the given plot already contains a profession.
     *
     * @param   context       The source context.
     * @param   professionId  The ID. Leave blank to remove.
     * @return  Set succeeded.
     */
    private static int lockProfession(CommandSourceStack context, @Nullable ResourceLocation professionId) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = RegionCommands.getPlotOrException(context, data);
        // A non-commercial plot is switched to COMMERCIAL before any validation. The type change
        // therefore stays on the plot object even when the command then fails on an existing or
        // unknown profession, and m_77762_ is not called in that case.
        if (!plot.isType(PlotType.COMMERCIAL))
        {
            plot.setPlotType(PlotType.COMMERCIAL);
        }

        ResourceLocation profession = professionId;
        if (profession != null)
        {
            if (plot.hasProfession())
            {
                Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
                context.m_81352_(MessageUtils.component("commands.dbs.profession.set.failure.existing_profession", plot.getName(), instance.getName(), plot.getProfession()));
                return 0;
            }

            if (profession.m_135827_().equals("minecraft"))
            {
                profession = new ResourceLocation("garvorix", profession.m_135815_());
            }
            if (!CivilianModule.PROFESSION_MAP.containsKey(profession))
            {
                context.m_81352_(MessageUtils.component("commands.dbs.profession.set.failure.unknown_profession", profession));
                return 0;
            }
        }

        plot.setProfession(profession);
        // The lock flag follows the ID: true when a profession is set, and false on unlock, where
        // profession is null. Unlock therefore both clears the profession and unlocks the plot.
        plot.setProfessionLocked(profession != null);
        data.m_77762_();

        if (profession != null)
        {
            Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
            context.m_81354_(MessageUtils.component("commands.dbs.profession.set.lock.success", plot.getName(), instance.getName()), false);
        }
        else
        {
            context.m_81354_(MessageUtils.component("commands.dbs.profession.remove.unlock", plot.getName()), false);
        }

        return 1;
    }

    /**
     * Queries a commercial plot and shows its profession.
     *
     * @param   context The source context.
     * @return  Query details.
     */
    private static int queryProfession(CommandSourceStack context) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBPlot plot = RegionCommands.getPlotOrException(context, data);
        // Two distinct messages, both returning 0, cover a non-commercial plot and a commercial
        // plot without a profession. Only a commercial plot with a profession reaches the success
        // line.
        if (!plot.isType(PlotType.COMMERCIAL))
        {
            context.m_81352_(MessageUtils.component("commands.dbs.query.failure", plot.getName()));
            return 0;
        }
        else if (!plot.hasProfession())
        {
            context.m_81352_(MessageUtils.component("commands.dbs.query.none", plot.getName()));
            return 0;
        }

        Profession instance = CivilianModule.PROFESSION_MAP.getOrDefault(plot.getProfession(), Profession.EMPTY);
        context.m_81354_(MessageUtils.component("commands.dbs.query.success", plot.getName(), instance.getName()), false);
        return 1;
    }

    /**
     * Lists all registered professions.
     *
     * @param   context The source context.
     * @return  Profession details.
     */
    private static int listProfessions(CommandSourceStack context)
    {
        Component feedback = new TextComponent("");
        // The header count is the map size. Entries follow PROFESSION_MAP's iteration order, and
        // each shows the profession's name and ID. The ID also appears in the tooltip and is
        // copied to the clipboard on click.
        feedback.m_7360_().add(MessageUtils.component("commands.dbs.profession.list", CivilianModule.PROFESSION_MAP.size()).m_130940_(ChatFormatting.GOLD));
        for (Map.Entry<ResourceLocation, Profession> entry : CivilianModule.PROFESSION_MAP.entrySet())
        {
            feedback.m_7360_().add(new TextComponent("\n"));
            feedback.m_7360_().add(MessageUtils.component("commands.dbs.profession.list.entry", entry.getValue().getName(), entry.getKey()).m_130938_(style ->
            {
                return style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(entry.getKey().toString())))
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, entry.getKey().toString()));
            }));
        }

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Lists all commercial plots contained within this region, optionally
     * filtered by a profession.
     *
     * @param   context   The source context.
     * @param   filter    The profession ID's location.
     * @return  Query details.
     */
    private static int listPlots(CommandSourceStack context, @Nullable ResourceLocation filter) throws CommandSyntaxException
    {
        ServerLevel level = context.m_81372_();
        DBRegionData data = DBRegionData.get(level);
        DBRegion region = RegionCommands.getRegionOrException(context, data);
        Component builder = new TextComponent("");

        // The filter starts with the commercial test and, when a filter is given, chains a second
        // test with and. For example, filter 'baker' matches only commercial plots whose
        // getProfession equals 'garvorix:baker'.
        Predicate<DBPlot> filterPredicate = (e) -> e.isType(PlotType.COMMERCIAL);
        if (filter != null)
        {
            ResourceLocation professionId = filter.m_135827_().equals("minecraft") ? new ResourceLocation("garvorix", filter.m_135815_()) : filter;
            filterPredicate = filterPredicate.and((e) -> e.hasProfession() && professionId.equals(e.getProfession()));
        }

        int size = 0;
        for (Map.Entry<UUID, DBPlot> entry : region.getPlotMap().entrySet())
        {
            if (filterPredicate.test(entry.getValue()))
            {
                // The component for each matching plot comes from
                // RegionCommands.createPlotComponent, with the plot's UUID and the false flag, and
                // is collected before the header is built.
                builder.m_7360_().add(RegionCommands.createPlotComponent(context, entry.getKey(), entry.getValue(), false));
                size++;
            }
        }

        Component feedback;
        if (filter != null)
        {
            // The header shows the filter as typed, while matching used the namespace-adjusted ID.
            feedback = MessageUtils.component("commands.dbs.list.filtered", size, filter);
        }
        else
        {
            feedback = MessageUtils.component("commands.dbs.list", size);
        }

        feedback.m_7360_().add(builder);
        context.m_81354_(feedback, false);
        // The handler returns the match count, so a region with no matching plots gives 0 even
        // though nothing failed.
        return size;
    }

    ///////////////////////////////////////////////////////////////
    // Methods for /dbz

    /**
     * Edits a zone.
     *
     * @param   context The source context.
     * @return  Editing successful.
     */
    private static int editZone(CommandSourceStack context) throws CommandSyntaxException
    {
        // This builds a separate tool, tagged DBZoneTool and named in yellow, with the same level
        // 1 enchantment as the plot tool. Each run gives the executor a new copy.
        ItemStack regionEditTool = new ItemStack(Items.f_42684_);
        regionEditTool.m_41714_(MessageUtils.component("item.nbt.zone_edit_tool").m_130940_(ChatFormatting.YELLOW));
        regionEditTool.m_41784_().m_128379_("DBZoneTool", true);
        regionEditTool.m_41663_(Enchantments.f_44986_, 1);

        Player player = context.m_81375_();
        player.m_150109_().m_36054_(regionEditTool);

        Component feedback = MessageUtils.component("commands.dbz.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Lists all zones, sorted by name.
     *
     * @param   context The source context.
     * @return  Query details.
     */
    private static int listZones(CommandSourceStack context)
    {
        DBZoneData data = DBZoneData.get(context.m_81372_());
        Map<UUID, DBZone> map = data.getZoneMap();
        Component feedback = MessageUtils.component("commands.dbz.list", map.size());

        List<Map.Entry<UUID, DBZone>> sortedList = new ArrayList<>(map.entrySet());
        // A copy of the entries is sorted by zone name using String's natural order, which places
        // uppercase before lowercase: 'Zeta' comes before 'alpha'. The stored map itself is left
        // unordered.
        sortedList.sort(Comparator.comparing(e -> e.getValue().getName()));

        for (Map.Entry<UUID, DBZone> entry : sortedList)
        {
            BoundingBox box = entry.getValue().getBounds();

            feedback.m_7360_().add(new TextComponent("\n  "));
            feedback.m_7360_().add(createZoneComponent(entry.getKey(), entry.getValue()));
            feedback.m_7360_().add(new TextComponent(" "));
            // Each line starts with the clickable name from createZoneComponent, followed by the
            // six bounds values from the box, in gray.
            feedback.m_7360_().add(MessageUtils.component("zone.bounds",
                    box.m_162395_(), box.m_162396_(), box.m_162398_(),
                    box.m_162399_(), box.m_162400_(), box.m_162401_())
                    .m_130940_(ChatFormatting.GRAY));
        }

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Creates and adds a new zone to the server.
     *
     * @param   context The source context.
     * @param   start   The first point of the bounds.
     * @param   end     The second point of the bounds.
     * @return  Creation successful.
     */
    private static int createZone(CommandSourceStack context, BlockPos start, BlockPos end, String name, boolean isRoad)
    {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        // The box is rejected when any of its three span values is below 1. The handler returns 0
        // before zone data is read.
        if (bounds.m_71056_() < 1 || bounds.m_71057_() < 1 || bounds.m_71058_() < 1)
        {
            context.m_81352_(MessageUtils.component("commands.dbz.create.failure.invalid_size"));
            return 0;
        }

        DBZoneData data = DBZoneData.get(context.m_81372_());
        // Every zone that getZonesAt returns for the two corners is tested. The command fails when
        // DBZoneData.isFullyEnclosed holds with the boxes in either order, and it names the
        // conflicting zone.
        for (DBZone other : data.getZonesAt(start, end))
        {
            if (DBZoneData.isFullyEnclosed(other.getBounds(), bounds) || DBZoneData.isFullyEnclosed(bounds, other.getBounds()))
            {
                context.m_81352_(MessageUtils.component("commands.dbz.create.failure.enclosed", other.getName()));
                return 0;
            }
        }

        DBZone zone = new DBZone(bounds, name, isRoad);
        // addZone returns the new ID, which is used straight away to build the clickable name in
        // the feedback. No m_77762_ call follows here.
        UUID zoneId = data.addZone(zone);
        context.m_81354_(MessageUtils.component("commands.dbz.create.success", createZoneComponent(zoneId, zone),
                bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(),
                bounds.m_162400_(), bounds.m_162401_()), false);

        return 1;
    }

    /**
     * Removes a zone from the server.
     *
     * @param   context  The source context.
     * @param   zoneId   The ID. Leave blank to use the zone at the executor's position.
     * @return  Removal successful.
     */
    private static int removeZone(CommandSourceStack context, @Nullable UUID zoneId) throws CommandSyntaxException
    {
        DBZoneData data = DBZoneData.get(context.m_81372_());
        // The zone is resolved by explicit ID or by the executor's position through
        // getZoneOrException, which throws when zero or several zones match.
        DBZone zone = getZoneOrException(context, data, zoneId);

        // The ID is looked up again from the zone instance. An empty result is only logged, and
        // the handler returns 0 without a message to the player.
        Optional<UUID> oId = data.getZoneId(zone);
        if (oId.isEmpty())
        {
            GarvoRix.LOGGER.error("Failed to load zone ID for zone with bounds " + zone.getBounds().toString());
            return 0;
        }

        // The zone is removed directly from the map that getZoneMap returns, and m_77762_ is then
        // called on the data.
        data.getZoneMap().remove(oId.get());
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbz.remove.success", createZoneComponent(oId.get(), zone)), false);
        return 1;
    }

    /**
     * Queries the provided location for zone names.
     *
     * @param   context  The source context.
     * @param   verbose  True to also show the bounds of each zone.
     * @return  Query succeeded.
     */
    private static int queryZoneNames(CommandSourceStack context, boolean verbose)
    {
        DBZoneData data = DBZoneData.get(context.m_81372_());
        // The source's m_81371_ is turned into a BlockPos and wrapped in a BoundingBox of that
        // block. Unlike getZoneOrException, finding none or several zones is fine here, and zero
        // matches still returns 1 with a count of 0.
        BlockPos pos = new BlockPos(context.m_81371_());
        List<Map.Entry<UUID, DBZone>> zones = data.getZonesAt(new BoundingBox(pos));
        Component feedback = MessageUtils.component("commands.dbz.name.query", zones.size());

        for (Map.Entry<UUID, DBZone> entry : zones)
        {
            feedback.m_7360_().add(new TextComponent("\n  "));
            feedback.m_7360_().add(createZoneComponent(entry.getKey(), entry.getValue()));

            // In verbose mode, each zone gets a second line with the six bounds values. The name
            // command passes false, and query passes true.
            if (verbose)
            {
                BoundingBox bounds = entry.getValue().getBounds();
                feedback.m_7360_().add(new TextComponent("\n  "));
                feedback.m_7360_().add(MessageUtils.component("zone.bounds",
                        bounds.m_162395_(),
                        bounds.m_162396_(),
                        bounds.m_162398_(),
                        bounds.m_162399_(),
                        bounds.m_162400_(),
                        bounds.m_162401_()));
            }
        }

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Reports whether the zone at the executor's position is a road.
     *
     * @param   context  The source context.
     * @return  Query successful.
     */
    private static int queryZoneRoad(CommandSourceStack context) throws CommandSyntaxException
    {
        DBZoneData data = DBZoneData.get(context.m_81372_());
        DBZone zone = getZoneOrException(context, data, null);

        Optional<UUID> oId = data.getZoneId(zone);
        if (oId.isEmpty())
        {
            GarvoRix.LOGGER.error("Failed to load zone ID for zone with bounds " + zone.getBounds().toString());
            return 0;
        }

        // The message key is built by appending 'enabled' or 'disabled' to commands.dbz.road., the
        // same keys setZoneRoad uses for its confirmation.
        context.m_81354_(MessageUtils.component("commands.dbz.road." + (zone.isRoad() ? "enabled" : "disabled"), createZoneComponent(oId.get(), zone)), false);

        return 1;
    }

    /**
     * Sets whether the zone at the executor's position is a road.
     *
     * @param   context  The source context.
     * @param   isRoad   True to mark the zone as a road.
     * @return  Set operation successful.
     */
    private static int setZoneRoad(CommandSourceStack context, boolean isRoad) throws CommandSyntaxException
    {
        DBZoneData data = DBZoneData.get(context.m_81372_());
        DBZone zone = getZoneOrException(context, data, null);

        Optional<UUID> oId = data.getZoneId(zone);
        if (oId.isEmpty())
        {
            GarvoRix.LOGGER.error("Failed to load zone ID for zone with bounds " + zone.getBounds().toString());
            return 0;
        }

        // The zone object held in the data map is changed in place, and m_77762_ follows. The ID
        // looked up above is used only for the clickable name in the feedback.
        zone.setRoad(isRoad);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbz.road." + (isRoad ? "enabled" : "disabled"), createZoneComponent(oId.get(), zone)), false);

        return 1;
    }

    /**
     * Sets a zone's name.
     *
     * @param   context  The source context.
     * @param   name     The name. ([A-Za-z0-9_. -], 1 to 48 characters)
     * @return  Set operation successful.
     */
    private static int setZoneName(CommandSourceStack context, String name) throws CommandSyntaxException
    {
        // The name is validated before any zone lookup, so a bad name fails even when no zone is
        // at the executor. Allowed characters are letters, digits, underscore, period, space and
        // hyphen, from 1 to 48 of them. 'Market Row 2' passes, while 'Café' fails on the é.
        if (!name.matches("[a-zA-Z0-9_. -]{1,48}$"))
        {
            context.m_81352_(MessageUtils.component("commands.dbz.name.set.failure", name));
            return 0;
        }

        DBZoneData data = DBZoneData.get(context.m_81372_());
        DBZone zone = getZoneOrException(context, data, null);

        Optional<UUID> oId = data.getZoneId(zone);
        if (oId.isEmpty())
        {
            GarvoRix.LOGGER.error("Failed to load zone ID for zone with bounds " + zone.getBounds().toString());
            return 0;
        }

        zone.setName(name);
        data.m_77762_();

        context.m_81354_(MessageUtils.component("commands.dbz.name.set.success", createZoneComponent(oId.get(), zone)), false);

        return 1;
    }

    /**
     * Shows or hides zones borders within a certain range of the client.
     *
     * @param   context   The source context.
     * @param   show      True to enable.
     * @return  Visualization updated.
     */
    private static int showZoneBorder(CommandSourceStack context, boolean show) throws CommandSyntaxException
    {
        ServerPlayer player = context.m_81375_();
        // The capability value is cast to VisualizerCapability, its zone flag is set, and
        // sendFlagsToClient pushes it to that player. If the capability is absent, ifPresent skips
        // all of this, yet the feedback below is still sent and 1 is returned.
        player.getCapability(RegionModule.VISUALIZER_CAP).ifPresent((cap) ->
        {
            VisualizerCapability visualizer = (VisualizerCapability) cap;
            visualizer.setShowZones(show);
            visualizer.sendFlagsToClient(player);
        });

        if (show)
        {
            // The enabled message includes the configured ZONE_BORDER_MAX_RANGE, so the player
            // learns how far the visible borders reach.
            context.m_81354_(MessageUtils.component("commands.dbz.border.enabled", GarvoRix.CONFIG.ZONE_BORDER_MAX_RANGE.get()), false);
        }
        else
        {
            context.m_81354_(MessageUtils.component("commands.dbz.border.disabled"), false);
        }

        return 1;
    }

    ///////////////////////////////////////////////////////////////
    // Methods for /dbi

    /**
     * Accepts a server invite.
     *
     * @param   context   The source context.
     * @param   sender    The sender of the invite. Needed only if more than one invite is pending.
     * @return  Accepted invite.
     */
    private static int acceptInvite(CommandSourceStack context, @Nullable UUID sender) throws CommandSyntaxException
    {
        DBInviteData data = DBInviteData.get(context.m_81377_());
        ServerPlayer target = context.m_81375_();

        // Only invites whose status passes isCreatedOrPending count, keyed by sender UUID.
        // Accepted, denied or removed invites never reach the choice below.
        Map<UUID, Invite> pendingInvites = getOpenInvites(data, target.m_142081_());
        Invite invite = null;

        // With exactly one open invite, it is taken when no sender is given or the sender matches.
        // Otherwise no invites means empty, several invites without a sender means multiple, and
        // an unmatched sender means unknown. For example, one invite from A with sender B reaches
        // unknown.
        if (pendingInvites.size() == 1 && (null == sender || pendingInvites.containsKey(sender)))
        {
            // List.copyOf turns the filtered values into a list, so the single invite can be read
            // by index.
            invite = List.copyOf(pendingInvites.values()).get(0);
        }
        else
        {
            if (pendingInvites.isEmpty())
            {
                context.m_81352_(MessageUtils.component("commands.dbi.accept.failure.empty"));
                return 0;
            }
            else if (null == sender)
            {
                context.m_81352_(MessageUtils.component("commands.dbi.accept.failure.multiple", pendingInvites.size()));
                return 0;
            }
            else if (!pendingInvites.containsKey(sender))
            {
                context.m_81352_(MessageUtils.component("commands.dbi.accept.failure.unknown",
                        RegionCommands.getPlayerName(context.m_81377_(), sender)));
                return 0;
            }

            invite = pendingInvites.get(sender);
        }

        // The target player, the level and the invite data are passed to Invite.accept. This
        // handler makes no m_77762_ call of its own.
        invite.accept(target, context.m_81372_(), data);
        context.m_81354_(MessageUtils.component("commands.dbi.accept.success", invite.getSourceDisplayName(), invite.getInviteDisplayName()), false);
        return 1;
    }

    /**
     * Denies a server invite.
     *
     * @param   context   The source context.
     * @param   sender    The sender of the invite. Needed only if more than one invite is pending.
     * @return  Denied invite.
     */
    private static int denyInvite(CommandSourceStack context, @Nullable UUID sender) throws CommandSyntaxException
    {
        DBInviteData data = DBInviteData.get(context.m_81377_());
        ServerPlayer target = context.m_81375_();

        Map<UUID, Invite> pendingInvites = getOpenInvites(data, target.m_142081_());
        Invite invite = null;

        // The resolution rules match acceptInvite exactly, with deny message keys, and the handler
        // ends in Invite.deny instead.
        if (pendingInvites.size() == 1 && (null == sender || pendingInvites.containsKey(sender)))
        {
            invite = List.copyOf(pendingInvites.values()).get(0);
        }
        else
        {
            if (pendingInvites.isEmpty())
            {
                context.m_81352_(MessageUtils.component("commands.dbi.deny.failure.empty"));
                return 0;
            }
            else if (null == sender)
            {
                context.m_81352_(MessageUtils.component("commands.dbi.deny.failure.multiple", pendingInvites.size()));
                return 0;
            }
            else if (!pendingInvites.containsKey(sender))
            {
                context.m_81352_(MessageUtils.component("commands.dbi.deny.failure.unknown",
                        RegionCommands.getPlayerName(context.m_81377_(), sender)));
                return 0;
            }

            invite = pendingInvites.get(sender);
        }

        invite.deny(target, context.m_81372_(), data);
        context.m_81354_(MessageUtils.component("commands.dbi.deny.success", invite.getSourceDisplayName(), invite.getInviteDisplayName()), false);
        return 1;
    }

    /**
     * Renews a server invite from the source to the target player.
     *
     * @param   context   The source context.
     * @param   target    The target. Needed only if more than one online player has an invite from the source.
     * @return  Renewing invite.
     */
    private static int renewInvite(CommandSourceStack context, @Nullable ServerPlayer target) throws CommandSyntaxException
    {
        DBInviteData data = DBInviteData.get(context.m_81377_());
        ServerPlayer source = context.m_81375_();

        // Without an explicit target, getInviteTarget picks the one online player who holds an
        // invite from this source. When it returns null, it has already sent the failure.
        target = null == target ? getInviteTarget(context, data, source, "renew") : target;
        if (null == target)
        {
            return 0;
        }

        // The target's invites are looked up by sender. getOrDefault with an empty map turns a
        // target with no invites into a null invite rather than an exception.
        Invite invite = data.getInvites().getOrDefault(target.m_142081_(), Map.of()).get(source.m_142081_());
        if (null == invite)
        {
            context.m_81352_(MessageUtils.component("commands.dbi.renew.failure", target.m_5446_()));
            return 0;
        }

        // renew receives the level's m_46467_ value. After m_77762_, the target gets a fresh
        // prompt from createPrompt, and the sender gets a success message with the target's name.
        invite.renew(context.m_81372_().m_46467_());
        data.m_77762_();
        target.m_5661_(invite.createPrompt(target), false);
        context.m_81354_(MessageUtils.component("commands.dbi.renew.success", target.m_5446_(), invite.getInviteDisplayName()), false);
        return 1;
    }

    /**
     * Cancels a server invite from the source to the target player.
     *
     * @param   context   The source context.
     * @param   target    The target. Needed only if more than one online player has an invite from the source.
     * @return  Cancelled successful.
     */
    private static int cancelInvite(CommandSourceStack context, @Nullable ServerPlayer target) throws CommandSyntaxException
    {
        DBInviteData data = DBInviteData.get(context.m_81377_());
        ServerPlayer source = context.m_81375_();

        target = null == target ? getInviteTarget(context, data, source, "cancel") : target;
        if (null == target)
        {
            return 0;
        }

        Invite invite = data.getInvites().getOrDefault(target.m_142081_(), Map.of()).get(source.m_142081_());
        if (null == invite)
        {
            context.m_81352_(MessageUtils.component("commands.dbi.cancel.failure", target.m_5446_()));
            return 0;
        }

        // Cancelling does not delete the map entry. It sets REMOVED, which getOpenInvites filters
        // out. The target is then told who cancelled which invite.
        invite.setStatus(InviteStatus.REMOVED);
        data.m_77762_();

        target.m_5661_(MessageUtils.component("commands.dbi.cancel.feedback", source.m_5446_(), invite.getInviteDisplayName()), false);
        context.m_81354_(MessageUtils.component("commands.dbi.cancel.success", target.m_5446_(), invite.getInviteDisplayName()), false);
        return 1;
    }

    /**
     * The online target of the one invite the source has sent, for /dbi renew and cancel without a
     * target. With none or several, the failure is sent and null is returned.
     */
    @Nullable
    private static ServerPlayer getInviteTarget(CommandSourceStack context, DBInviteData data, ServerPlayer source, String command)
    {
        List<ServerPlayer> targets = new ArrayList<>();
        // Outer keys are target UUIDs. A target counts only when m_11259_ finds that player online
        // and the inner map holds the source as sender. For example, invites to online A and
        // offline B yield only A, while invites to two online players yield the multiple failure
        // with count 2.
        for (Map.Entry<UUID, Map<UUID, Invite>> entry : data.getInvites().entrySet())
        {
            ServerPlayer target = context.m_81377_().m_6846_().m_11259_(entry.getKey());
            if (target != null && entry.getValue().containsKey(source.m_142081_()))
            {
                targets.add(target);
            }
        }

        if (targets.size() != 1)
        {
            // The key is built from the command word, giving keys such as
            // commands.dbi.renew.failure.empty and commands.dbi.cancel.failure.multiple, each with
            // the target count as argument.
            context.m_81352_(MessageUtils.component("commands.dbi." + command + ".failure." + (targets.isEmpty() ? "empty" : "multiple"), targets.size()));
            return null;
        }

        return targets.get(0);
    }

    /**
     * Lists all invites waiting for the given player.
     *
     * @param   context   The source context.
     * @return  Operation successful.
     */
    private static int listInvites(CommandSourceStack context) throws CommandSyntaxException
    {
        DBInviteData data = DBInviteData.get(context.m_81377_());
        ServerPlayer target = context.m_81375_();

        // The open invites are copied into a list, and each one's createPrompt for the executor is
        // appended. The handler returns the count, so a player with no invites gets 0.
        List<Invite> list = new ArrayList<>(getOpenInvites(data, target.m_142081_()).values());
        Component feedback = new TextComponent("");
        feedback.m_7360_().add(MessageUtils.component("commands.dbi.list", list.size()));

        for (Invite invite : list)
        {
            feedback.m_7360_().add(new TextComponent("\n"));
            feedback.m_7360_().add(invite.createPrompt(target));
        }

        context.m_81354_(feedback, false);
        return list.size();
    }

    ///////////////////////////////////////////////////////////////
    // Static utilities

    /**
     * The invites to the given player that have not yet been accepted, denied or removed, by sender.
     */
    private static Map<UUID, Invite> getOpenInvites(DBInviteData data, UUID target)
    {
        // Guava's Maps.filterValues returns a live filtered view over the stored inner map, not a
        // copy. A target with no entry gets the empty Map.of() instead.
        return Maps.filterValues(data.getInvites().getOrDefault(target, Map.of()), invite -> invite.getStatus().isCreatedOrPending());
    }

    /**
     * This builds the clickable zone name used in all zone feedback. The visible text is the zone
     * name. The hover tooltip shows the underlined name, an italic road label when isRoad is true,
     * and the UUID on its own line. A click copies the UUID.
     */
    public static Component createZoneComponent(UUID zoneId, DBZone zone)
    {
        String sId = zoneId.toString();

        Component tooltip = new TextComponent("");
        tooltip.m_7360_().add(new TextComponent(zone.getName()).m_130940_(ChatFormatting.UNDERLINE));

        if (zone.isRoad())
        {
            tooltip.m_7360_().add(new TextComponent(" "));
            tooltip.m_7360_().add(MessageUtils.component("zone.road").m_130940_(ChatFormatting.ITALIC));
        }

        tooltip.m_7360_().add(new TextComponent("\n" + sId));

        Component message = new TextComponent(zone.getName()).m_130938_(style ->
        {
            return style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, tooltip))
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, sId));
        });

        return message;
    }

    /**
     * Tries to load a zone at the executor's position. Throws if no zone could
     * be found.
     *
     * @param   context  The source context.
     * @param   data     The zone data.
     * @param   zoneId   If not null, the zone with this ID is loaded instead.
     * @return  The relevant zone.
     */
    public static DBZone getZoneOrException(CommandSourceStack context, DBZoneData data, @Nullable UUID zoneId) throws CommandSyntaxException
    {
        // An explicit ID takes precedence, and the position is never read in that case. A missing
        // entry throws with the ID text in the message.
        if (zoneId != null)
        {
            DBZone zone = data.getZoneMap().get(zoneId);
            if (null == zone)
            {
                throw ERROR_NO_ZONE_FOUND_WITH_ID.create(zoneId.toString());
            }

            return zone;
        }
        else
        {
            BlockPos pos = new BlockPos(context.m_81371_());
            // getZonesAt receives pos as both corners, a query for one block. Exactly one zone is
            // required, so standing where zones overlap throws the multiple-zones error. Among
            // these commands, only /dbz remove can pass an ID instead.
            List<DBZone> zones = data.getZonesAt(pos, pos);
            if (zones.isEmpty())
            {
                throw ERROR_NO_ZONE_FOUND.create();
            }
            else if (zones.size() > 1)
            {
                throw ERROR_MULTIPLE_ZONES_FOUND.create();
            }
            else
            {
                return zones.get(0);
            }
        }
    }
}
