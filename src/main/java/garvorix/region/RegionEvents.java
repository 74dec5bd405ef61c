/*
 * Enforces region and plot protections on a Forge server and runs the region, plot and sign tools.
 * The nested ForgeHandler's listeners send each player action (ticks, right-clicks, bucket fills,
 * block breaks and placements, attacks) to static checks such as canPlayerModifyBlocksAt and
 * canPlayerUseBlockAt. These checks look up the region and plot at a position through
 * DBRegionData, and the listener cancels the event when a check fails. Tool items carry flags in
 * their tag; the first click stores a corner under KEY_START_POS, and the second click reads it
 * back, calls attemptCreateRegion or attemptCreatePlot, and removes it. A tick counter
 * periodically walks every level's regions so tenants whose rent is due are renewed or evicted.
 */
package garvorix.region;

import garvorix.GarvoRix;
import garvorix.integration.LuckPermsHandler;
import garvorix.region.capability.IRestrictedMovement;
import garvorix.region.saveddata.DBRegionData;
import garvorix.util.MessageUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class RegionEvents {

    /**
     * Keys into a held item's tag. The right-click handler reads the three tool keys as boolean
     * flags. KEY_START_POS holds the first selected corner as a serialized BlockPos between the
     * two clicks of an edit tool.
     */
    public static final String KEY_REGION_EDIT_TOOL = "DBRegionTool";
    public static final String KEY_PLOT_EDIT_TOOL = "DBPlotTool";
    public static final String KEY_PLOT_SIGN_TOOL = "DBSignTool";
    public static final String KEY_START_POS = "DBStart";
    public static final String KEY_END_POS = "DBEnd";

    /**
     * Blocks in this tag are checked against a plot's "use_redstone" permission instead of
     * "use_block".
     */
    public static final TagKey<Block> USE_REDSTONE = ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("garvorix", "use_redstone"));
    /**
     * Entity types outside this tag are never protected by canPlayerAttackEntityAt.
     */
    public static final TagKey<EntityType<?>> REGION_PROTECTED = ForgeRegistries.ENTITIES.tags().createTagKey(new ResourceLocation("garvorix", "region_protected"));

    public final class ModHandler {
    }

    /**
     * Static Forge event listeners. Most of them skip their region checks for players who pass
     * canPlayerAlwaysModifyBlocks.
     */
    public final class ForgeHandler {

        /**
         * Ticks counted since the last rent update, shared by all levels and reset to 0 after each
         * update.
         */
        private static long lastUpdated = 0;

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            if(event.side == LogicalSide.CLIENT) return;
            if(event.phase != TickEvent.Phase.END) return;
            lastUpdated++;
            // On a tick where the server is behind, the update is deferred but the counter still
            // grows. Past 9999 counted ticks the update runs even on a busy tick.
            if(!event.haveTime() && lastUpdated < 9999) return;

            // After more than 1200 counted ticks, every plot in every level is checked for due
            // rent. For example, a busy tick at 1201 returns early above, and the next tick with
            // spare time (count 1202) runs the update and resets the counter.
            if(lastUpdated > 1200) {
                lastUpdated = 0;
                RegionEvents.updateServerRegions(ServerLifecycleHooks.getCurrentServer());
            }
        }

        /**
         * Runs at the start of each player tick. It sends players back out of plots they may not
         * enter, and every 14 ticks it draws the pending plot selection.
         */
        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if(event.side == LogicalSide.CLIENT) return;
            if(event.phase != TickEvent.Phase.START) return;

            ServerPlayer player = (ServerPlayer) event.player;
            // Privileged players skip the movement restriction, and their stored previous position
            // is not refreshed.
            if(!RegionEvents.canPlayerAlwaysModifyBlocks(player)) {
                LazyOptional<IRestrictedMovement> oCap = player.getCapability(RegionModule.RESTRICTED_MOVEMENT_CAP);

                DBRegionData data = DBRegionData.get(player.m_183503_());
                BlockPos pos = player.m_142538_();

                // A denied position moves the player back to the previous position kept by the
                // IRestrictedMovement capability. If no previous position exists, the player stays
                // put but still receives the deny message on every tick spent there.
                if(!RegionEvents.canPlayerEnter(player, data, pos)) {
                    oCap.ifPresent(c -> {
                        if(c.hasPrevPos()) {
                            Vec3 vec = c.getPrevPos();

                            // The previous position can itself be denied, for example after a
                            // plot's permissions change while the player stands in it. In that
                            // case the level position in spawnPos is used instead and saved as the
                            // new previous position.
                            if(!RegionEvents.canPlayerEnter(player, data, new BlockPos(vec))) {
                                BlockPos spawnPos = player.m_183503_().m_8900_();
                                vec = Vec3.m_82539_(spawnPos);
                                c.setPrevPos(vec);
                            }

                            player.m_6027_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());
                        }
                    });
                    MessageUtils.sendMessage(player, "message.enter.deny", ChatFormatting.RED);
                }

                // Store the new pos
                oCap.ifPresent(c -> c.update(player.m_20182_()));
            }

            ItemStack heldItem = player.m_21120_(InteractionHand.MAIN_HAND);
            // Outlines only when the tick counter field is a multiple of 14 and the main-hand item
            // carries both the plot tool key and a stored first corner.
            if(player.f_19797_ % 14 == 0 && heldItem.m_41782_() && heldItem.m_41783_().m_128441_(KEY_PLOT_EDIT_TOOL) && heldItem.m_41783_().m_128441_(KEY_START_POS)) {
                BlockPos startPos = NbtUtils.m_129239_(heldItem.m_41783_().m_128469_(KEY_START_POS));
                // Ray traces out to the player's reach-distance attribute. Only a block hit gives
                // the second corner, so aiming at air or an entity draws nothing.
                HitResult hitResult = player.m_19907_(player.m_21133_(ForgeMod.REACH_DISTANCE.get()), 1F, false);
                if(hitResult.m_6662_() == HitResult.Type.BLOCK && hitResult instanceof BlockHitResult blockHitResult) {
                    BlockPos endPos = blockHitResult.m_82425_();
                    BoundingBox bounds = BoundingBox.m_162375_(startPos, endPos);
                    RegionEvents.sendOutlineParticles(player, bounds);
                }
            }
        }

        /**
         * Handles main-hand right-clicks only. Tool flags are tested in a fixed order (region,
         * plot, sign), so an item flagged for several acts only as the first. Each tool use
         * cancels the event so the click never reaches the block.
         */
        @SubscribeEvent
        public static void onPlayerInteractBlock(PlayerInteractEvent.RightClickBlock event) {
            if(event.getPlayer() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND) {
                DBRegionData data = DBRegionData.get(player.m_183503_());

                ItemStack item = player.m_21120_(event.getHand());
                if(item.m_41782_()) {
                    if(item.m_41783_().m_128471_(KEY_REGION_EDIT_TOOL)) {
                        RegionEvents.useRegionEditTool(player, data, item, event.getPos(), event.getFace());
                        event.setCanceled(true);
                        return;
                    } else if(item.m_41783_().m_128471_(KEY_PLOT_EDIT_TOOL)) {
                        RegionEvents.usePlotEditTool(player, data, item, event.getPos(), event.getFace());
                        event.setCanceled(true);
                        return;
                    } else if(item.m_41783_().m_128471_(KEY_PLOT_SIGN_TOOL)) {
                        RegionEvents.usePlotSignTool(player, data, item, event.getPos(), event.getFace());
                        event.setCanceled(true);
                        return;
                    }
                }

                // The bypass comes after the tool checks so privileged players can still use the
                // tools.
                if(RegionEvents.canPlayerAlwaysModifyBlocks(player)) return;

                // Region land outside any plot is usable by everyone here; a position outside
                // every region is refused.
                if(!RegionEvents.canPlayerUseBlockAt(player, data, event.getPos())) {
                    // Cancel event and send client correct item slot
                    event.setCanceled(true);
                    player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                }
            }
        }

        @SubscribeEvent
        public static void onFillBucket(FillBucketEvent event) {
            // Applies the same use rule as right-clicking, to the block position the bucket is
            // aimed at.
            if(event.getPlayer() instanceof ServerPlayer player && event.getTarget() instanceof BlockHitResult result) {
                DBRegionData data = DBRegionData.get(player.m_183503_());

                if(!RegionEvents.canPlayerUseBlockAt(player, data, result.m_82425_())) {
                    // Cancel event and send client correct item slot
                    event.setCanceled(true);
                    player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerBreakBlock(BlockEvent.BreakEvent event) {
            if (RegionEvents.canPlayerAlwaysModifyBlocks(event.getPlayer())) return;

            if(!(event.getPlayer().f_19853_ instanceof ServerLevel level)) return;
            DBRegionData data = DBRegionData.get(level);

            // Requires the plot's "break_block" permission. canPlayerModifyBlocksAt refuses
            // positions outside every region, so breaking blocks there is cancelled too.
            if(!RegionEvents.canPlayerModifyBlocksAt(event.getPlayer(), data, event.getPos(), "break_block"))
                event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onPlayerPlaceBlock(BlockEvent.EntityPlaceEvent event) {
            if(event.getEntity() instanceof ServerPlayer player) {
                if(RegionEvents.canPlayerAlwaysModifyBlocks(player)) return;

                DBRegionData data = DBRegionData.get(player.m_183503_());
                // Requires the plot's "place_block" permission at the placed position.
                if(!RegionEvents.canPlayerModifyBlocksAt(player, data, event.getPos(), "place_block")) {
                    event.setCanceled(true);
                    // Send client the correct item slot
                    player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerPlaceBlock(BlockEvent.EntityMultiPlaceEvent event) {
            if(event.getEntity() instanceof ServerPlayer player) {
                if(RegionEvents.canPlayerAlwaysModifyBlocks(player)) return;

                DBRegionData data = DBRegionData.get(player.m_183503_());
                // Every replaced position must pass. The first refusal cancels the whole placement
                // and breaks out of the loop, so only one slot resync packet is sent.
                for(BlockSnapshot snapshot : event.getReplacedBlockSnapshots()) {
                    if(!RegionEvents.canPlayerModifyBlocksAt(player, data, snapshot.getPos(), "place_block")) {
                        event.setCanceled(true);
                        // Send client the correct item slot
                        player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                        break;
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerAttack(AttackEntityEvent event) {
            if(event.getPlayer() instanceof ServerPlayer player) {
                if(RegionEvents.canPlayerAlwaysModifyBlocks(player)) return;

                DBRegionData data = DBRegionData.get(player.m_183503_());
                // The entity's own position decides the region and plot, not the attacker's.
                if(!RegionEvents.canPlayerAttackEntityAt(event.getPlayer(), data, event.getTarget())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    public static void updateServerRegions(MinecraftServer server) {
        // Visits every level the server lists and skips any key that yields no level.
        for(ResourceKey<Level> levelKey : server.m_129784_()) {
            ServerLevel level = server.m_129880_(levelKey);
            if(level == null) continue;

            RegionEvents.updateRegions(level);
        }
    }

    public static void updateRegions(ServerLevel level) {
        DBRegionData data = DBRegionData.get(level);
        for(DBRegion region : data.getRegionMap().values()) {
            RegionEvents.updateRegion(level, data, region);
        }
    }

    public static void updateRegion(ServerLevel level, DBRegionData data, DBRegion region) {
        for(DBPlot plot : region.getPlotMap().values()) {
            // Only plots with a tenant that are not seized are considered. The due check compares
            // against the level's time value from m_46467_.
            if(plot.hasTenant() && !plot.isSeized() && plot.isRentDue(level.m_46467_())) {
                plot.renewOrEvict(level, data);
            }
        }
    }

    /**
     * Two-click selection. The first click stores the clicked block as the start corner. The
     * second click tries to create the region and then always removes the stored corner, so a
     * refused attempt starts the selection over.
     */
    public static void useRegionEditTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face) {
        // Region editing
        if(itemStack.m_41783_().m_128441_(KEY_START_POS)) {
            BlockPos startPos = NbtUtils.m_129239_(itemStack.m_41783_().m_128469_(KEY_START_POS));
            // Second corner picked, try to create the region
            MessageUtils.sendMessage(player, "message.edit.end_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            attemptCreateRegion(player, data, startPos, pos);
            itemStack.m_41783_().m_128473_(KEY_START_POS);
        } else {
            itemStack.m_41783_().m_128365_(KEY_START_POS, NbtUtils.m_129224_(pos));
            MessageUtils.sendMessage(player, "message.edit.start_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
    }

    /**
     * Same two-click flow as the region tool, but it creates a plot through attemptCreatePlot.
     */
    public static void usePlotEditTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face) {
        // Plot editing
        if(itemStack.m_41783_().m_128441_(KEY_START_POS)) {
            BlockPos startPos = NbtUtils.m_129239_(itemStack.m_41783_().m_128469_(KEY_START_POS));
            // Second corner picked, try to create the plot
            MessageUtils.sendMessage(player, "message.edit.end_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            attemptCreatePlot(player, data, startPos, pos);
            itemStack.m_41783_().m_128473_(KEY_START_POS);
        } else {
            itemStack.m_41783_().m_128365_(KEY_START_POS, NbtUtils.m_129224_(pos));
            MessageUtils.sendMessage(player, "message.edit.start_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
    }

    public static void usePlotSignTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face) {
        BlockState blockState = player.f_19853_.m_8055_(pos);
        // The block must be in the tag checked here; otherwise the player gets the require_sign
        // message and nothing changes.
        if(!blockState.m_204336_(BlockTags.f_13068_)) {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.require_sign", ChatFormatting.RED);
            return;
        }

        // The sign must stand inside a region and inside one of that region's plots. Each missing
        // level stops with its own message.
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty()) {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.missing_region", ChatFormatting.RED);
            return;
        }

        DBRegion region = oRegion.get();
        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if(oPlot.isEmpty()) {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.missing_plot", ChatFormatting.RED);
            return;
        }

        DBPlot plot = oPlot.get();

        if(player.f_19853_ instanceof ServerLevel level && player.f_19853_.m_7702_(pos) instanceof SignBlockEntity sign) {
            // Clicking the fourth line runs the lease-to-self command for whoever clicks.
            UnaryOperator<Style> clickEventStyle = style -> style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/dirtbag plot leasetoself"));
            sign.m_59732_(0, MessageUtils.component("plot.sign.name", plot.getName()).m_130940_(ChatFormatting.UNDERLINE).m_130940_(ChatFormatting.AQUA));
            // Rent is rounded to a whole number for display, for example 12.6 shows as 13,
            // followed by the plot's period.
            sign.m_59732_(1, MessageUtils.component("plot.sign.rent", Math.round(plot.getRentAmount()), plot.getPeriod()));
            sign.m_59732_(2, new TextComponent(""));
            sign.m_59732_(3, MessageUtils.component("plot.sign.click_to_rent").m_130940_(ChatFormatting.LIGHT_PURPLE).m_130938_(clickEventStyle));
            // The block entity is marked changed and a block update is sent for the same state, so
            // the edited lines are stored and pushed to clients.
            sign.m_6596_();
            level.m_7260_(sign.m_58899_(), sign.m_58900_(), sign.m_58900_(), 3);
        }

        // This message is reached whether or not the block entity turned out to be a
        // SignBlockEntity.
        MessageUtils.sendMessage(player, "message.plot.sign.success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Returns the new region, or empty after sending a reason. Overlap is tested first, against
     * the box spanned by the two corners. Then each of the three lengths must lie between 1 and
     * MAX_REGION_SIZE, so with a limit of 256 a selection 300 long on any axis is refused.
     */
    public static Optional<DBRegion> attemptCreateRegion(ServerPlayer player, DBRegionData data, BlockPos start, BlockPos end) {
        List<DBRegion> intersectRegions = data.getRegionsAt(start, end);
        if(!intersectRegions.isEmpty()) {
            MessageUtils.sendMessage(player, "message.region.create.deny.intersect", ChatFormatting.RED);
            return Optional.empty();
        }

        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        Vec3i length = bounds.m_71053_();
        int maxLength = GarvoRix.CONFIG.MAX_REGION_SIZE.get();
        if(length.m_123341_() > maxLength || length.m_123342_() > maxLength || length.m_123343_() > maxLength || length.m_123341_() < 1 || length.m_123342_() < 1 || length.m_123343_() < 1) {
            // Invalid dimensions
            MessageUtils.sendMessage(player, "message.region.create.deny.invalid_size", ChatFormatting.RED);
            return Optional.empty();
        }

        // The region is owned by the creating player and tied to the player's current level key.
        DBRegion region = new DBRegion(player.m_142081_(), player.f_19853_.m_46472_(), bounds);
        data.addRegion(region);
        MessageUtils.sendMessage(player, "message.region.create.success", ChatFormatting.GREEN,
                player.m_5446_().getString(), bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_());
        return Optional.of(region);
    }

    /**
     * Returns the new plot, or empty. The checks run in order: a region covering the selection,
     * the player's right to build there, full containment, size limits, no overlap with the
     * region's other plots, and a known region id.
     */
    public static Optional<DBPlot> attemptCreatePlot(ServerPlayer player, DBRegionData data, BlockPos start, BlockPos end) {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);

        List<DBRegion> containingRegions = data.getRegionsAt(start, end);
        if(containingRegions.isEmpty()) {
            MessageUtils.sendMessage(player, "message.plot.create.deny.missing_region", ChatFormatting.RED);
            return Optional.empty();
        }

        // Only the first region returned for the selection is used. The containment check below
        // refuses a selection that extends past that region.
        DBRegion region = containingRegions.get(0);
        // The region owner may create plots, and so may members of the admin, city builder or
        // realtor groups.
        if (!player.m_142081_().equals(region.getOwner()) && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.CITY_BUILDER_GROUP.get(), GarvoRix.CONFIG.REALTOR_GROUP.get())) {
            MessageUtils.sendMessage(player, "message.plot.create.deny.permission", ChatFormatting.RED);
            return Optional.empty();
        }

        if(!isInside(region.getBounds(), bounds)) {
            MessageUtils.sendMessage(player, "message.plot.create.deny.out_of_bounds", ChatFormatting.RED);
            return Optional.empty();
        }

        Vec3i length = bounds.m_71053_();
        int maxLength = GarvoRix.CONFIG.MAX_PLOT_SIZE.get();
        if(length.m_123341_() > maxLength || length.m_123342_() > maxLength || length.m_123343_() > maxLength || length.m_123341_() < 1 || length.m_123342_() < 1 || length.m_123343_() < 1) {
            // Invalid dimensions
            MessageUtils.sendMessage(player, "message.plot.create.deny.invalid_size", ChatFormatting.RED);
            return Optional.empty();
        }

        Collection<DBPlot> plots = region.getPlotMap().values();
        for(DBPlot otherPlot : plots) {
            // Only plots of the same region are compared for intersection.
            if(otherPlot.getBounds().m_71049_(bounds)) {
                MessageUtils.sendMessage(player, "message.plot.create.deny.intersect", ChatFormatting.RED);
                return Optional.empty();
            }
        }

        Optional<UUID> oRegionId = data.getRegionUUID(region);
        // If the data holds no id for the region, the plot is not created and no message is sent.
        if(oRegionId.isEmpty()) return Optional.empty();

        // The creator is passed as the plot's second argument, alongside the region id and bounds.
        DBPlot plot = new DBPlot(oRegionId.get(), player.m_142081_(), bounds);
        region.addPlot(data, plot);
        MessageUtils.sendMessage(player, "message.plot.create.success", ChatFormatting.GREEN,
                player.m_5446_().getString(), bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_());
        return Optional.of(plot);
    }

    /**
     * Each min and max pair is compared inclusively, so a box that shares a face with the outer
     * box still counts as inside. For example, outer x 0..10 holds inner x 0..10 but not inner x
     * 0..11.
     */
    public static boolean isInside(BoundingBox outside, BoundingBox inside) {
        return inside.m_162395_() >= outside.m_162395_() && inside.m_162399_() <= outside.m_162399_()
                && inside.m_162398_() >= outside.m_162398_() && inside.m_162401_() <= outside.m_162401_()
                && inside.m_162396_() >= outside.m_162396_() && inside.m_162400_() <= outside.m_162400_();
    }

    /**
     * Passes when the player's m_7500_ check is true or the player is in the admin or city builder
     * group. The listeners use it to skip region checks entirely.
     */
    public static boolean canPlayerAlwaysModifyBlocks(Player player) {
        if (player.m_7500_()) {
            return true;
        }

        if (LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.CITY_BUILDER_GROUP.get())) {
            return true;
        }
        return false;
    }

    /**
     * Denies by default: outside every region, and on region land not covered by a plot. The
     * region owner is allowed anywhere in the region; everyone else is judged by the plot rules
     * for the given permission key.
     */
    public static boolean canPlayerModifyBlocksAt(Player player, DBRegionData data, BlockPos pos, String permission) {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty()) return false;
        else {
            DBRegion region = oRegion.get();
            if(player.m_142081_().equals(region.getOwner())) return true;

            Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
            if(oPlot.isEmpty()) return false;
            else {
                DBPlot plot = oPlot.get();
                if(RegionEvents.canPlayerModifyBlocksInPlot(player, data, region, plot, permission))
                    return true;
                return false;
            }
        }
    }

    /**
     * The order matters. A seized plot is open only to the admin and police groups, and that check
     * runs before the tenant, realtor and owner checks. A missing permission key counts as false.
     */
    public static boolean canPlayerModifyBlocksInPlot(Player player, DBRegionData data, DBRegion region, DBPlot plot, String permission) {
        // Seizure check
        if(plot.isSeized()) {
            return LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get());
        }

        // Tenant perms
        if(plot.hasTenant() && plot.isTenantOrFriend(player.m_142081_())) {
            return true;
        }

        // Lease to self check
        if(!plot.hasTenant() && player.m_142081_().equals(plot.getRealtor())) {
            return true;
        }

        // Region owner perms
        if(player.m_142081_().equals(region.getOwner())) {
            return true;
        }

        // Basic perms
        if(plot.getPerms().getMap().getOrDefault(permission, false)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike block modification, region land outside plots is usable by everyone. Outside every
     * region, use is refused.
     */
    public static boolean canPlayerUseBlockAt(Player player, DBRegionData data, BlockPos pos) {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty()) return false;
        else {
            DBRegion region = oRegion.get();
            if(player.m_142081_().equals(region.getOwner())) return true;

            Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
            if(oPlot.isEmpty()) return true;
            else {
                DBPlot plot = oPlot.get();
                if(RegionEvents.canPlayerUseBlocksInPlot(player, data, region, plot, pos))
                    return true;
                return false;
            }
        }
    }

    /**
     * Protected entities inside a region may be attacked by the region owner. On region land
     * outside plots, only members of the admin and city builder groups may attack them. Inside a
     * plot, only the tenant and friends may attack them; the plot's permission map is not
     * consulted.
     */
    public static boolean canPlayerAttackEntityAt(Player player, DBRegionData data, Entity entity) {
        BlockPos pos = entity.m_142538_();

        if(!entity.m_6095_().m_204039_(REGION_PROTECTED)) return true;

        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty()) return true;
        else {
            DBRegion region = oRegion.get();
            if(player.m_142081_().equals(region.getOwner())) return true;

            Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
            boolean cityBuilder = LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.CITY_BUILDER_GROUP.get());
            if(oPlot.isEmpty()) return cityBuilder;
            else {
                DBPlot plot = oPlot.get();
                // Tenant check
                if(plot.isTenantOrFriend(player.m_142081_())) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Entry is refused only inside a plot. This runs on every tick for each non-privileged player,
     * using the block position the player is standing at.
     */
    public static boolean canPlayerEnter(Player player, DBRegionData data, BlockPos pos) {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty()) return true;
        else {
            DBRegion region = oRegion.get();
            if(player.m_142081_().equals(region.getOwner())) return true;

            Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
            if(oPlot.isEmpty()) return true;
            else {
                DBPlot plot = oPlot.get();

                // Tenant check
                if(plot.isTenantOrFriend(player.m_142081_())) {
                    return true;
                }

                // Enter check
                if(plot.getPerms().getMap().get("enter")) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * A seized plot admits only the admin and police groups. An unseized plot without a tenant is
     * usable by anyone. Otherwise the tenant and friends may use it, and everyone else needs the
     * permission that matches the clicked block.
     */
    public static boolean canPlayerUseBlocksInPlot(Player player, DBRegionData data, DBRegion region, DBPlot plot, BlockPos pos) {
        // Seizure check
        if(plot.isSeized()) {
            return LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get());
        }
        if(!plot.isSeized() && !plot.hasTenant()) {
            return true;
        }

        // Tenant perms
        if(plot.isTenantOrFriend(player.m_142081_())) {
            return true;
        }

        // Basic perms
        if(player.f_19853_.m_8055_(pos).m_204336_(USE_REDSTONE))
            return plot.getPerms().getMap().getOrDefault("use_redstone", false);
        else
            return plot.getPerms().getMap().getOrDefault("use_block", false);
    }

    /**
     * Each plot is removed through removePlot before the region itself, so plot reversion happens
     * while the region is still registered.
     */
    public static void removeRegion(Level level, DBRegionData data, DBRegion region, boolean revertPlots) {
        Collection<DBPlot> plots = region.getPlotMap().values();
        for(DBPlot plot : plots) {
            removePlot(level, data, region, plot, revertPlots);
        }
        data.removeRegion(region);
    }

    public static void removePlot(Level level, DBRegionData data, DBRegion region, DBPlot plot, boolean revert) {
        // Reverts only when asked to and only when the plot has a tenant; the plot is removed from
        // the region either way.
        if(revert && plot.hasTenant()) {
            plot.revert(level, data);
        }
        region.removePlot(data, plot);
    }

    /**
     * Traces the box's edges from its minimum corner with one particle per block step along each
     * edge. Each loop draws the four edges parallel to one axis. For example, a span of 3 on x
     * places particles at offsets 0, 1 and 2 on each of the four x-parallel edges.
     */
    public static void sendOutlineParticles(ServerPlayer player, BoundingBox bounds) {
        BlockPos origin = new BlockPos(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_());
        int xSpan = bounds.m_71056_();
        int ySpan = bounds.m_71057_();
        int zSpan = bounds.m_71058_();
        for(int dx = 0; dx < xSpan; ++dx) {
            sendOutlineParticle(player, origin, dx, 0, 0);
            sendOutlineParticle(player, origin, dx, ySpan, 0);
            sendOutlineParticle(player, origin, dx, 0, zSpan);
            sendOutlineParticle(player, origin, dx, ySpan, zSpan);
        }
        for(int dy = 0; dy < ySpan; ++dy) {
            sendOutlineParticle(player, origin, xSpan, dy, 0);
            sendOutlineParticle(player, origin, 0, dy, 0);
            sendOutlineParticle(player, origin, 0, dy, zSpan);
            sendOutlineParticle(player, origin, xSpan, dy, zSpan);
        }
        for(int dz = 0; dz < zSpan; ++dz) {
            sendOutlineParticle(player, origin, xSpan, 0, dz);
            sendOutlineParticle(player, origin, 0, ySpan, dz);
            sendOutlineParticle(player, origin, 0, 0, dz);
            sendOutlineParticle(player, origin, xSpan, ySpan, dz);
        }
    }

    private static void sendOutlineParticle(ServerPlayer player, BlockPos origin, double dx, double dy, double dz) {
        // The particle is sent through the player's level with this player passed in. It sits at
        // the origin's integer block coordinates plus the offsets, which places it on block
        // corners.
        player.m_183503_().m_8624_(player, ParticleTypes.f_123810_, true, origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz, 0, 1, 0, 0, 0);
    }
}
