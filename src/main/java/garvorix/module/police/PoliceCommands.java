/*
 * Registers the police, jail, prison, warrant, slash and 911 chat commands with the Brigadier
 * dispatcher and holds the handler behind each one. Each builder method returns a literal tree,
 * and register adds it to the dispatcher behind the IS_POLICE requirement, except for /911.
 * Handlers read and change saved data: DBPoliceData holds spawnpoints and terms, DBReportData
 * holds reports and warrants, and DBPoliceKitData and DBSlashData hold kits and listeners.
 * Handlers then answer the sender with MessageUtils translation components. Per-player state lives
 * in capabilities (police duty, prisoner, prison kit, evidence pouch), which are read with resolve
 * or ifPresent. Jailing and term edits share tpSpawnpoint and onAmountChanged, which choose the
 * jail or prison spawnpoint from the term and move players there.
 */
package garvorix.module.police;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.mob_effect.MobEffectEvents;
import garvorix.core.network.ClientBoundSyncPoliceCapabilityPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.police.capability.PrisonKitCapability;
import garvorix.module.police.capability.PrisonerCapability;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBPoliceData;
import garvorix.module.police.saveddata.DBPoliceKitData;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.saveddata.DBSlashData;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;
import garvorix.module.region.RegionCommands;
import garvorix.util.MessageUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds only static members. All lasting state lives in saved data and player capabilities, so
 * handlers keep nothing between calls.
 */
public final class PoliceCommands {

    /**
     * Root literals used by several builders. Brigadier's dispatcher merges trees registered under
     * the same root literal, so /police kit, /police search, /police onduty and /police spawnpoint
     * all live under one /police node.
     */
    private static final String POLICE = "police";
    private static final String JAIL = "jail";
    private static final String PRISON = "prison";
    private static final String WARRANT = "warrant";
    private static final String TERM = "term";
    /**
     * Text of the error raised when PoliceEvents.openPoliceSearchMenu refuses a search. Wrapping
     * the Message in a SimpleCommandExceptionType lets Brigadier show it as a normal command
     * failure.
     */
    private static final Message CANNOT_SEARCH = new LiteralMessage("Police can only search nearby handcuffed players");
    private static final CommandExceptionType CANNOT_SEARCH_EXCEPTION = new SimpleCommandExceptionType(CANNOT_SEARCH);
    /**
     * Raised from sendToJail during its checking pass, before any target has been changed, when a
     * target is not handcuffed.
     */
    private static final Message CANNOT_ARREST = new LiteralMessage("Police can only arrest handcuffed players");
    private static final CommandExceptionType CANNOT_ARREST_EXCEPTION = new SimpleCommandExceptionType(CANNOT_ARREST);
    /**
     * Suggestions for the /911 type word. The lambda calls getReportTypes on each request, so it
     * offers the same list that call911 later checks the typed word against.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_REPORT_TYPE = (context, builder) -> SharedSuggestionProvider.m_82970_(
            GarvoRix.CONFIG.getReportTypes(), builder);
    // Only the police and admins (or operators) may use the commands other than /911.
    private static final Predicate<CommandSourceStack> IS_POLICE = source -> source.m_6761_(2)
            || source.m_81373_() instanceof ServerPlayer player && LuckPermsHandler.hasAnyGroup(player.m_142081_(),
                    GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get());
    /**
     * The three getters let tpSpawnpoint, onAmountChanged and the spawnpoint query share one code
     * path, each reading its own position and rotation from DBPoliceData.
     */
    private static final ISpawnpointGetter STATION_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(final DBPoliceData data) {
            return data.getStationSpawnpoint();
        }

