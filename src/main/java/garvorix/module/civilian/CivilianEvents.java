/*
 * Runs the civilian module's server-side timed work and player hooks. The tick handlers sweep
 * finished or expired invites every 151 END-phase server ticks, renew random blocks in loaded
 * renewable chunks, and refresh each player's nearby-zone capability. On login, players get their
 * zone state plus one reminder per commercial plot they rent that has no profession. Zone creation
 * takes two uses of the tool: useZoneEditTool stores the first corner in the item's tag, then
 * hands both corners to attemptCreateZone, which rejects bad sizes and nested zones before adding
 * the zone to DBZoneData.
 */
package garvorix.module.civilian;

import garvorix.module.civilian.invite.Invite;
import garvorix.module.civilian.renewable.IRenewableHolder;
import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.module.civilian.saveddata.DBRenewableData;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.civilian.zone.DBZone;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Only a holder for static helpers and the two handler classes that CivilianModule registers on
 * the event buses.
 */
public final class CivilianEvents {

    public static final String KEY_ZONE_EDIT_TOOL = "DBZoneTool";

    /**
     * Registered on the mod event bus by CivilianModule, but it declares no handlers, so that
     * registration subscribes nothing.
     */
    public final class ModHandler {

    }

    public final class ForgeHandler {

        /**
         * Counts END-phase server ticks since the last invite sweep and is reset to 0 by each
         * sweep.
         */
        private static long lastUpdated = 0;

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Tick events fire in both START and END phases, so filtering to END keeps the counter
            // at one step per server tick.
            if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END) return;
            lastUpdated++;
            // Starting from 0, the 151st tick raises the counter to 151 and passes the test, so a
            // sweep runs once every 151 ticks.
            if (lastUpdated > 150) { // 7.5 seconds
                lastUpdated = 0;
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                updateServerInvites(server);
            }
        }

        @SubscribeEvent
        public static void onLevelTick(TickEvent.WorldTickEvent event) {
            // Skips when m_5776_() is true, in the START phase, and whenever m_46467_() % 4 is not
            // 1.
            if (event.world.m_5776_() || event.phase != TickEvent.Phase.END || event.world.m_46467_() % 4 != 1)
                return;
            ServerLevel level = (ServerLevel) event.world;
            DBRenewableData data = DBRenewableData.get(level);
            // One mutable position is reused for every chunk entry instead of allocating one per
            // chunk.
            final BlockPos.MutableBlockPos chunkBlockPos = new BlockPos.MutableBlockPos();
            for (var entry : data.getHolderMap().entrySet()) {
                chunkBlockPos.m_122190_(entry.getKey().m_45615_());
                // Holders whose chunk position fails m_46749_ are left untouched on this tick.
                if (!level.m_46749_(chunkBlockPos)) continue;
                updateRenewableChunk(level, data, entry.getKey(), entry.getValue());
            }
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.player.f_19853_.m_5776_() || event.phase != TickEvent.Phase.END) return;
            // Throttles the capability check to ticks where f_19797_ % 10 equals 1.
            if (event.player.f_19797_ % 10 != 1) return;
            if (event.player instanceof ServerPlayer player) {
                player.getCapability(CivilianModule.NEARBY_ZONE_CAPABILITY)
                        .ifPresent(cap->cap.checkAndUpdate(player));
            }
        }

        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getPlayer().f_19853_.m_5776_()) return;
            ServerPlayer player = (ServerPlayer) event.getPlayer();
            // Update nearby zones.
            player.getCapability(CivilianModule.NEARBY_ZONE_CAPABILITY)
                    .ifPresent(cap->cap.sendToClient(player));
            // Send profession assignments reminder.
            DBRegionData data = DBRegionData.get(player.m_183503_());
            // A plot matches when this player is its tenant, it is COMMERCIAL, and it has no
            // profession yet. Each match sends its own message, so renting three such plots gives
            // three reminders.
            Predicate<DBPlot> countPredicate = p->p.isTenant(player.m_142081_())
                    && p.isType(PlotType.COMMERCIAL) && !p.hasProfession();
            for (DBRegion region : data.getRegionMap().values()) {
                for (DBPlot plot : region.getPlotMap().values()) {
                    if (countPredicate.test(plot)) {
                        player.m_5661_(createMenuReminder(plot.getName()), false);
                    }
                }
            }
        }
    }

    /**
     * Collects invites first and removes them in a second loop, so the maps are not changed while
     * their values are being iterated.
     */
    public static void updateServerInvites(MinecraftServer server) {
        DBInviteData data = DBInviteData.get(server);
        List<Invite> toRemove = new ArrayList<>();
        long gameTime = server.m_129783_().m_46467_();
        for (Map<UUID, Invite> map : data.getInvites().values()) {
            for (Invite invite : map.values()) {
                // Settled invites are dropped quietly, while expired ones are first passed to
                // timeout so it can act on them.
                if (!invite.getStatus().isCreatedOrPending()) {
                    toRemove.add(invite);
                }
                if (invite.isExpired(gameTime)) {
                    invite.timeout(server, data);
                    toRemove.add(invite);
                }
            }
        }
        for (Invite invite : toRemove) {
            // Invites are keyed by target and then by source, so the target's inner map is looked
            // up and the source entry removed from it.
            data.getInvites().getOrDefault(invite.getTarget(), Map.of()).remove(invite.getSource());
        }
        // Passes true when any invite was removed, and otherwise the value m_77764_() already
        // returns.
        data.m_77760_(!toRemove.isEmpty() || data.m_77764_());
    }

    /**
     * The first use stores pos under "DBStart" and returns empty. The second use reads that corner
     * back, tries to create the zone, and clears the tag.
     */
    public static Optional<DBZone> useZoneEditTool(ServerPlayer player, DBZoneData data, ItemStack itemStack, BlockPos pos, Direction face) {
        if (itemStack.m_41783_().m_128441_("DBStart")) {
            BlockPos startPos = NbtUtils.m_129239_(itemStack.m_41783_().m_128469_("DBStart"));
            MessageUtils.sendMessage(player, "message.edit.end_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<DBZone> oZone = attemptCreateZone(player, data, startPos, pos);
            // The tag is cleared whether or not creation succeeded, so a rejected attempt starts
            // again from a new first corner.
            itemStack.m_41783_().m_128473_("DBStart");
            return oZone;
        } else {
            itemStack.m_41783_().m_128365_("DBStart", NbtUtils.m_129224_(pos));
            MessageUtils.sendMessage(player, "message.edit.start_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
        return Optional.empty();
    }

    public static Optional<DBZone> attemptCreateZone(ServerPlayer player, DBZoneData data, BlockPos start, BlockPos end) {
        // The box is built from two corners given in any order. A box failing any of the three
        // size checks is rejected before any overlap test.
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        if (bounds.m_71056_() < 1 || bounds.m_71057_() < 1 || bounds.m_71058_() < 1) {
            MessageUtils.sendMessage(player, "commands.dbz.create.failure.invalid_size", ChatFormatting.RED);
            return Optional.empty();
        }
        // A zone is refused only when one box fully encloses the other, in either direction. Other
        // overlaps with nearby zones pass this loop.
        for (DBZone other : data.getZonesAt(start, end)) {
            if (DBZoneData.isFullyEnclosed(other.getBounds(), bounds)
                    || DBZoneData.isFullyEnclosed(bounds, other.getBounds())) {
                MessageUtils.sendMessage(player, "commands.dbz.create.failure.enclosed", ChatFormatting.RED,
                        other.getName());
                return Optional.empty();
            }
        }

        DBZone zone = new DBZone(bounds);
        // The id returned by addZone feeds the clickable zone component in the success message.
        UUID zoneId = data.addZone(zone);

        MessageUtils.sendMessage(player, "commands.dbz.create.success", ChatFormatting.GREEN,
                CivilianCommands.createZoneComponent(zoneId, zone),
                bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(),
                bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_());
        return Optional.of(zone);
    }

    private static void updateRenewableChunk(ServerLevel level, DBRenewableData data, ChunkPos chunkPos, IRenewableHolder holder) {
        // Asks for at most 64 random positions per chunk on each run. For example, a holder with
        // 10 blocks requests 10. Each position is then looked up in the block map and renewed.
        List<BlockPos> positions = holder.getRandomEntries(Math.min(64, holder.getBlockMap().size()), level.m_5822_());
        for (BlockPos blockPos : positions) {
            holder.getBlockMap().get(blockPos).renew(level, data, blockPos);
        }
    }

    /**
     * Builds a bold, empty root holding gold reminder text, a space, and the command in aqua with
     * an underline. The children inherit the bold style. Clicking the command suggests it into the
     * chat box instead of running it, and hovering shows the command text.
     */
    public static Component createMenuReminder(String plotName) {
        final String command = "/dirtbag shop menu";
        Component message = new TextComponent("").m_130940_(ChatFormatting.BOLD);
        message.m_7360_().add(MessageUtils.component("message.profession.reminder", plotName)
                .m_130940_(ChatFormatting.GOLD));
        message.m_7360_().add(new TextComponent(" "));
        message.m_7360_().add(new TextComponent(command)
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.UNDERLINE)
                .m_130938_(style->style
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(command)))
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                ));
        return message;
    }
}
