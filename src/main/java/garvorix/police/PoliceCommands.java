/*
 * Registers the Brigadier commands for police duty, police kit saving, inventory search, the
 * police/jail/prison spawnpoints and jail terms. register builds each tree and gates its root with
 * IS_POLICE. The executor lambdas parse their arguments and hand off to private helpers. Those
 * helpers read or change DBPoliceData (looked up from the source's m_81372_) or DBPoliceKitData,
 * call m_77762_ after changing DBPoliceData, and report back through MessageUtils translation
 * keys. All spawnpoint reads go through ISpawnpointGetter constants, and the term commands route
 * any jail/prison switch through onAmountChanged, which teleports the prisoner.
 */
package garvorix.police;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import garvorix.GarvoRix;
import garvorix.integration.LuckPermsHandler;
import garvorix.mob_effect.MobEffectEvents;
import garvorix.police.capability.ISavedKit;
import garvorix.police.saveddata.DBPoliceData;
import garvorix.police.saveddata.DBPoliceKitData;
import garvorix.region.RegionCommands;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Holds only static members. register is the single entry point and must be handed the
 * RegisterCommandsEvent; every other public method just returns an unregistered builder.
 */
public final class PoliceCommands {

    /**
     * Root literals shared by several trees. Brigadier merges literal nodes of the same name on
     * register, so each of the several "police" and "jail" builders below ends up as a branch
     * under one root node.
     */
    private static final String POLICE = "police";
    private static final String JAIL = "jail";
    private static final String PRISON = "prison";
    private static final String TERM = "term";

    /**
     * Error text for /police search, thrown as a CommandSyntaxException when
     * PoliceEvents.openPoliceSearchMenu refuses to open the menu, so the command fails with this
     * message.
     */
    private static final Message CANNOT_SEARCH = new LiteralMessage("Police can only search nearby handcuffed players");
    private static final CommandExceptionType CANNOT_SEARCH_EXCEPTION = new SimpleCommandExceptionType(CANNOT_SEARCH);

    /**
     * Error text for /jail send, thrown before any target is changed when even one target is not
     * handcuffed.
     */
    private static final Message CANNOT_ARREST = new LiteralMessage("Police can only arrest handcuffed players");
    private static final CommandExceptionType CANNOT_ARREST_EXCEPTION = new SimpleCommandExceptionType(CANNOT_ARREST);

    // Only the police and admins (or operators) may use these commands.
    private static final Predicate<CommandSourceStack> IS_POLICE = source -> source.m_6761_(2)
            || source.m_81373_() instanceof ServerPlayer player && LuckPermsHandler.hasAnyGroup(player.m_142081_(),
                    GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get());

    /**
     * Reads the station position and rotation. Used by /police spawnpoint and tp, and by setOnDuty
     * to place a player who has just gone on duty.
     */
    private static final ISpawnpointGetter STATION_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(DBPoliceData data) {
            return data.getStationSpawnpoint();
        }