        @Override
        public float getRotation(final DBPoliceData data) {
            return data.getStationRotation();
        }
    };
    /**
     * Destination for terms below the configured PRISON_TERM, in sendToJail and in
     * onAmountChanged.
     */
    private static final ISpawnpointGetter JAIL_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(final DBPoliceData data) {
            return data.getJailSpawnpoint();
        }

        @Override
        public float getRotation(final DBPoliceData data) {
            return data.getJailRotation();
        }
    };
    /**
     * Destination once a term reaches PRISON_TERM in sendToJail, or when Term.isPrison turns true
     * after an edit.
     */
    private static final ISpawnpointGetter PRISON_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(final DBPoliceData data) {
            return data.getPrisonSpawnpoint();
        }

        @Override
        public float getRotation(final DBPoliceData data) {
            return data.getPrisonRotation();
        }
    };

    /**
     * Adds every command tree to the dispatcher. The three spawnpoint trees are built by
     * registerSpawnpoint, which applies IS_POLICE itself; the rest get the requirement attached
     * here.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> commandSource = event.getDispatcher();

        // Each call pairs a DBPoliceData setter method reference with the matching getter. This
        // adds spawnpoint, spawnpoint set and spawnpoint tp under /police, /jail and /prison.
        registerSpawnpoint(commandSource, POLICE, DBPoliceData::setStationSpawnpoint, STATION_SPAWNPOINT);
        registerSpawnpoint(commandSource, JAIL, DBPoliceData::setJailSpawnpoint, JAIL_SPAWNPOINT);
        registerSpawnpoint(commandSource, PRISON, DBPoliceData::setPrisonSpawnpoint, PRISON_SPAWNPOINT);

        commandSource.register(policeKitSet().requires(IS_POLICE));
        commandSource.register(policePayHistory().requires(IS_POLICE));
        commandSource.register(onDuty().requires(IS_POLICE));
        commandSource.register(offDuty().requires(IS_POLICE));
        commandSource.register(policeOnDuty().requires(IS_POLICE));
        commandSource.register(policeOffDuty().requires(IS_POLICE));
        commandSource.register(policeSearch().requires(IS_POLICE));

        commandSource.register(prisonKitSet().requires(IS_POLICE));

        commandSource.register(jailSend().requires(IS_POLICE));
        commandSource.register(jailTermQuery().requires(IS_POLICE));
        commandSource.register(jailTermList().requires(IS_POLICE));
        commandSource.register(jailTermSet().requires(IS_POLICE));
        commandSource.register(jailTermAdd().requires(IS_POLICE));
        commandSource.register(jailTermRemove().requires(IS_POLICE));
        commandSource.register(jailHistory().requires(IS_POLICE));

        commandSource.register(slashSet().requires(IS_POLICE));

        // The only command registered without IS_POLICE, so anyone who can run commands can file a
        // report.
        commandSource.register(call911());

        commandSource.register(warrantCheck().requires(IS_POLICE));
        commandSource.register(warrantRequest().requires(IS_POLICE));
        commandSource.register(warrantRemove().requires(IS_POLICE));
        commandSource.register(warrantApprove().requires(IS_POLICE));
        commandSource.register(warrantDeny().requires(IS_POLICE));
        commandSource.register(warrantList().requires(IS_POLICE));
    }

    /**
     * The bare /onduty and /offduty act on the ServerPlayer taken from the command source. The
     * /police onduty|offduty <target> forms below switch another player's duty state through the
     * same handlers.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> onDuty() {
        return Commands.m_82127_("onduty").executes(context -> setOnDuty(context.getSource(),
                context.getSource().m_81375_()));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> offDuty() {
        return Commands.m_82127_("offduty").executes(context -> setOffDuty(context.getSource(),
                context.getSource().m_81375_()));
    }

    /**
     * A police-prefixed variant that needs a target player. It ends in the same setOnDuty as
     * /onduty, so failure and sync behave identically.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeOnDuty() {
        return Commands.m_82127_(POLICE).then(Commands.m_82127_("onduty").then(
                Commands.m_82129_("target", EntityArgument.m_91466_()).executes(context -> setOnDuty(
                        context.getSource(), EntityArgument.m_91474_(context, "target")))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> policeOffDuty() {
        return Commands.m_82127_(POLICE).then(Commands.m_82127_("offduty").then(
                Commands.m_82129_("target", EntityArgument.m_91466_()).executes(context -> setOffDuty(
                        context.getSource(), EntityArgument.m_91474_(context, "target")))));
    }

    /**
     * With no argument, the kit is copied from the sender's inventory. With a target, it is copied
     * from that player's inventory. Both paths end in setPoliceKit.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeKitSet() {
        return Commands.m_82127_(POLICE).then(Commands.m_82127_("kit").then(
                Commands.m_82127_("set").executes(context -> setPoliceKit(context.getSource(),
                                context.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(
                                context -> setPoliceKit(context.getSource(),
                                        EntityArgument.m_91474_(context, "target"))))));
    }

    /**
     * The target must be named. Whether the search is allowed is decided inside
     * PoliceEvents.openPoliceSearchMenu, not by the argument.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeSearch() {
        return Commands.m_82127_(POLICE).then(Commands.m_82127_("search").then(Commands.m_82129_("target",
                EntityArgument.m_91466_()).executes(context -> searchInventory(context.getSource(),
                        EntityArgument.m_91474_(context, "target")))));
    }

    /**
     * Mirrors /police kit set, but stores the inventory as the prison kit through setPrisonKit.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> prisonKitSet() {
        return Commands.m_82127_(PRISON).then(Commands.m_82127_("kit").then(
                Commands.m_82127_("set").executes(context -> setPrisonKit(context.getSource(),
                                context.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(
                                context -> setPrisonKit(context.getSource(),
                                        EntityArgument.m_91474_(context, "target"))))));
    }

    /**
     * The targets argument yields a Collection<ServerPlayer>, so one command can jail several
     * players with one shared length. Without a time, the configured JAIL_TERM is used. An
     * explicit time must be at least 1.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailSend() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_("send").then(
                Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(context -> PoliceCommands.sendToJail(context.getSource(),
                                EntityArgument.m_91477_(context, "targets"), GarvoRix.CONFIG.JAIL_TERM.get()))
                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(1))
                                .executes(context -> PoliceCommands.sendToJail(context.getSource(),
                                        EntityArgument.m_91477_(context, "targets"),
                                        IntegerArgumentType.getInteger(context, "time"))))));
    }

    /**
     * Read-only lookup of one player's running term.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermQuery() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_(TERM).then(Commands.m_82127_("query").then(
                Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> PoliceCommands.queryTerm(context.getSource(),
                                EntityArgument.m_91474_(context, "target")))
        )));
    }

    /**
     * Lists every entry in the term map, whatever its state.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermList() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_(TERM).then(Commands.m_82127_("list").executes(
                context -> listTerms(context.getSource()))));
    }

    /**
     * The time allows 0. Adding 0 leaves amounts as they are, yet still runs onAmountChanged and
     * sends feedback for each player who has a term.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermAdd() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_(TERM).then(Commands.m_82127_("add").then(
                Commands.m_82129_("targets", EntityArgument.m_91470_()).then(
                        Commands.m_82129_("time", IntegerArgumentType.integer(0)).executes(
                                context -> addTerm(context.getSource(),
                                        EntityArgument.m_91477_(context, "targets"),
                                        IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * Subtracts through removeTerm. Like add, it accepts 0 and several targets.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermRemove() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_(TERM).then(Commands.m_82127_("remove").then(
                Commands.m_82129_("targets", EntityArgument.m_91470_()).then(
                        Commands.m_82129_("time", IntegerArgumentType.integer(0)).executes(
                                context -> removeTerm(context.getSource(),
                                        EntityArgument.m_91477_(context, "targets"),
                                        IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * Overwrites the amount of every listed player who has a term. A time of 0 is accepted;
     * onAmountChanged moves nobody when the resulting amount is 0.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermSet() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_(TERM).then(Commands.m_82127_("set").then(
                Commands.m_82129_("targets", EntityArgument.m_91470_()).then(
                        Commands.m_82129_("time", IntegerArgumentType.integer(0)).executes(
                                context -> setTerm(context.getSource(),
                                        EntityArgument.m_91477_(context, "targets"),
                                        IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * History can be looked up by a player argument or by a raw UUID. The UUID form reaches
     * records of players who are not online. Both paths pass a UUID into listJailHistory.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailHistory() {
        return Commands.m_82127_(JAIL).then(Commands.m_82127_("history").then(
                Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                        context -> listJailHistory(context.getSource(),
                                EntityArgument.m_91474_(context, "player").m_142081_())))
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_()).executes(
                context -> listJailHistory(context.getSource(),
                        UuidArgument.m_113853_(context, "uuid")))));
    }

    /**
     * Two literal children choose the flag, so /slash alone has no executes and does nothing.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> slashSet() {
        return Commands.m_82127_("slash")
                .then(Commands.m_82127_("on").executes(context -> setSlash(context.getSource(), true)))
                .then(Commands.m_82127_("off").executes(context -> setSlash(context.getSource(), false)));
    }

    /**
     * The type is one word, suggested from config. The optional description is a greedy string
     * that takes the rest of the line, spaces included. Both forms pass null as the reported
     * player, and the description defaults to an empty string.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> call911() {
        return Commands.m_82127_("911").then(
                Commands.m_82129_("type", StringArgumentType.word()).suggests(SUGGEST_REPORT_TYPE).executes(
                        context -> PoliceCommands.call911(context.getSource(),
                                StringArgumentType.getString(context, "type"), null,
                                ""))
                    .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                            .executes(context -> PoliceCommands.call911(context.getSource(),
                                    StringArgumentType.getString(context, "type"), null,
                                    StringArgumentType.getString(context, "description")))));
    }

    /**
     * Lists the warrants the sender's police capability knows about, not every stored warrant.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantList() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("list").executes(context -> listWarrants(context.getSource())));
    }

    /**
     * The subject can be a UUID or a player, each with an optional greedy description. Every form
     * passes the subject's UUID to requestWarrant, and the description falls back to an empty
     * string.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantRequest() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("request").then(
                        Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                .executes(context -> requestWarrant(context.getSource(),
                                        UuidArgument.m_113853_(context, "uuid"), ""))
                                .then(Commands.m_82129_("description", StringArgumentType.greedyString()).executes(
                                        context -> requestWarrant(context.getSource(),
                                                UuidArgument.m_113853_(context, "uuid"),
                                                StringArgumentType.getString(context, "description"))))).then(
                        Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> requestWarrant(context.getSource(),
                                        EntityArgument.m_91474_(context, "player").m_142081_(), ""))
                                .then(Commands.m_82129_("description", StringArgumentType.greedyString()).executes(
                                        context -> requestWarrant(context.getSource(),
                                                EntityArgument.m_91474_(context, "player").m_142081_(),
                                                StringArgumentType.getString(context, "description"))))));
    }

    /**
     * The UUID and player forms both end in checkWarrant with a UUID, so offline subjects can be
     * checked by UUID.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantCheck() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("check")
                        .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                .executes(context -> checkWarrant(context.getSource(),
                                        UuidArgument.m_113853_(context, "uuid"))))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> checkWarrant(context.getSource(),
                                        EntityArgument.m_91474_(context, "player").m_142081_()))));
    }

    /**
     * Remove, approve and deny share respondWarrant and differ only in the WarrantStatus they
     * pass.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantRemove() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("remove")
                        .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        UuidArgument.m_113853_(context, "uuid"),
                                        WarrantStatus.REMOVED)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        EntityArgument.m_91474_(context, "player").m_142081_(),
                                        WarrantStatus.REMOVED))));
    }


    /**
     * Same shape as remove, recording APPROVED.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantApprove() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("approve")
                        .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        UuidArgument.m_113853_(context, "uuid"),
                                        WarrantStatus.APPROVED)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        EntityArgument.m_91474_(context, "player").m_142081_(),
                                        WarrantStatus.APPROVED))));
    }

    /**
     * Same shape as remove, recording DENIED.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> warrantDeny() {
        return Commands.m_82127_(WARRANT).then(
                Commands.m_82127_("deny")
                        .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        UuidArgument.m_113853_(context, "uuid"),
                                        WarrantStatus.DENIED)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> respondWarrant(context.getSource(),
                                        EntityArgument.m_91474_(context, "player").m_142081_(),
                                        WarrantStatus.DENIED))));
    }

    /**
     * Reads duty minutes and payments from the named player's police capability.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policePayHistory() {
        return Commands.m_82127_(POLICE).then(Commands.m_82127_("payhistory").then(
                Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> PoliceCommands.listPayHistory(context.getSource(),
                                EntityArgument.m_91474_(context, "player")))));
    }

    /**
     * Builds /<root> spawnpoint in three forms: with no argument it reports the stored
     * coordinates, set stores a position and rotation, and tp moves entities there. The root
     * string also builds the translation keys, so each root needs commands.<root>.spawnpoint.query
     * and .success entries.
     */
    private static void registerSpawnpoint(CommandDispatcher<CommandSourceStack> commandSource,
                                           final String root, final ISpawnpointSetter update, final ISpawnpointGetter query) {
        commandSource.register(Commands.m_82127_(root).requires(IS_POLICE).then(
                Commands.m_82127_("spawnpoint").executes(context -> {
                    // The point is read from the DBPoliceData of the source's level, the same data
                    // setSpawnpoint writes through the supplied setter.
                    DBPoliceData data = DBPoliceData.get(context.getSource().m_81372_());
                    Vec3 pos = query.getPosition(data);
                    // Only x, y and z are reported. The stored rotation is not part of this
                    // message.
                    context.getSource().m_81354_(MessageUtils.component("commands." + root + ".spawnpoint.query",
                            pos.m_7096_(), pos.m_7098_(), pos.m_7094_()), false);
                    return 1;
                }).then(Commands.m_82127_("set").then(
                                Commands.m_82129_("entity", EntityArgument.m_91449_())
                                        .executes(context -> {
                                            // Set from an entity copies its block position and a
                                            // float rotation read from it. Set by pos alone stores
                                            // rotation 0f. The facing argument is an unbounded
                                            // float, stored as given.
                                            Entity entity = EntityArgument.m_91452_(context, "entity");
                                            return setSpawnpoint(context.getSource(), root, entity.m_142538_(),
                                                    entity.m_146908_(), update);
                                        }))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(context -> setSpawnpoint(context.getSource(), root,
                                        BlockPosArgument.m_118242_(context, "pos"), 0f, update))
                                .then(Commands.m_82129_("facing", FloatArgumentType.floatArg())
                                        .executes(context -> setSpawnpoint(context.getSource(), root,
                                                BlockPosArgument.m_118242_(context, "pos"),
                                                FloatArgumentType.getFloat(context, "facing"), update))))))
                .then(Commands.m_82127_("tp").executes(
                                context -> tpSpawnpoint(context.getSource(), List.of(context.getSource().m_81374_()),
                                        query))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_()).executes(context -> tpSpawnpoint(
                                context.getSource(), EntityArgument.m_91461_(context, "targets"), query)))));
    }

    /**
     * Position and rotation are read once before the loop, so every target lands on the same point
     * with the same facing. Rotation is applied before the position. The result is 1 even when
     * targets is empty.
     */
    private static int tpSpawnpoint(CommandSourceStack context, Collection<? extends Entity> targets,
                                    ISpawnpointGetter query) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        Vec3 pos = query.getPosition(data);
        float rot = query.getRotation(data);
        for (Entity target : targets) {
            target.m_146922_(rot);
            target.m_6021_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
            target.f_19864_ = true;
        }
        return 1;
    }

    /**
     * The setter writes into the level's DBPoliceData, and m_77762_ is then called on that data,
     * following the same save step as the other handlers. The reply echoes the block coordinates
     * that were stored.
     */
    private static int setSpawnpoint(CommandSourceStack context, final String root, BlockPos pos, float rotation,
                                     ISpawnpointSetter update) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        update.apply(data, pos, rotation);
        data.m_77762_();
        context.m_81354_(MessageUtils.component("commands." + root + ".spawnpoint.success",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
        return 1;
    }

    /**
     * Works in two passes. The first checks every target and changes nobody. The second applies
     * the arrest to each target in turn, saves once, teleports all targets together and reports.
     * Any target that fails the first pass aborts the whole command.
     */
    private static int sendToJail(CommandSourceStack context, Collection<ServerPlayer> targets, int amount) throws CommandSyntaxException {
        Player police = context.m_81375_();
        DBPoliceData policeData = DBPoliceData.get(context.m_81372_());
        DBReportData reportData = DBReportData.get(context.m_81377_());
        for (ServerPlayer target : targets) {
            // One target that is not handcuffed throws for the whole batch, and Brigadier reports
            // CANNOT_ARREST.
            if (!MobEffectEvents.isHandcuffed(target)) {
                throw new CommandSyntaxException(CANNOT_ARREST_EXCEPTION, CANNOT_ARREST);
            }
            // A target who already has a term stops the command with 0, so a second /jail send
            // cannot restart a running sentence.
            if (policeData.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.set.failure", target.m_5446_().getString()));
                return 0;
            }
        }
        for (ServerPlayer target : targets) {
            target.m_21195_(DBRegistry.MobEffectReg.HANDCUFFED.get());
            // ifPresent skips a player without the prisoner capability silently. The prison kit
            // below is handled differently and stops the command when missing.
            target.getCapability(PoliceModule.PRISONER_CAPABILITY).ifPresent(PrisonerCapability::reset);

            if (target.m_20159_()) {
                target.m_6038_();
            }
            // A missing prison kit capability is logged and returns 0 at this target. Targets
            // earlier in this loop have already been processed by then.
            Optional<PrisonKitCapability> oKit = target.getCapability(PoliceModule.PRISON_KIT_CAPABILITY).resolve();
            if (oKit .isEmpty()) {
                GarvoRix.LOGGER.error("Failed to load Prison Kit Capability");
                context.m_81352_(MessageUtils.component("commands.jail.term.set.failure",
                        target.m_5446_().getString()));
                return 0;
            }

            // start reports whether the kit was applied. hasTerm is checked again right before
            // getOrCreateTerm, so this path never reuses an existing term.
            boolean changed = oKit.get().start(target);
            if (!changed || policeData.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.set.failure", target.m_5446_().getString()));
                return 0;
            }
            // Jailing retires any warrant on the target by broadcasting it as REMOVED, with "JAIL"
            // in the place where other callers pass the acting player's name.
            reportData.updateAndBroadcastWarrant(context.m_81377_(), "JAIL", target.m_142081_(), WarrantStatus.REMOVED);
            // The police player from the source is stored on the term, which createTermComponent
            // later shows. The amount goes both into getOrCreateTerm and into setAmount.
            Term term = policeData.getOrCreateTerm(police, target.m_142081_(), amount);
            term.setAmount(amount);
            // The message key follows the term's own isPrison, so it reads
            // message.term.prison.start or message.term.jail.start.
            String key = "message.term." + (term.isPrison() ? "prison" : "jail") + ".start";
            MessageUtils.sendMessage(target, key, ChatFormatting.RED, term.getAmount(), term.getAmount());
        }
        // Saved once after all targets are updated rather than once per target.
        policeData.m_77762_();
        ISpawnpointGetter spawnpoint;
        // All targets share one amount, so they all go to one place. For example, with PRISON_TERM
        // set to 60, an amount of 60 or more selects the prison spawnpoint and 59 selects the jail
        // one.
        if (amount >= GarvoRix.CONFIG.PRISON_TERM.get()) {
            spawnpoint = PRISON_SPAWNPOINT;
        } else {
            spawnpoint = JAIL_SPAWNPOINT;
        }
        // The teleport runs only after every term exists. targets can be passed straight through
        // because ServerPlayer is an Entity.
        PoliceCommands.tpSpawnpoint(context, targets, spawnpoint);
        // A single target is named in the reply. Several targets are summarised by their count and
        // the shared amount.
        if (targets.size() == 1) {
            context.m_81354_(MessageUtils.component("commands.jail.term.set.single",
                    targets.iterator().next().m_5446_().getString(), amount, amount),
                    false);
        } else {
            context.m_81354_(MessageUtils.component("commands.jail.term.set.multiple",
                    targets.size(), amount),
                    false);
        }
        return 1;
    }

    /**
     * PoliceCapability.start reports whether duty actually began. On success, the handler records
     * radio ownership, syncs the active and radio flags to the target's client, and moves the
     * target to the station spawnpoint.
     */
    private static int setOnDuty(CommandSourceStack context, ServerPlayer target) {
        Optional<PoliceCapability> oPolice = target.getCapability(PoliceModule.POLICE_CAPABILITY).resolve();
        if (oPolice.isEmpty()) {
            // Only logged. The sender sees no message and gets 0.
            GarvoRix.LOGGER.error("Failed to load Police Gear Capability for player "
                    + target.m_5446_().getString());
            return 0;
        }
        PoliceCapability police = oPolice.get();
        boolean changed = police.start(target);
        // A false result from start is reported to the sender as commands.police.onduty.failure,
        // and nothing is synced or moved.
        if (!changed) {
            context.m_81352_(MessageUtils.component("commands.police.onduty.failure"));
            return 0;
        }
        // Searches the target's inventory for a RADIO item stack. Any returned index above -1
        // counts as carrying a radio.
        police.setHasRadio(target.m_150109_().m_36030_(DBRegistry.ItemReg.RADIO.get().m_7968_()) > -1);
        // Sent through PacketDistributor.PLAYER to the target only, so that player's client
        // mirrors the capability's active and radio values.
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new ClientBoundSyncPoliceCapabilityPacket(police.isActive(), police.hasRadio()));
        tpSpawnpoint(context, List.of(target), STATION_SPAWNPOINT);
        context.m_81354_(MessageUtils.component("commands.police.onduty.success"), false);
        return 1;
    }

    /**
     * Ends duty. It clears the client flags, logs and empties the evidence pouch, and moves the
     * target to a block position read from the source's level.
     */
    private static int setOffDuty(CommandSourceStack context, ServerPlayer target) {
        Optional<PoliceCapability> oPolice = target.getCapability(PoliceModule.POLICE_CAPABILITY).resolve();
        if (oPolice.isEmpty()) {
            GarvoRix.LOGGER.error("Failed to load Police Gear Capability for player "
                    + target.m_5446_().getString());
            return 0;
        }
        boolean changed = oPolice.get().end(target);
        // If end reports no change, the sender gets commands.police.offduty.failure and the pouch
        // and position are left as they are.
        if (!changed) {
            context.m_81352_(MessageUtils.component("commands.police.offduty.failure"));
            return 0;
        }
        // Both flags are sent as false rather than read back from the capability.
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new ClientBoundSyncPoliceCapabilityPacket(false, false));
        target.getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).ifPresent(capability -> {
            // The cast gives access to toCompactList and getInventory. Contents are logged before
            // the inventory is cleared, and an empty pouch is neither logged nor cleared.
            EvidencePouchCapability pouch = (EvidencePouchCapability) capability;
            List<ItemStack> inventory = pouch.toCompactList();
            if (!inventory.isEmpty()) {
                MessageUtils.logPoliceEvidencePouch(target.m_5446_().getString(), inventory);
                pouch.getInventory().m_6211_();
            }
        });
        // Vec3.m_82539_ turns the block position into coordinates. Unlike tpSpawnpoint, no
        // rotation is applied.
        BlockPos spawnPos = context.m_81372_().m_8900_();
        Vec3 vec = Vec3.m_82539_(spawnPos);
        target.m_6021_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());
        context.m_81354_(MessageUtils.component("commands.police.offduty.success"), false);
        return 1;
    }

    /**
     * The target's inventory is saved as the police kit in DBPoliceKitData, which is fetched from
     * m_81377_ rather than from the level as DBPoliceData is. The false flag is passed to
     * savePoliceKit as is.
     */
    private static int setPoliceKit(CommandSourceStack context, ServerPlayer target) {
        DBPoliceKitData data = DBPoliceKitData.get(context.m_81377_());
        data.savePoliceKit(target.m_150109_(), false);
        context.m_81354_(MessageUtils.component("commands.police.set.kit",
                target.m_5446_().getString()), false);
        return 1;
    }

    /**
     * Same as setPoliceKit, but writes through savePrisonKit.
     */
    private static int setPrisonKit(CommandSourceStack context, ServerPlayer target) {
        DBPoliceKitData data = DBPoliceKitData.get(context.m_81377_());
        data.savePrisonKit(target.m_150109_(), false);
        context.m_81354_(MessageUtils.component("commands.prison.set.kit",
                target.m_5446_().getString()), false);
        return 1;
    }

    /**
     * openPoliceSearchMenu both decides whether the search is allowed and opens the menu. A false
     * result becomes CANNOT_SEARCH, whose text requires a nearby, handcuffed target.
     */
    private static int searchInventory(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer police = context.m_81375_();
        if (!PoliceEvents.openPoliceSearchMenu(police, target)) {
            throw new CommandSyntaxException(CANNOT_SEARCH_EXCEPTION, CANNOT_SEARCH);
        }
        return 1;
    }

    /**
     * Players without a term get commands.jail.term.missing and 0. Otherwise the reply shows the
     * term amount and the remaining minutes computed from the level's m_46467_ value.
     */
    private static int queryTerm(CommandSourceStack context, Player target) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        if (!data.hasTerm(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.jail.term.missing",
                    target.m_5446_().getString()));
            return 0;
        }
        Term term = data.getTermMap().get(target.m_142081_());
        context.m_81354_(MessageUtils.component("commands.jail.term.query",
                        target.m_5446_().getString(),
                        term.getAmount(),
                        term.getRemainingMinutes(context.m_81372_().m_46467_())),
                false);
        return 1;
    }

    /**
     * First pass: reports and skips each target without a term. Second pass: sets the new amount
     * on the rest. The return value is the number of players changed. With no matching players,
     * the multiple message is sent with a count of 0.
     */
    private static int setTerm(CommandSourceStack context, Collection<ServerPlayer> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<ServerPlayer> players = new ArrayList<>();
        long gameTime = context.m_81372_().m_46467_();
        for (ServerPlayer target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing",
                        target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }
        for (ServerPlayer target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            // wasPrison is captured before the change, so onAmountChanged can tell whether the
            // term crossed between jail and prison.
            boolean wasPrison = term.isPrison();
            term.setAmount(amount);
            PoliceCommands.onAmountChanged(context, data, target, term, wasPrison, gameTime);
        }
        // With exactly one player, the reply names them and shows remaining minutes from the
        // updated term. Otherwise it shows the count and the amount.
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(MessageUtils.component("commands.jail.term.set.single",
                    players.get(0).m_5446_().getString(), amount,
                    term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(MessageUtils.component("commands.jail.term.set.multiple",
                    players.size(), amount),
                    false);
        }
        data.m_77762_();
        return players.size();
    }

    /**
     * Uses the same filtering as setTerm, but addAmount adds to the stored amount. For example, a
     * term of 30 with 40 added becomes 70. If that makes isPrison change, onAmountChanged moves
     * the player to the other spawnpoint.
     */
    private static int addTerm(CommandSourceStack context, Collection<ServerPlayer> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<ServerPlayer> players = new ArrayList<>();
        long gameTime = context.m_81372_().m_46467_();
        for (ServerPlayer target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing",
                        target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }
        for (ServerPlayer target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            // Captured before addAmount so the jail/prison crossing can be detected afterwards.
            boolean wasPrison = term.isPrison();
            term.addAmount(amount);
            PoliceCommands.onAmountChanged(context, data, target, term, wasPrison, gameTime);
        }
        data.m_77762_();
        // The single reply shows the added amount, the player and the new remaining minutes. The
        // multiple reply shows the amount and the player count.
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(MessageUtils.component("commands.jail.term.add.single",
                    amount, players.get(0).m_5446_().getString(),
                    term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(MessageUtils.component("commands.jail.term.add.multiple",
                    amount, players.size()),
                    false);
        }
        return players.size();
    }

    /**
     * Subtracts by calling addAmount with the negated amount; for example, 70 minus 40 leaves 30.
     * onAmountChanged moves a player only if the result is above 0 and isPrison changed.
     */
    private static int removeTerm(CommandSourceStack context, Collection<ServerPlayer> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<ServerPlayer> players = new ArrayList<>();
        long gameTime = context.m_81372_().m_46467_();
        for (ServerPlayer target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing",
                        target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }
        for (ServerPlayer target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            // Captured before the subtraction so a drop from prison back to jail length is
            // detected.
            boolean wasPrison = term.isPrison();
            term.addAmount(-amount);
            PoliceCommands.onAmountChanged(context, data, target, term, wasPrison, gameTime);
        }
        data.m_77762_();
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(MessageUtils.component("commands.jail.term.remove.single",
                    amount, players.get(0).m_5446_().getString(),
                    term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(MessageUtils.component("commands.jail.term.remove.multiple",
                    amount, players.size()),
                    false);
        }
        // Runs PoliceEvents.updateTerms on the level after the amounts change. Of the three term
        // editors, only removeTerm calls it.
        PoliceEvents.updateTerms(context.m_81372_());
        return players.size();
    }

    /**
     * Each term becomes a newline-led block under an empty parent, which is then appended to a
     * header carrying the count. Entries appear in the map's iteration order, and the command
     * returns the number of terms.
     */
    private static int listTerms(CommandSourceStack context) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        Map<UUID, Term> map = data.getTermMap();
        Component builder = new TextComponent("");
        for (Map.Entry<UUID, Term> entry : map.entrySet()) {
            builder.m_7360_().add(PoliceCommands.createTermComponent(context, entry.getKey(), entry.getValue()));
        }
        Component feedback = MessageUtils.component("commands.jail.term.list", map.size());
        feedback.m_7360_().add(builder);
        context.m_81354_(feedback, false);
        return data.getTermMap().size();
    }

    /**
     * The sender's UUID is added to or removed from DBSlashData's listeners. The reply key is
     * commands.slash.on or commands.slash.off, coloured light purple.
     */
    private static int setSlash(CommandSourceStack context, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        DBSlashData data = DBSlashData.get(context.m_81377_());
        if (enabled) {
            data.addListener(player.m_142081_());
        } else {
            data.removeListener(player.m_142081_());
        }
        context.m_81354_(MessageUtils.component("commands.slash." + (enabled ? "on" : "off"),
                        player.m_5446_().getString())
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /**
     * Rejects types not in the config list. It also rejects a null description, and an empty one
     * when the type is "other". Because && binds tighter than ||, an empty description with any
     * other configured type is accepted. Valid reports are stored and broadcast through
     * DBReportData.
     */
    private static int call911(CommandSourceStack context, String type, @Nullable ServerPlayer player, String description)
            throws CommandSyntaxException {
        if (!GarvoRix.CONFIG.getReportTypes().contains(type)) {
            context.m_81352_(MessageUtils.component("commands.911.failure.unknown_type", type));
            return 0;
        }
        // For example, ("other", "") fails with no_description, while a configured type other than
        // "other" with "" goes through.
        if (null == description || "other".equals(type) && description.isEmpty()) {
            context.m_81352_(MessageUtils.component("commands.911.failure.no_description"));
            return 0;
        }
        ServerPlayer reporter = context.m_81375_();
        // Stays null when no player was given, which is the case for both /911 forms.
        UUID target = player != null ? player.m_142081_() : null;
        DBReportData data = DBReportData.get(context.m_81377_());
        Report report = Report.createPlayerReport(type, reporter, target, description);
        // addAndBroadcastReport both stores the report and announces it. The sender's confirmation
        // then echoes report.getDescription().
        data.addAndBroadcastReport(context.m_81377_(), report);
        context.m_81354_(MessageUtils.component("commands.911.success", type, report.getDescription())
                .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * A warrant whose status is anything but REMOVED is not replaced; the request turns into a
     * check of the existing one. Otherwise a new Warrant replaces any REMOVED entry for that UUID
     * and is broadcast as PENDING.
     */
    private static int requestWarrant(CommandSourceStack context, UUID target, String description) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        DBReportData data = DBReportData.get(context.m_81377_());
        long gameTime = player.f_19853_.m_46467_();
        // Returning checkWarrant's result means the caller gets 1 from a successful check, even
        // though no new warrant was made.
        if (data.getWarrants().containsKey(target) && data.getWarrants().get(target).getStatus() != WarrantStatus.REMOVED) {
            return checkWarrant(context, target);
        }
        // The warrant stores the subject UUID and name, the requester's UUID and name, the current
        // time value from the requester's level, and the description.
        Warrant warrant = new Warrant(target, RegionCommands.getPlayerName(context.m_81377_(), target),
                player.m_142081_(), player.m_5446_().getString(), gameTime, description);
        data.getWarrants().put(target, warrant);
        data.m_77762_();
        // The requester's known-warrants map gets the subject, so it appears in their /warrant
        // list unless validateWarrants drops it.
        player.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(capability -> {
            PoliceCapability c = (PoliceCapability) capability;
            c.getKnownWarrants().put(target, gameTime);
        });
        // Broadcast with the requester's name as the actor. The reply includes the configured
        // WARRANT_RESPONSE_TIME.
        data.updateAndBroadcastWarrant(context.m_81377_(), player.m_5446_().getString(), target, WarrantStatus.PENDING);
        context.m_81354_(MessageUtils.component("commands.warrant.request.success",
                RegionCommands.createPlayerComponent(context.m_81377_(), target),
                GarvoRix.CONFIG.WARRANT_RESPONSE_TIME.get()),
                true);
        return 1;
    }

    /**
     * A missing or REMOVED warrant cannot be answered. Otherwise the warrant records the status,
     * the responder and the time, and the change is broadcast. The creator is told separately if
     * they are online and are not the responder.
     */
    private static int respondWarrant(CommandSourceStack context, UUID target, WarrantStatus status) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        DBReportData data = DBReportData.get(context.m_81377_());
        Warrant warrant = data.getWarrants().get(target);
        if (null == warrant || warrant.getStatus() == WarrantStatus.REMOVED) {
            context.m_81352_(MessageUtils.component("commands.warrant.respond.failure",
                    RegionCommands.createPlayerComponent(context.m_81377_(), target)));
            return 0;
        }
        Component targetName = RegionCommands.createPlayerComponent(context.m_81377_(), target);
        warrant.respond(status, player, player.f_19853_.m_46467_());
        data.updateAndBroadcastWarrant(context.m_81377_(), player.m_5446_().getString(), target, status);
        // The reply key is built from status.m_7912_(), so each status needs
        // commands.warrant.respond.<that value>.success and a matching .success.feedback entry.
        context.m_81354_(MessageUtils.component("commands.warrant.respond." + status.m_7912_() + ".success",
                targetName), true);
        ServerPlayer police = context.m_81377_().m_6846_().m_11259_(warrant.getCreatedBy());
        // Skipping the case where creator and responder are the same player means that player gets
        // the sender reply only. A null result means the creator was not found, and no feedback is
        // sent.
        if (police != null && police != player) {
            police.m_5661_(MessageUtils.component("commands.warrant.respond." + status.m_7912_() + ".success.feedback",
                            RegionCommands.createPlayerComponent(context.m_81377_(), player.m_142081_()),
                            targetName),
                    false);
        }
        return 1;
    }

    /**
     * A missing or REMOVED warrant fails with not_found. A PENDING one sends a failure-styled
     * notice with the minutes left but still goes on to record the check and report success.
     */
    private static int checkWarrant(CommandSourceStack context, UUID target) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        DBReportData data = DBReportData.get(context.m_81377_());
        Warrant warrant = data.getWarrants().get(target);
        Component targetName = RegionCommands.createPlayerComponent(context.m_81377_(), target);
        if (null == warrant || warrant.getStatus() == WarrantStatus.REMOVED) {
            context.m_81352_(MessageUtils.component("commands.warrant.check.failure.not_found", targetName));
            return 0;
        }
        if (warrant.getStatus() == WarrantStatus.PENDING) {
            // For example, with WARRANT_RESPONSE_TIME at 10 and 3 elapsed minutes, 7 is shown. At
            // 12 elapsed minutes, 10 - 12 = -2 is raised to 1 by Math.max, so the notice never
            // shows 0 or less.
            long elapsedTime = player.f_19853_.m_46467_() - warrant.getCreatedTimestamp();
            int timeRemaining = Math.max(1, GarvoRix.CONFIG.WARRANT_RESPONSE_TIME.get()
                    - Term.ticksToMinutes(elapsedTime));
            context.m_81352_(MessageUtils.component("commands.warrant.check.failure.pending",
                    targetName, timeRemaining));
        }
        // Checking stamps the subject in the player's known warrants with the current time and
        // pushes the warrant data to the client through sendWarrantsToClient.
        player.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(capability -> {
            PoliceCapability c = (PoliceCapability) capability;
            c.getKnownWarrants().put(target, player.f_19853_.m_46467_());
            c.sendWarrantsToClient(data, player);
        });
        context.m_81354_(MessageUtils.component("commands.warrant.check.success", targetName)
                .m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * validateWarrants runs against the current report data before the known list is read. The
     * reply always ends with a clickable prompt that suggests /warrant check.
     */
    private static int listWarrants(CommandSourceStack context) throws CommandSyntaxException {
        ServerPlayer player = context.m_81375_();
        Optional<PoliceCapability> oCapability = player.getCapability(PoliceModule.POLICE_CAPABILITY).resolve();
        if (oCapability.isEmpty()) {
            GarvoRix.LOGGER.error("Failed to load police capability");
            return 0;
        }
        PoliceCapability police = oCapability.get();
        DBReportData data = DBReportData.get(context.m_81377_());
        police.validateWarrants(data, player);
        Component feedback = new TextComponent("");

        String sCommand = "/warrant check";
        // Hovering shows the command text, and clicking places "/warrant check" in the chat box
        // without running it.
        Component command = new TextComponent("/warrant check <player>").m_130940_(ChatFormatting.YELLOW)
                .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent("/warrant check")))
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/warrant check")));

        // The prompt starts on its own line, with formatting reset so the yellow styling does not
        // carry over.
        Component commandFeedback = new TextComponent("\n").m_130940_(ChatFormatting.RESET);
        commandFeedback.m_7360_().add(MessageUtils.component("commands.warrant.list.command_prompt", command));

        // An empty list is sent as a failure message that still includes the prompt, and the
        // command returns 0.
        if (police.getKnownWarrants().isEmpty()) {
            feedback.m_7360_().add(MessageUtils.component("commands.warrant.list.not_found"));
            feedback.m_7360_().add(commandFeedback);
            context.m_81352_(feedback);
            return 0;
        }
        feedback.m_7360_().add(MessageUtils.component("commands.warrant.list"));
        // Each known UUID is rendered on its own indented line through
        // RegionCommands.createPlayerComponent.
        for (UUID uuid : police.getKnownWarrants().keySet()) {
            feedback.m_7360_().add(new TextComponent("\n  "));
            feedback.m_7360_().add(RegionCommands.createPlayerComponent(context.m_81377_(), uuid));
        }

        feedback.m_7360_().add(commandFeedback);
        context.m_81354_(feedback, true);
        return 1;
    }

    /**
     * The history view is copied into a mutable list so a running term can be appended as an entry
     * ending now. Entries are then printed newest first.
     */
    private static int listJailHistory(CommandSourceStack context, UUID player) {
        ServerLevel level = context.m_81372_();
        DBPoliceData data = DBPoliceData.get(level);

        List<TermHistory> termHistory = new ArrayList<>(data.getTermHistoryView(player));
        Term activeTerm = data.getTermMap().get(player);
        if (activeTerm != null) {
            // A running term ends at LocalDateTime.now(), so createTermHistoryComponent finds less
            // than a minute between that end and now and prints "Present".
            termHistory.add(new TermHistory(activeTerm.getStartDate(), LocalDateTime.now()));
        }
        Component feedback = MessageUtils.component("commands.jail.history", termHistory.size());
        // Walks the list backwards: with n = 3, i = 0, 1, 2 reads indices 2, 1, 0. The header
        // count includes any appended running term.
        for (int i = 0, n = termHistory.size(); i < n; i++) {
            feedback.m_7360_().add(PoliceCommands.createTermHistoryComponent(context, player, termHistory.get(n - i - 1)));
        }

        context.m_81354_(feedback, false);
        return 1;
    }

    /**
     * Total minutes combine the stored total with the current session converted by
     * Term.ticksToMinutes. For example, a stored 120 plus a session worth 15 minutes shows 135.
     * Payments come straight from the capability.
     */
    private static int listPayHistory(CommandSourceStack context, ServerPlayer player) {
        Optional<PoliceCapability> oCapability = player.getCapability(PoliceModule.POLICE_CAPABILITY).resolve();
        if (oCapability.isEmpty()) {
            GarvoRix.LOGGER.error("Failed to load Police Capability for " + player.m_5446_().getString());
            return 0;
        }
        PoliceCapability capability = oCapability.get();

        long onlineMinutes = capability.getTotalOnlineMinutes() + Term.ticksToMinutes(capability.getOnlineTime());
        // The name carries an entity hover built from the player's UUID and display name. Clicking
        // suggests "/tell <name>" in the chat box.
        Component playerName = new TextComponent(player.m_5446_().getString())
                .m_130938_(style -> style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130833_, new HoverEvent.EntityTooltipInfo(
                                EntityType.f_20532_, player.m_142081_(), player.m_5446_())))
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tell " + player.m_5446_().getString())));
        context.m_81354_(MessageUtils.component("commands.police.payhistory",
                playerName,
                onlineMinutes, capability.getPayments()), false);
        return 1;
    }

    /**
     * The start is always formatted. The end prints "Present" when fewer than one whole minute
     * separates it from now, which also covers an end later than now, since between then returns a
     * negative count.
     */
    private static Component createTermHistoryComponent(CommandSourceStack context, UUID prisoner, TermHistory history) {
        Component builder = new TextComponent("\n");
        String start = history.getStartDate().format(TermHistory.DATE_TIME_FORMATTER);
        String end = ChronoUnit.MINUTES.between(history.getEndDate(), LocalDateTime.now()) < 1
                ? "Present"
                : history.getEndDate().format(TermHistory.DATE_TIME_FORMATTER);
        builder.m_7360_().add(MessageUtils.component("term_history", start, end, history.getDuration()));
        return builder;
    }

    /**
     * Builds three newline-separated lines: the prisoner, the amount with remaining minutes at the
     * level's current time value, and the police player stored on the term by sendToJail.
     */
    private static Component createTermComponent(CommandSourceStack context, UUID prisoner, Term term) {
        Component builder = new TextComponent("\n");
        builder.m_7360_().add(MessageUtils.component("term.prisoner",
                RegionCommands.createPlayerComponent(context.m_81377_(), prisoner)));
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(MessageUtils.component("term.amount", term.getAmount(),
                term.getRemainingMinutes(context.m_81372_().m_46467_())));
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_().add(MessageUtils.component("term.police", RegionCommands.createPlayerComponent(context.m_81377_(), term.getPolice())));
        return builder;
    }

    /**
     * Acts only when isPrison changed and the new amount is above 0. For example, a change from
     * jail to prison with amount 70 moves the player, while a change to 0 moves nobody. It returns
     * true when it moved the player.
     */
    private static boolean onAmountChanged(CommandSourceStack context, DBPoliceData data, ServerPlayer target,
                                        Term term, boolean wasPrison, long gameTime) {
        boolean isPrison = term.isPrison();
        if (wasPrison != isPrison && term.getAmount() > 0) {
            ISpawnpointGetter spawnpoint;
            if (isPrison) {
                spawnpoint = PRISON_SPAWNPOINT;
            } else {
                spawnpoint = JAIL_SPAWNPOINT;
            }
            // Teleports with the stored rotation, then passes the same point's block position to
            // m_9158_ with the level's m_46472_ value.
            PoliceCommands.tpSpawnpoint(context, List.of(target), spawnpoint);
            BlockPos blockPos = new BlockPos(spawnpoint.getPosition(data));
            target.m_9158_(context.m_81372_().m_46472_(), blockPos, 0.0f, true, false);

            // Sends the same start message key as sendToJail, but the second value is the
            // remaining minutes rather than the amount.
            String key = "message.term." + (isPrison ? "prison" : "jail") + ".start";
            MessageUtils.sendMessage(target, key, ChatFormatting.RED,
                    term.getAmount(), term.getRemainingMinutes(gameTime));
            return true;
        }
        return false;
    }

    /**
     * Both methods take the data as an argument, so implementations keep no state and one instance
     * per spawnpoint is enough.
     */
    private interface ISpawnpointGetter {
        Vec3 getPosition(DBPoliceData data);
        float getRotation(DBPoliceData data);
    }

    /**
     * Shaped to match DBPoliceData's setter method references, which take the data, a BlockPos and
     * a rotation.
     */
    @FunctionalInterface
    private interface ISpawnpointSetter {
        void apply(DBPoliceData data, BlockPos pos, float rotation);
    }
}
