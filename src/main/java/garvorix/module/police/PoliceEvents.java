/*
 * Server-side police logic driven by Forge events. A tick counter triggers a periodic sweep. The
 * sweep releases players whose terms have expired in each loaded level, dismisses old reports,
 * settles overdue pending warrants and pays officers on duty. The other handlers send duty state,
 * reports and warrants at login, pass every command to the slash data, and keep the handcuffed
 * effect in step with each player's prisoner state. They also stun entities hit with a
 * baton-tagged item and open the search menu when an officer uses an empty main hand on a
 * handcuffed player. The saved data objects that hold the shared state are fetched fresh on each
 * call.
 */
package garvorix.module.police;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.mob_effect.MobEffectEvents;
import garvorix.core.network.ClientBoundReportPacket;
import garvorix.core.network.ClientBoundSyncPoliceCapabilityPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.police.capability.IPrisoner;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBPoliceData;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.saveddata.DBSlashData;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;
import garvorix.util.MessageUtils;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class PoliceEvents {

    public final class ModHandler {
    }

    public final class ForgeHandler {

        /**
         * The key is built from a name, so which items count as a baton comes from the
         * garvorix:baton tag data, not from code.
         */
        private static final TagKey<Item> BATON = ForgeRegistries.ITEMS.tags().createTagKey(new ResourceLocation("garvorix", "baton"));

        /**
         * Server ticks counted since the last sweep; static, so one counter serves the whole
         * server.
         */
        private static long lastUpdated;

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            if (event.side == LogicalSide.CLIENT) {
                return;
            }
            // Tick events fire for both START and END, so keeping one phase makes the counter step
            // once per server tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            // Sweeps run once every 651 ticks, because the counter must exceed 650 before it
            // resets to 0.
            lastUpdated++;
            if (lastUpdated > 650) {
                lastUpdated = 0;
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                updateServerTerms(server);
                updateReportsAndWarrants(server);
                // Pay accrues with game time, so officers on duty are paid however often this runs.
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    // Players without the capability or not on duty are skipped; how much to pay
                    // is left to checkAndPay.
                    player.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(police -> {
                        if (police.isActive()) {
                            police.checkAndPay(player);
                        }
                    });
                }
            }
        }

        /**
         * A player who logs in gets his duty state, the open reports if he may see them, and his
         * still valid warrants.
         */
        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            // Only a ServerPlayer can be addressed by a PLAYER packet, so any other player is
            // skipped.
            if (!(event.getPlayer() instanceof ServerPlayer player)) {
                return;
            }
            DBReportData data = DBReportData.get(player.m_20194_());
            // validateWarrants runs before sendWarrantsToClient so the list sent reflects this
            // login's check.
            player.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(police -> {
                DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new ClientBoundSyncPoliceCapabilityPacket(police.isActive(), police.hasRadio()));
                police.validateWarrants(data, player);
                police.sendWarrantsToClient(data, player);
            });
            // Admins and police both see reports; each open report goes in its own packet, every
            // one with action byte 1.
            if (LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get())) {
                for (Map.Entry<Integer, Report> entry : data.getReports().entrySet()) {
                    // A report dismissed from a radio stays in the data until it expires; it is not open.
                    if (entry.getValue().getRemovedBy() != null) {
                        continue;
                    }
                    DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new ClientBoundReportPacket((byte) 1, entry.getKey(), entry.getValue()));
                }
            }
        }

        /**
         * Every command that is run reaches the /slash listeners.
         */
        @SubscribeEvent
        public static void onCommand(CommandEvent event) {
            // The event is not canceled here, so the listeners only observe the parsed command and
            // it still runs.
            DBSlashData.get(event.getParseResults().getContext().getSource().m_81377_()).broadcast(event.getParseResults());
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // These checks limit the work to the server, the END phase and one tick in every 12 of
            // the player's own tick count, so a release can lag by up to 11 ticks.
            if (event.player.f_19853_.m_5776_()) {
                return;
            }
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            if (event.player.f_19797_ % 12 != 0) {
                return;
            }

            event.player.getCapability(PoliceModule.PRISONER_CAPABILITY).ifPresent(prisoner -> {
                // A player who is not arrested loses the handcuffed effect at every check, so the
                // effect cannot outlast the arrest state.
                if (!prisoner.isArrested()) {
                    event.player.m_21195_(DBRegistry.MobEffectReg.HANDCUFFED.get());
                } else {
                    // The officer is looked up among online players; an offline officer gives an
                    // empty Optional, and canRemainHandcuffed decides what that means.
                    Optional<Player> arrestingOfficer = Optional.ofNullable(event.player.m_20194_().m_6846_().m_11259_(prisoner.getArrestingOfficer()));
                    // The arrest ends when it has expired by the level's game time or
                    // canRemainHandcuffed refuses; reset clears the prisoner state before the
                    // effect is removed.
                    if (prisoner.isExpired(event.player.f_19853_.m_46467_()) || !IPrisoner.canRemainHandcuffed(arrestingOfficer, Optional.of(event.player), prisoner.getTimestamp())) {
                        prisoner.reset();
                        event.player.m_21195_(DBRegistry.MobEffectReg.HANDCUFFED.get());
                    }
                }
            });
        }

        @SubscribeEvent
        public static void onLivingAttack(LivingAttackEvent event) {
            // Only a living attacker with a baton-tagged item in the main hand stuns. The effect
            // uses the configured duration and amplifier 0, and it is not ambient, shows no
            // particles and has no icon. The hit itself is not canceled.
            if (event.getSource().m_7640_() instanceof LivingEntity attacker && attacker.m_21205_().m_204117_(BATON)) {
                event.getEntityLiving().m_7292_(new MobEffectInstance(DBRegistry.MobEffectReg.STUNNED.get(), GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
            }
        }

        @SubscribeEvent
        public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
            // Handled only on the server, for the main hand, and only when that hand is empty; the
            // hand check drops the off-hand event for the same click.
            if (event.getPlayer().f_19853_.m_5776_()) {
                return;
            }
            if (event.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            if (!event.getPlayer().m_21120_(event.getHand()).m_41619_()) {
                return;
            }

            if (event.getPlayer() instanceof ServerPlayer player) {
                // Canceling with SUCCESS stops other handling of this click once the search menu
                // opens; if a check fails, the event passes through unchanged.
                if (event.getTarget() instanceof ServerPlayer target && (openPoliceSearchMenu(player, target))) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
            }
        }

    }

    /**
     * Each loaded level is swept on its own, since the term data is fetched per level.
     */
    public static void updateServerTerms(MinecraftServer server) {
        for (ResourceKey<Level> levelKey : server.m_129784_()) {
            ServerLevel level = server.m_129880_(levelKey);
            if (level != null) {
                updateTerms(level);
            }
        }
    }

    public static void updateTerms(ServerLevel level) {
        DBPoliceData saveData = DBPoliceData.get(level);
        long gameTime = level.m_46467_();
        // Expired IDs are collected first, so entries are removed only after iteration over the
        // term map has finished.
        Collection<UUID> expiredTerms = new HashSet<>();
        for (Map.Entry<UUID, Term> entry : saveData.getTermMap().entrySet()) {
            if (entry.getValue().isExpired(gameTime)) {
                expiredTerms.add(entry.getKey());
            }
        }
        for (UUID playerId : expiredTerms) {
            // Only players present in this level are released. A term whose player is absent stays
            // in the map and is tested again at the next sweep.
            Player player = level.m_46003_(playerId);
            if (player != null) {
                // onTermExpire reads the term before it is removed, and setDirty marks the data
                // for saving.
                onTermExpire(player, saveData, saveData.getTermMap().get(playerId));
                saveData.getTermMap().remove(playerId);
                saveData.m_77762_();
            }
        }
    }

    /**
     * Reports past their lifetime are dismissed for everyone. Pending warrants past the response
     * time are approved or denied as WARRANTS_APPROVED_ON_TIMEOUT says.
     */
    public static void updateReportsAndWarrants(MinecraftServer server) {
        DBReportData data = DBReportData.get(server);
        // The overworld's clock ages every report and warrant, whatever level they came from.
        long gameTime = server.m_129783_().m_46467_();
        // IDs are copied into a list first, so removeAndBroadcastReport can change the report map
        // without disturbing the stream.
        for (Integer id : data.getReports().entrySet().stream().filter(e -> e.getValue().isExpired(gameTime)).map(Map.Entry::getKey).toList()) {
            data.removeAndBroadcastReport(server, id);
        }
        WarrantStatus status = GarvoRix.CONFIG.WARRANTS_APPROVED_ON_TIMEOUT.get() ? WarrantStatus.APPROVED : WarrantStatus.DENIED;
        for (Warrant warrant : data.getPendingWarrants()) {
            // A warrant times out only when its age is strictly greater than the limit. For
            // example, with a limit of 6000 ticks a warrant created at 1000 stays pending at 7000
            // and is settled at the first sweep after that.
            if (gameTime - warrant.getCreatedTimestamp() > GarvoRix.CONFIG.getWarrantTimeoutTicks()) {
                // No responder is passed to respond, and the broadcast is labelled TIMEOUT.
                warrant.respond(status, null, gameTime);
                data.updateAndBroadcastWarrant(server, "TIMEOUT", warrant.getPlayer(), status);
            }
        }
    }

    /**
     * The prisoner gets his own inventory back from the prison kit, the term goes into his
     * history, and he is sent to the level's spawn.
     */
    public static void onTermExpire(Player player, DBPoliceData saveData, Term term) {
        MessageUtils.sendMessage(player, "message.term.expire", ChatFormatting.GREEN);
        // The history gets the term's start date and the current wall-clock time, not game time.
        saveData.addTermHistory(player.m_142081_(), term.getStartDate(), LocalDateTime.now());
        if (player instanceof ServerPlayer serverPlayer) {
            // Restoring the kit and the teleport need a ServerPlayer; any other Player only gets
            // the message and the history entry.
            serverPlayer.getCapability(PoliceModule.PRISON_KIT_CAPABILITY).ifPresent(kit -> kit.end(serverPlayer));
            // The destination is the shared spawn of the level the player is in now.
            BlockPos spawnPos = serverPlayer.m_183503_().m_8900_();
            Vec3 vec = Vec3.m_82539_(spawnPos);
            serverPlayer.m_6021_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());
        }
    }

    public static boolean openPoliceSearchMenu(ServerPlayer player, ServerPlayer target) {
        // Each failed check returns false, which leaves the interaction event uncanceled.
        if (player.equals(target)) {
            return false;
        }
        if (!MobEffectEvents.isHandcuffed(target)) {
            return false;
        }
        // Creative mode is enough on its own; otherwise the player must be in the admin or police
        // group.
        if (!player.m_7500_() && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get())) {
            return false;
        }
        // The distance is squared, so 64 is 8 times 8.
        if (player.m_20280_(target) > 64.0) { //8 blocks away
            return false;
        }

        DBRegistry.MenuReg.openPoliceSearchMenu(player, target);
        return true;
    }

}