        @Override
        public float getRotation(DBPoliceData data) {
            return data.getStationRotation();
        }
    };
    /**
     * Reads the jail position and rotation. Used for /jail spawnpoint and tp, for /jail send with
     * an amount below PRISON_TERM, and when a term switches from prison back to jail.
     */
    private static final ISpawnpointGetter JAIL_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(DBPoliceData data) {
            return data.getJailSpawnpoint();
        }

        @Override
        public float getRotation(DBPoliceData data) {
            return data.getJailRotation();
        }
    };
    /**
     * Reads the prison position and rotation. Used for /prison spawnpoint and tp, for /jail send
     * with an amount at or above PRISON_TERM, and when a term switches into prison.
     */
    private static final ISpawnpointGetter PRISON_SPAWNPOINT = new ISpawnpointGetter() {
        @Override
        public Vec3 getPosition(DBPoliceData data) {
            return data.getPrisonSpawnpoint();
        }

        @Override
        public float getRotation(DBPoliceData data) {
            return data.getPrisonRotation();
        }
    };

    /**
     * Brigadier keeps the requirement of whichever registration first creates a merged root node.
     * Every root here is given IS_POLICE, so the gate stays the same no matter which registration
     * runs first.
     */
    public static void register(RegisterCommandsEvent event) {
        // The three registerSpawnpoint calls differ only in the root literal and in the setter and
        // getter pair, so each root's spawnpoint commands write and read its own fields in
        // DBPoliceData.
        CommandDispatcher<CommandSourceStack> commandSource = event.getDispatcher();
        // /police spawnpoint...
        registerSpawnpoint(commandSource, POLICE, DBPoliceData::setStationSpawnpoint, STATION_SPAWNPOINT);
        // /jail spawnpoint...
        registerSpawnpoint(commandSource, JAIL, DBPoliceData::setJailSpawnpoint, JAIL_SPAWNPOINT);
        // /prison spawnpoint...
        registerSpawnpoint(commandSource, PRISON, DBPoliceData::setPrisonSpawnpoint, PRISON_SPAWNPOINT);

        // Each builder is gated at its root literal, so a source that fails IS_POLICE sees none of
        // these commands.
        commandSource.register(policeKitSet().requires(IS_POLICE));
        commandSource.register(onDuty().requires(IS_POLICE));
        commandSource.register(offDuty().requires(IS_POLICE));
        commandSource.register(policeOnDuty().requires(IS_POLICE));
        commandSource.register(policeOffDuty().requires(IS_POLICE));
        commandSource.register(policeSearch().requires(IS_POLICE));

        commandSource.register(jailSend().requires(IS_POLICE));
        commandSource.register(jailTermQuery().requires(IS_POLICE));
        commandSource.register(jailTermList().requires(IS_POLICE));
        commandSource.register(jailTermSet().requires(IS_POLICE));
        commandSource.register(jailTermAdd().requires(IS_POLICE));
        commandSource.register(jailTermRemove().requires(IS_POLICE));
    }

    /**
     * <code> /onduty</code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> onDuty() {
        // The self form acts on the source's player as returned by m_81375_, then reuses
        // setOnDuty, so it gets the same kit start, station teleport and feedback as /police
        // onduty.
        return Commands.m_82127_("onduty")
                .executes(context -> setOnDuty(context.getSource(), context.getSource().m_81375_()));
    }

    /**
     * <code> /offduty</code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> offDuty() {
        // The self form of going off duty. It acts on the source's m_81375_ player and shares
        // setOffDuty with /police offduty.
        return Commands.m_82127_("offduty")
                .executes(context -> setOffDuty(context.getSource(), context.getSource().m_81375_()));
    }

    /**
     * <code> /police onduty <target></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeOnDuty() {
        // Lets the caller put another single player on duty. Feedback goes to the caller, not to
        // the target.
        return Commands.m_82127_(POLICE)
                .then(Commands.m_82127_("onduty")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(context ->
                                        setOnDuty(context.getSource(), EntityArgument.m_91474_(context, "target")))));
    }

    /**
     * <code> /police offduty <target></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeOffDuty() {
        // Lets the caller take another single player off duty. The target is teleported by
        // setOffDuty only when end reports a change.
        return Commands.m_82127_(POLICE)
                .then(Commands.m_82127_("offduty")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(context ->
                                        setOffDuty(context.getSource(), EntityArgument.m_91474_(context, "target")))));
    }

    /**
     * <code> /police kit set [target]</code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeKitSet() {
        // "set" has an executor of its own and also an optional target child. With no target, the
        // caller's own inventory is saved as the police kit; with a target, that player's
        // inventory is saved instead.
        return Commands.m_82127_(POLICE)
                .then(Commands.m_82127_("kit")
                        .then(Commands.m_82127_("set")
                                .executes(context ->
                                        setPoliceKit(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context ->
                                                setPoliceKit(context.getSource(), EntityArgument.m_91474_(context, "target"))))));
    }

    /**
     * <code> /police search <target></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> policeSearch() {
        // Only one target can be searched, and whether the search is allowed is decided entirely
        // inside PoliceEvents.openPoliceSearchMenu.
        return Commands.m_82127_(POLICE)
                .then(Commands.m_82127_("search")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(context ->
                                        searchInventory(context.getSource(), EntityArgument.m_91474_(context, "target")))));
    }

    /**
     * <code> /jail send <targets> [time]</code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailSend() {
        // Accepts several targets at once. Without a time, the term length comes from
        // CONFIG.JAIL_TERM. An explicit time must be at least 1, so a new term can never start at
        // 0.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_("send")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(context ->
                                        sendToJail(context.getSource(), EntityArgument.m_91477_(context, "targets"), GarvoRix.CONFIG.JAIL_TERM.get()))
                                .then(Commands.m_82129_("time", IntegerArgumentType.integer(1))
                                        .executes(context ->
                                                sendToJail(context.getSource(), EntityArgument.m_91477_(context, "targets"), IntegerArgumentType.getInteger(context, "time"))))));
    }

    /**
     * <code> /jail term query <target></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermQuery() {
        // Reports one player's term and the minutes left. If the target has no term, the command
        // fails with the missing message.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_(TERM)
                        .then(Commands.m_82127_("query")
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context ->
                                                queryTerm(context.getSource(), EntityArgument.m_91474_(context, "target"))))));
    }

    /**
     * <code> /jail term list</code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermList() {
        // Takes no arguments. It lists every stored term, and its result value is the number of
        // terms.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_(TERM)
                        .then(Commands.m_82127_("list")
                                .executes(context -> listTerms(context.getSource()))));
    }

    /**
     * <code> /jail term add <targets> <time></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermAdd() {
        // The time may be 0, which passes 0 to addAmount. Players without a term are skipped, and
        // a missing message is sent for each of them.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_(TERM)
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                                                .executes(context ->
                                                        addTerm(context.getSource(), EntityArgument.m_91477_(context, "targets"), IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * <code> /jail term remove <targets> <time></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermRemove() {
        // The time is 0 or more and is negated inside removeTerm. This is the only term command
        // that calls PoliceEvents.updateTerms afterwards.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_(TERM)
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                                                .executes(context ->
                                                        removeTerm(context.getSource(), EntityArgument.m_91477_(context, "targets"), IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * <code> /jail term set <targets> <time></code>
     *
     * @return {@class LiteralArgumentBuilder<CommandSourceStack>}
     */
    public static LiteralArgumentBuilder<CommandSourceStack> jailTermSet() {
        // Replaces the amount outright with any value of 0 or more. A time of 0 never triggers the
        // jail/prison teleport in onAmountChanged.
        return Commands.m_82127_(JAIL)
                .then(Commands.m_82127_(TERM)
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                                                .executes(context ->
                                                        setTerm(context.getSource(), EntityArgument.m_91477_(context, "targets"), IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * Builds "<root> spawnpoint" to query the point, "<root> spawnpoint set <entity | pos
     * [facing]>" to change it, and "<root> tp [targets]" to teleport to it. tp hangs off the root,
     * not off "spawnpoint". A pos given without facing is stored with rotation 0.0f.
     */
    private static void registerSpawnpoint(CommandDispatcher<CommandSourceStack> commandSource, String root, ISpawnpointSetter update, ISpawnpointGetter query) {
        commandSource.register(Commands.m_82127_(root).requires(IS_POLICE)
                .then(Commands.m_82127_("spawnpoint")
                        .executes(context -> {
                            // The position is read through the getter so that the same lambda
                            // serves all three roots. The translation key is built from root, for
                            // example "commands.jail.spawnpoint.query".
                            DBPoliceData data = DBPoliceData.get(context.getSource().m_81372_());
                            Vec3 pos = query.getPosition(data);
                            context.getSource().m_81354_(
                                    MessageUtils.component("commands." + root + ".spawnpoint.query",
                                            pos.m_7096_(), pos.m_7098_(), pos.m_7094_()),
                                    false);
                            // Returns 1 on every query, even if the stored position was never set
                            // with "set".
                            return 1;
                        })
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                        .executes(context -> {
                                            // The entity form stores the entity's m_142538_ block
                                            // position together with its m_146908_ rotation, so
                                            // the position is reduced to whole-block coordinates
                                            // while the rotation stays a float.
                                            Entity entity = EntityArgument.m_91452_(context, "entity");
                                            return setSpawnpoint(context.getSource(), root, entity.m_142538_(), entity.m_146908_(), update);
                                        }))
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(context ->
                                                setSpawnpoint(context.getSource(), root, BlockPosArgument.m_118242_(context, "pos"), 0.0f, update))
                                        .then(Commands.m_82129_("facing", FloatArgumentType.floatArg())
                                                .executes(context ->
                                                        setSpawnpoint(context.getSource(), root, BlockPosArgument.m_118242_(context, "pos"), FloatArgumentType.getFloat(context, "facing"), update))))))
                .then(Commands.m_82127_("tp")
                        .executes(context ->
                                tpSpawnpoint(context.getSource(), List.of(context.getSource().m_81374_()), query))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(context ->
                                        tpSpawnpoint(context.getSource(), EntityArgument.m_91461_(context, "targets"), query)))));
    }

    /**
     * Reads the position and rotation once and applies them to each target in turn: rotation
     * first, then coordinates, then f_19864_. The result is 1 whatever the number of targets,
     * including none. sendToJail, setOnDuty and onAmountChanged also call this to move players.
     */
    private static int tpSpawnpoint(CommandSourceStack context, Collection<? extends Entity> targets, ISpawnpointGetter query) {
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
     * The setter writes the new point into DBPoliceData, and m_77762_ is called right after that
     * write. The feedback echoes the integer block coordinates, for example
     * "commands.police.spawnpoint.success" with 10, 64, -3.
     */
    private static int setSpawnpoint(CommandSourceStack context, String root, BlockPos pos, float rotation, ISpawnpointSetter update) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        update.apply(data, pos, rotation);
        data.m_77762_();
        context.m_81354_(
                MessageUtils.component("commands." + root + ".spawnpoint.success",
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                false);
        return 1;
    }

    /**
     * Puts one or more handcuffed players into new or replaced terms and teleports them to the
     * matching spawnpoint. The source's m_81375_ player is recorded as the arresting police
     * through getOrCreateTerm.
     */
    private static int sendToJail(CommandSourceStack context, Collection<? extends Player> targets, int amount) throws CommandSyntaxException {
        Player police = context.m_81375_();
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        // The destination depends only on the requested amount. For example, with PRISON_TERM at
        // 60, an amount of 60 goes to PRISON_SPAWNPOINT and 59 goes to JAIL_SPAWNPOINT.
        ISpawnpointGetter spawnpoint = amount >= GarvoRix.CONFIG.PRISON_TERM.get() ? PRISON_SPAWNPOINT : JAIL_SPAWNPOINT;
        // All targets are checked before anything changes, so a single target without handcuffs
        // aborts the whole command with no terms written and nobody moved.
        for (Player target : targets) {
            if (!MobEffectEvents.isHandcuffed(target)) {
                throw new CommandSyntaxException(CANNOT_ARREST_EXCEPTION, CANNOT_ARREST);
            }
        }
        // Any target for which m_20159_ returns true has m_6038_ called on it before its term is
        // written and it is teleported.
        for (Player target : targets) {
            if (target.m_20159_()) {
                target.m_6038_();
            }

            // setAmount runs after getOrCreateTerm, so an existing term is overwritten with the
            // new amount instead of keeping its old one.
            Term term = data.getOrCreateTerm(police, target.m_142081_(), amount);
            term.setAmount(amount);

            // The chat key is chosen from term.isPrison, and the amount is passed for both message
            // arguments.
            String key = "message.term." + (term.isPrison() ? "prison" : "jail") + ".start";
            MessageUtils.sendMessage(target, key, ChatFormatting.RED, term.getAmount(), term.getAmount());
        }
        // m_77762_ is called once, after every target's term is written. The teleport then uses
        // the spawnpoint picked from the amount before the loop.
        data.m_77762_();
        tpSpawnpoint(context, targets, spawnpoint);

        // A single target is named in the feedback; otherwise only the count and the amount are
        // shown.
        if (targets.size() == 1) {
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.set.single",
                            targets.iterator().next().m_5446_().getString(), amount, amount),
                    false);
        } else {
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.set.multiple",
                            targets.size(), amount),
                    false);
        }
        // Returns 1 on success however many targets there were. The failure path is the exception
        // thrown above.
        return 1;
    }

    /**
     * Calls start on the player's ISavedKit capability and, only when it reports a change,
     * teleports the player to the station spawnpoint. If the capability is absent, the error is
     * only logged and the command returns 0 with no feedback to the source.
     */
    private static int setOnDuty(CommandSourceStack context, ServerPlayer target) {
        Optional<ISavedKit> oPolice = target.getCapability(PoliceModule.POLICE_KIT_CAPABILITY).resolve();
        if (oPolice.isEmpty()) {
            GarvoRix.LOGGER.error("Failed to load Police Gear Capability for player " + target.m_5446_().getString());
            return 0;
        }

        // A false result from start ends the command with the failure message and no teleport.
        boolean changed = oPolice.get().start(target);
        if (!changed) {
            context.m_81352_(MessageUtils.component("commands." + POLICE + ".onduty.failure"));
            return 0;
        }

        // The station teleport happens only after start has succeeded, so a failed start leaves
        // the player where they are.
        tpSpawnpoint(context, List.of(target), STATION_SPAWNPOINT);

        context.m_81354_(MessageUtils.component("commands." + POLICE + ".onduty.success"), false);
        return 1;
    }

    /**
     * Mirrors setOnDuty but calls end instead of start, and on success moves the player to the
     * m_8900_ block of the source's level rather than to a stored spawnpoint.
     */
    private static int setOffDuty(CommandSourceStack context, ServerPlayer target) {
        Optional<ISavedKit> oPolice = target.getCapability(PoliceModule.POLICE_KIT_CAPABILITY).resolve();
        if (oPolice.isEmpty()) {
            GarvoRix.LOGGER.error("Failed to load Police Gear Capability for player " + target.m_5446_().getString());
            return 0;
        }

        // A false result from end means no change. The player is then neither moved nor told
        // anything, and the source gets the failure message.
        boolean changed = oPolice.get().end(target);
        if (!changed) {
            context.m_81352_(MessageUtils.component("commands." + POLICE + ".offduty.failure"));
            return 0;
        }

        // The destination comes from the command source's level, not the target's, and only the
        // coordinates are set; the target's rotation is left as it was.
        BlockPos spawnPos = context.m_81372_().m_8900_();
        Vec3 vec = Vec3.m_82539_(spawnPos);
        target.m_6021_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());

        context.m_81354_(MessageUtils.component("commands." + POLICE + ".offduty.success"), false);
        return 1;
    }

    /**
     * Hands the target's m_150109_ to DBPoliceKitData.savePoliceKit with false as its second
     * argument. Unlike the DBPoliceData helpers, this method does not call m_77762_ itself.
     */
    private static int setPoliceKit(CommandSourceStack context, ServerPlayer target) {
        DBPoliceKitData data = DBPoliceKitData.get(context.m_81377_());
        data.savePoliceKit(target.m_150109_(), false);
        context.m_81354_(MessageUtils.component("commands." + POLICE + ".set.kit", target.m_5446_().getString()), false);
        return 1;
    }

    /**
     * The handcuff and distance rules named in CANNOT_SEARCH are checked inside
     * openPoliceSearchMenu. A false result here becomes a command error.
     */
    private static int searchInventory(CommandSourceStack context, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer police = context.m_81375_();
        if (!PoliceEvents.openPoliceSearchMenu(police, target)) {
            throw new CommandSyntaxException(CANNOT_SEARCH_EXCEPTION, CANNOT_SEARCH);
        }
        return 1;
    }

    /**
     * hasTerm is checked before getTermMap().get, so the later lookup only runs for a UUID that
     * has a term. Remaining minutes are computed from the source level's m_46467_.
     */
    private static int queryTerm(CommandSourceStack context, Player target) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        if (!data.hasTerm(target.m_142081_())) {
            context.m_81352_(MessageUtils.component("commands.jail.term.missing", target.m_5446_().getString()));
            return 0;
        }
        Term term = data.getTermMap().get(target.m_142081_());
        context.m_81354_(
                MessageUtils.component("commands.jail.term.query",
                        target.m_5446_().getString(),
                        term.getAmount(),
                        term.getRemainingMinutes(context.m_81372_().m_46467_())),
                false);

        return 1;
    }

    /**
     * Works in two passes. The first reports each target without a term and keeps the rest; the
     * second sets each kept term's amount and lets onAmountChanged move anyone whose term switched
     * between jail and prison. The return value is the number of updated players, so 0 if none had
     * a term.
     */
    private static int setTerm(CommandSourceStack context, Collection<? extends Player> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<Player> players = new ArrayList<>();
        // Read once so that every remaining-minutes figure in this command uses the same game
        // time.
        long gameTime = context.m_81372_().m_46467_();

        for (Player target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing", target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }

        for (Player target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            // wasPrison must be read before setAmount; reading it afterwards would make
            // onAmountChanged see no switch and skip the teleport.
            boolean wasPrison = term.isPrison();
            term.setAmount(amount);

            onAmountChanged(context, target, term, wasPrison, gameTime);
        }

        // Any count other than one, including zero when every target was missing, uses the
        // "multiple" message with that count.
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.set.single",
                            players.get(0).m_5446_().getString(),
                            amount,
                            term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.set.multiple",
                            players.size(),
                            amount),
                    false);
        }

        data.m_77762_();
        return players.size();
    }

    /**
     * Same two-pass pattern as setTerm, but passes amount to addAmount instead of replacing the
     * value. Returns how many players with a term were updated.
     */
    private static int addTerm(CommandSourceStack context, Collection<? extends Player> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<Player> players = new ArrayList<>();
        long gameTime = context.m_81372_().m_46467_();

        for (Player target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing", target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }

        for (Player target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            // Captured before addAmount so that onAmountChanged can compare the state before and
            // after.
            boolean wasPrison = term.isPrison();
            term.addAmount(amount);
            // Don't need to necessarily repeat messages if they are still held in the same term.
            onAmountChanged(context, target, term, wasPrison, gameTime);
        }
        // m_77762_ is called here, before the feedback; setTerm calls it after its feedback. Both
        // record the change once per command.
        data.m_77762_();

        // The single form reports the added amount, the player's name and the minutes now
        // remaining.
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.add.single",
                            amount,
                            players.get(0).m_5446_().getString(),
                            term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.add.multiple",
                            amount,
                            players.size()),
                    false);
        }
        return players.size();
    }

    /**
     * Same two-pass pattern as addTerm, with the time negated before addAmount, so a time of 5
     * passes -5.
     */
    private static int removeTerm(CommandSourceStack context, Collection<? extends Player> targets, int amount) {
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        List<Player> players = new ArrayList<>();
        long gameTime = context.m_81372_().m_46467_();

        for (Player target : targets) {
            if (!data.hasTerm(target.m_142081_())) {
                context.m_81352_(MessageUtils.component("commands.jail.term.missing", target.m_5446_().getString()));
                continue;
            }
            players.add(target);
        }

        for (Player target : players) {
            Term term = data.getTermMap().get(target.m_142081_());
            boolean wasPrison = term.isPrison();
            // The argument's range is 0 or more, so the value passed here is never positive.
            term.addAmount(-amount);
            // Don't need to necessarily repeat messages if they are still held in the same term.
            onAmountChanged(context, target, term, wasPrison, gameTime);
        }
        data.m_77762_();

        // The single form reports the removed amount, the player's name and the minutes now
        // remaining.
        if (players.size() == 1) {
            Term term = data.getTermMap().get(players.get(0).m_142081_());
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.remove.single",
                            amount,
                            players.get(0).m_5446_().getString(),
                            term.getRemainingMinutes(gameTime)),
                    false);
        } else {
            context.m_81354_(
                    MessageUtils.component("commands.jail.term.remove.multiple",
                            amount,
                            players.size()),
                    false);
        }
        // Runs after the feedback, on the source's level. Of the term commands here, only removal
        // calls it.
        PoliceEvents.updateTerms(context.m_81372_());
        return players.size();
    }

    /**
     * Sends one message that holds a header with the term count, followed by one block per stored
     * term built by createTermComponent. An empty map still sends the header with a count of 0,
     * and the result value is the number of terms.
     */
    private static int listTerms(CommandSourceStack context) {
        // Jail term list
        DBPoliceData data = DBPoliceData.get(context.m_81372_());
        Map<UUID, Term> map = data.getTermMap();
        // An empty TextComponent used only as a container; each term's component is added to the
        // list returned by its m_7360_.
        Component builder = new TextComponent("");
        for (Map.Entry<UUID, Term> entry : map.entrySet()) {
            builder.m_7360_().add(createTermComponent(context, entry.getKey(), entry.getValue()));
        }

        // The header is built after the loop, and the container is appended to it, so the terms
        // appear after the header text.
        Component feedback = MessageUtils.component("commands.jail.term.list", map.size());
        feedback.m_7360_().add(builder);
        context.m_81354_(feedback, false);

        return data.getTermMap().size();
    }

    /**
     * Each entry starts with a newline and has three lines: the prisoner's name in RED and
     * UNDERLINE, the amount with the minutes left, and the police name. Hovering either name shows
     * its UUID and clicking copies it. Names come from RegionCommands.getPlayerName using the
     * server from m_81377_.
     */
    private static Component createTermComponent(CommandSourceStack context, UUID prisoner, Term term) {
        Component builder = new TextComponent("\n");
        builder.m_7360_()
                .add(MessageUtils.component("term.prisoner", RegionCommands.getPlayerName(context.m_81377_(), prisoner))
                        .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.UNDERLINE)
                        .m_130938_((style) ->
                                style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(prisoner.toString())))
                                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, prisoner.toString()))));
        // The separate newline components keep the three parts on their own lines inside a single
        // chat message.
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_()
                .add(MessageUtils.component("term.amount", term.getAmount(), term.getRemainingMinutes(context.m_81372_().m_46467_())));
        builder.m_7360_().add(new TextComponent("\n"));
        builder.m_7360_()
                .add(MessageUtils.component("term.police", RegionCommands.getPlayerName(context.m_81377_(), term.getPolice()))
                        .m_130938_((style) ->
                                style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(term.getPolice().toString())))
                                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, term.getPolice().toString()))));
        return builder;
    }

    /**
     * This is used when a player's term amount or state changes. It moves the player to the other
     * spawnpoint when the term switches between jail and prison.
     *
     * @param term      The updated term data.
     * @param wasPrison {@code true} if the term was in prison before the change.
     * @return {@code true} if the player was moved.
     */
    private static boolean onAmountChanged(CommandSourceStack context, Player target, Term term, boolean wasPrison, long gameTime) {
        // For example, a jail term raised by setTerm until isPrison turns true, with an amount
        // above 0, is teleported to PRISON_SPAWNPOINT and sent the prison start message, and the
        // method returns true. If the switch happens with the amount at 0, nothing is sent and
        // false is returned. None of the callers here use the return value.
        boolean isPrison = term.isPrison();
        // Only teleport players between prison/jail if the term is still running.
        if (wasPrison != isPrison && term.getAmount() > 0) {
            tpSpawnpoint(context, List.of(target), isPrison ? PRISON_SPAWNPOINT : JAIL_SPAWNPOINT);
            // Tell the player about the new term
            String key = "message.term." + (isPrison ? "prison" : "jail") + ".start";
            // Unlike sendToJail, the second message argument here is the remaining minutes at
            // gameTime, not the amount repeated.
            MessageUtils.sendMessage(target, key, ChatFormatting.RED, term.getAmount(), term.getRemainingMinutes(gameTime));
            return true;
        }
        return false;
    }

    /**
     * Matches the DBPoliceData setter method references passed to registerSpawnpoint, taking the
     * data, a block position and a rotation.
     */
    @FunctionalInterface
    private interface ISpawnpointSetter {
        void apply(DBPoliceData data, BlockPos pos, float rotation);
    }

    /**
     * Has two abstract methods, so it is implemented by the anonymous classes above rather than by
     * lambdas or method references.
     */
    private interface ISpawnpointGetter {
        Vec3 getPosition(DBPoliceData data);

        float getRotation(DBPoliceData data);
    }
}
