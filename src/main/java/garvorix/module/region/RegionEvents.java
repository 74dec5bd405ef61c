/*
 * Enforces region and plot protection on the server and drives rent upkeep. The ForgeHandler event
 * handlers send block breaks, placements, right-clicks, bucket use, attacks and player movement
 * through the permission helpers (canPlayerModifyBlocksAt, canPlayerUseBlockAt, canPlayerEnter,
 * canPlayerAttackEntityAt). Each helper looks up the region at a position in DBRegionData, then
 * the plot inside it. Tick handlers run the rent pass (updateServerRegions, then updateRegions,
 * then updateRegion, then DBPlot.renewOrEvict) and refresh the rent signs recorded in DBSignData.
 * Edit tools flagged in item NBT build regions and plots over two clicks: the first corner is kept
 * under KEY_START_POS, and attemptCreateRegion or attemptCreatePlot validates the box on the
 * second click.
 */
package garvorix.module.region;

import com.google.common.collect.Sets;

import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.module.civilian.CivilianEvents;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.economy.VirtualBalance;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.region.capability.IRestrictedMovement;
import garvorix.module.region.capability.VisualizerCapability;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.region.RegionPerms;
import garvorix.module.region.saveddata.DBBlockSnapshot;
import garvorix.module.region.saveddata.DBPlotData;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.module.region.saveddata.DBSignData;
import garvorix.module.region.sign.BlockTimestampHolder;
import garvorix.util.MessageUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds only static members. Every handler fetches DBRegionData for the player's level on each
 * event and passes it to the helpers below, which never cache it.
 */
public final class RegionEvents
{
    // --- TOOL NBT KEYS --- //
    public static final String KEY_REGION_EDIT_TOOL = "DBRegionTool";
    /**
     * onPlayerInteractBlock checks the tool flags in a fixed order (region, commercial, plot,
     * sign, zone), and the first flag set wins. The zone tool's key is written inline as
     * "DBZoneTool" instead of a constant here.
     */
    public static final String KEY_PLOT_EDIT_TOOL = "DBPlotTool";
    public static final String KEY_COMMERCIAL_EDIT_TOOL = "DBCommercialTool";
    public static final String KEY_PLOT_SIGN_TOOL = "DBSignTool";
    /**
     * Stores the first clicked corner between the two clicks of an edit tool. The second click
     * removes it whether creation succeeds or fails, so every attempt starts again with a fresh
     * first click.
     */
    public static final String KEY_START_POS = "DBStart";
    public static final String KEY_END_POS = "DBEnd";

    /**
     * Tag contents come from data packs under the garvorix namespace.
     */
    public static final TagKey<Block> USE_REDSTONE = ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("garvorix", "use_redstone"));
    /**
     * A block in this tag may still be broken after break permission is denied, if the HARVEST
     * permission passes the same plot checks (see onPlayerBreakBlock).
     */
    public static final TagKey<Block> HARVEST = ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("garvorix", "harvest"));
    /**
     * Right-clicking a block in this tag skips the use check for every player, both inside and
     * outside regions.
     */
    public static final TagKey<Block> ALWAYS_ALLOW_USE = ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("garvorix", "always_allow_use"));
    /**
     * Checked against both hands on farm plots. Whether being in the tag denies or permits the
     * action depends on the FARM_CROPS_BLACKLIST config flag.
     */
    public static final TagKey<Item> FARM_CROPS_BLACKLIST = ForgeRegistries.ITEMS.tags().createTagKey(new ResourceLocation("garvorix", "farm_crops_blacklist"));
    /**
     * Only entity types in this tag are protected from attacks inside regions. Every other entity
     * may be attacked anywhere.
     */
    public static final TagKey<EntityType<?>> REGION_PROTECTED = ForgeRegistries.ENTITIES.tags().createTagKey(new ResourceLocation("garvorix", "region_protected"));

    public final class ModHandler
    {

    }

    public final class ForgeHandler
    {
        /**
         * Counts the server ticks since the last rent pass. It is static, so all onServerTick
         * calls share it, and it starts at zero when the class loads.
         */
        private static long lastUpdated;

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event)
        {
            if(event.side == LogicalSide.CLIENT)
                return;

            if(event.phase != TickEvent.Phase.END)
                return;

            // The counter grows before the time check, so ticks skipped for lack of time still
            // count toward the next pass.
            ForgeHandler.lastUpdated++;

            // While the server reports no spare time, the pass is put off until the counter
            // reaches 9999. For example, a server that never has spare time runs the pass at tick
            // 9999 instead of tick 1201.
            if(!event.haveTime() && ForgeHandler.lastUpdated < 9999)
                return;

            // The pass runs on the first tick with spare time after the counter exceeds 1200, and
            // the counter then resets to zero.
            if(ForgeHandler.lastUpdated > 1200)
            {
                ForgeHandler.lastUpdated = 0;
                RegionEvents.updateServerRegions(ServerLifecycleHooks.getCurrentServer());
            }
        }

        @SubscribeEvent
        public static void onLevelTick(TickEvent.WorldTickEvent event)
        {
            if(event.side == LogicalSide.CLIENT)
                return;

            if(event.phase != TickEvent.Phase.END)
                return;

            ServerLevel level = ((ServerLevel)event.world);
            // Checks every 3600 ticks of level time. updateSigns itself rewrites only signs whose
            // stamp is at least 72000 ticks old, so many of these passes change nothing.
            long gameTime = level.m_46467_();
            if(gameTime % 3600 == 0)
            {
                DBSignData signData = DBSignData.get(level);
                DBRegionData regionData = DBRegionData.get(level);
                updateSigns(level, signData, regionData);
            }
        }

        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
        {
            // Returns early when this check on the player's level holds, which guards the
            // ServerPlayer cast on the next line.
            if(event.getPlayer().f_19853_.m_5776_())
                return;
            ServerPlayer player = (ServerPlayer)event.getPlayer();

            // Resends all visualizer data to the client each time the player logs in.
            player.getCapability(RegionModule.VISUALIZER_CAP).ifPresent((capability -> capability.sendAllToClient(player)));

            // Notify plot tenants of overdue rent
            DBRegionData regionData = DBRegionData.get(player.m_183503_());
            DBEconomyData economyData = DBEconomyData.get(player.m_20194_());
            for(DBRegion region : regionData.getRegionMap().values())
            {
                for(DBPlot plot : region.getPlotMap().values())
                {
                    if(!plot.isTenant(player.m_142081_()))
                        continue;

                    if(economyData.remove(player.m_142081_(), plot.getRentAmount(), true))
                        continue;

                    player.m_5661_(createRentReminderComponent(player.m_183503_(), plot), false);
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event)
        {
            if(event.side == LogicalSide.CLIENT)
                return;
            if(event.phase != TickEvent.Phase.START)
                return;
            if(event.player.m_21224_())
                return;

            ServerPlayer player = (ServerPlayer)event.player;
            DBRegionData data = DBRegionData.get(player.m_183503_());

            // Restore player to previous location or spawn if entering invalid location
            LazyOptional<IRestrictedMovement> oCap = player.getCapability(RegionModule.RESTRICTED_MOVEMENT_CAP);
            // Players who pass canPlayerAlwaysModifyBlocks are never pushed back.
            if(!RegionEvents.canPlayerAlwaysModifyBlocks(player))
            {
                BlockPos pos = player.m_142538_();
                // Sends the player back to the stored previous position. If that position is also
                // forbidden now, the player goes to the level's spawn point instead, and the spawn
                // point is stored as the new previous position.
                if(!RegionEvents.canPlayerEnter(player, data, pos))
                {
                    oCap.ifPresent((movement) -> {
                        IRestrictedMovement c = ((IRestrictedMovement)movement);
                        // When no previous position is stored, the player is not moved, but the
                        // deny message below is still sent.
                        if (c.hasPrevPos())
                        {
                            Vec3 vec = c.getPrevPos();
                            if(!RegionEvents.canPlayerEnter(player, data, new BlockPos(vec)))
                            {
                                BlockPos spawnPos = player.m_183503_().m_8900_();
                                vec = Vec3.m_82539_(spawnPos);
                                c.setPrevPos(vec);
                            }

                            player.m_6027_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());
                        }
                    });

                    MessageUtils.sendMessage(player, "message.enter.deny", ChatFormatting.RED);
                }
            }

            // Keep track of last position for restoring to earlier position when entering restricted plots
            oCap.ifPresent((movement) -> {

                IRestrictedMovement c = ((IRestrictedMovement)movement);
                // Looks up the plot at the old position before c.update replaces it. The plot name
                // is sent only on entering a plot that differs from the previous one, and nothing
                // is sent when walking from a plot onto open ground.
                Optional<DBPlot> oPrevPlot = data.getPlotAt(new BlockPos(c.hasPrevPos() ? c.getPrevPos() : player.m_20182_()));
                Optional<DBPlot> oNewPlot = data.getPlotAt(player.m_142538_());
                c.update(player.m_20182_());

                // Send message when a plot is detected and it's different than the one we were previously in
                if (oNewPlot.isPresent() && !oNewPlot.get().equals(oPrevPlot.orElse(null)))
                    player.m_5661_(new TextComponent(oNewPlot.get().getName()).m_130940_(ChatFormatting.GREEN), true);
            });

            // Update visualizers
            if(player.f_19797_ % 10 == 0)
                player.getCapability(RegionModule.VISUALIZER_CAP).ifPresent((visualizer) -> {
                    DBZoneData zoneData = DBZoneData.get(player.m_183503_());
                    visualizer.checkAndUpdate(player, data, zoneData);
                });

            // Update plot select outline
            ItemStack heldItem = player.m_21120_(InteractionHand.MAIN_HAND);
            // Every 14 ticks, while the main hand holds a plot, commercial or zone tool with a
            // first corner stored, this traces the player's view out to reach distance. It then
            // outlines the box from that corner to the block being looked at. Nothing is drawn
            // when the trace hits no block.
            if(player.f_19797_ % 14 == 0 &&
                    heldItem.m_41782_() &&
                    (heldItem.m_41783_().m_128441_(KEY_PLOT_EDIT_TOOL) || heldItem.m_41783_().m_128441_(KEY_COMMERCIAL_EDIT_TOOL) || heldItem.m_41783_().m_128441_("DBZoneTool")) &&
                    heldItem.m_41783_().m_128441_(KEY_START_POS))
            {
                BlockPos startPos = NbtUtils.m_129239_(heldItem.m_41783_().m_128469_(KEY_START_POS));
                HitResult hitResult = player.m_19907_(player.m_21133_(ForgeMod.REACH_DISTANCE.get()), 1.0F, false);
                if (hitResult.m_6662_() == HitResult.Type.BLOCK && hitResult instanceof BlockHitResult blockHitResult)
                {
                    BlockPos endPos = blockHitResult.m_82425_();
                    BoundingBox bounds = BoundingBox.m_162375_(startPos, endPos);
                    RegionEvents.sendOutlineParticles(player, bounds);
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerInteractBlock(PlayerInteractEvent.RightClickBlock event)
        {
            // Don't process client-side
            if(!(event.getPlayer() instanceof ServerPlayer player))
                return;
            // Only the main-hand event is processed. Both the tool dispatch and the use check
            // below skip off-hand events.
            if(event.getHand() == InteractionHand.OFF_HAND)
                return;

            DBRegionData data = DBRegionData.get(player.m_183503_());

            // Process tool use
            ItemStack item = player.m_21120_(event.getHand());
            // Each tool use cancels the event, so the clicked block is not also used. Items with
            // no tag fall straight through to the protection check.
            if(item.m_41782_())
            {
                if(item.m_41783_().m_128471_(KEY_REGION_EDIT_TOOL))
                {
                    useRegionEditTool(player, data, item, event.getPos(), event.getFace());
                    event.setCanceled(true);
                    return;
                }
                else if (item.m_41783_().m_128471_(KEY_COMMERCIAL_EDIT_TOOL))
                {
                    useCommercialEditTool(player, data, item, event.getPos(), event.getFace());
                    event.setCanceled(true);
                    return;
                }
                else if (item.m_41783_().m_128471_(KEY_PLOT_EDIT_TOOL))
                {
                    usePlotEditTool(player, data, item, event.getPos(), event.getFace());
                    event.setCanceled(true);
                    return;
                }
                else if (item.m_41783_().m_128471_(KEY_PLOT_SIGN_TOOL))
                {
                    usePlotSignTool(player, data, item, event.getPos(), event.getFace());
                    event.setCanceled(true);
                    return;
                }
                else if (item.m_41783_().m_128471_("DBZoneTool"))
                {
                    DBZoneData zoneData = DBZoneData.get(player.m_183503_());
                    CivilianEvents.useZoneEditTool(player, zoneData, item, event.getPos(), event.getFace());
                    event.setCanceled(true);
                    return;
                }
            }

            // Disallow if player cannot modify blocks at location
            if(RegionEvents.canPlayerAlwaysModifyBlocks(player))
                return;
            // Blocks tagged ALWAYS_ALLOW_USE skip the region check for every player, even outside
            // regions.
            BlockState state = event.getWorld().m_8055_(event.getPos());
            if(state.m_204336_(ALWAYS_ALLOW_USE))
                return;
            // On denial the current block is resent to the client, and the selected hotbar stack
            // is resynced. This undoes any change the client already showed for the block or the
            // held item.
            if(!RegionEvents.canPlayerUseBlockAt(player, data, event.getPos()))
            {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                player.f_19853_.m_7260_(event.getPos(), state, state, 2);
                player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
            }
        }

        @SubscribeEvent
        public static void onFillBucket(FillBucketEvent event)
        {
            if(!(event.getPlayer() instanceof ServerPlayer player))
                return;
            // Only block targets are checked; a miss or an entity hit passes unchecked.
            if(!(event.getTarget() instanceof BlockHitResult result))
                return;

            DBRegionData data = DBRegionData.get(player.m_183503_());
            BlockState blockState = player.f_19853_.m_8055_(result.m_82425_());
            // Filling a bucket counts as breaking the targeted block. Because
            // canPlayerModifyBlocksAt refuses positions outside regions, filling is refused there.
            if(!RegionEvents.canPlayerModifyBlocksAt(player, data, blockState, result.m_82425_(), RegionPerms.BREAK_BLOCK))
            {
                event.setCanceled(true);
                event.setResult(Event.Result.DENY);
                player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
            }
        }

        /**
         * Listens to the same right-click event as onPlayerInteractBlock but handles both hands.
         * It adds the bucket placement check and rent-sign registration.
         */
        @SubscribeEvent
        public static void onUseItem(PlayerInteractEvent.RightClickBlock event)
        {
            // Don't process client-side
            if(!(event.getPlayer() instanceof ServerPlayer player))
                return;

            // Prevent placing certain items in locked regions
            if (event.getItemStack().m_41720_() instanceof BucketItem bucket)
            {
                // Buckets whose fluid matches the Fluids constant compared here pass unchecked.
                // All other buckets are judged as PLACE_BLOCK at the clicked position.
                if(!bucket.getFluid().m_6212_(Fluids.f_76191_))
                {
                    DBRegionData data = DBRegionData.get(player.m_183503_());
                    BlockState blockState = player.f_19853_.m_8055_(event.getPos());
                    if(!RegionEvents.canPlayerModifyBlocksAt(event.getPlayer(), data, blockState, event.getPos(), RegionPerms.PLACE_BLOCK))
                    {
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.FAIL);
                        player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                    }
                }
            }

            // Process rent signs
            if (event.getItemStack().m_150930_(Items.f_42524_))
            {
                DBRegionData data = DBRegionData.get(player.m_183503_());
                DBSignData signData = DBSignData.get(player.m_183503_());
                BlockState blockState = player.f_19853_.m_8055_(event.getPos());

                if(signData.contains(event.getPos()))
                {
                    RegionEvents.updateSign(player.m_183503_(), signData, data, event.getPos(), blockState);
                    player.m_5661_(MessageUtils.component("message.rent_sign.already_exists").m_130940_(ChatFormatting.RED), false);
                    return;
                }

                // Registration needs either the bypass or PLACE_BLOCK permission at the position.
                // When both are missing, the method returns without a message.
                if(!RegionEvents.canPlayerAlwaysModifyBlocks(player) && !RegionEvents.canPlayerModifyBlocksAt(event.getPlayer(), data, blockState, event.getPos(), RegionPerms.PLACE_BLOCK))
                    return;

                // The block is stamped with the current level time, so updateSigns next rewrites
                // it on the first pass at least 72000 ticks later. One item is consumed.
                signData.add(event.getPos(), player.f_19853_.m_46467_());
                RegionEvents.updateSign(player.m_183503_(), signData, data, event.getPos(), blockState);
                event.getItemStack().m_41774_(1);

                player.m_5661_(MessageUtils.component("message.plot.sign.success", event.getPos().m_123341_(), event.getPos().m_123342_(), event.getPos().m_123343_()), false);
            }
        }

        @SubscribeEvent
        public static void onPlayerBreakBlock(BlockEvent.BreakEvent event)
        {
            // Don't break blocks if permitted
            if(RegionEvents.canPlayerAlwaysModifyBlocks(event.getPlayer()))
                return;

            // Only server levels are handled; on other levels the break proceeds.
            if(event.getPlayer().f_19853_ instanceof ServerLevel level)
            {
                DBRegionData data = DBRegionData.get(level);
                // A denied break is still allowed for a HARVEST-tagged block when the HARVEST
                // permission passes canPlayerModifyBlocksAt. Otherwise the break is cancelled and
                // the block is resent so the client shows it again.
                if(!RegionEvents.canPlayerModifyBlocksAt(event.getPlayer(), data, event.getState(), event.getPos(), RegionPerms.BREAK_BLOCK))
                {
                    // HARVEST
                    if(!event.getState().m_204336_(HARVEST) || !RegionEvents.canPlayerModifyBlocksAt(event.getPlayer(), data, event.getState(), event.getPos(), RegionPerms.HARVEST))
                    {
                        event.setCanceled(true);
                        BlockState state = event.getWorld().m_8055_(event.getPos());
                        event.getPlayer().f_19853_.m_7260_(event.getPos(), state, state, 2);
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerPlaceBlock(BlockEvent.EntityPlaceEvent event)
        {
            // Only server players are checked; placements by other entities are never blocked
            // here.
            if(!(event.getEntity() instanceof ServerPlayer player))
                return;

            // Don't place blocks if permitted
            if(RegionEvents.canPlayerAlwaysModifyBlocks(player))
                return;

            DBRegionData data = DBRegionData.get(player.m_183503_());
            // Checks the placed state here, while the multi-place handler below checks each
            // replaced block instead.
            if(!RegionEvents.canPlayerModifyBlocksAt(player, data, event.getPlacedBlock(), event.getPos(), RegionPerms.PLACE_BLOCK))
            {
                event.setCanceled(true);
                BlockState state = event.getWorld().m_8055_(event.getPos());
                player.f_19853_.m_7260_(event.getPos(), state, state, 2);
                player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
            }
        }

        @SubscribeEvent
        public static void onPlayerPlaceBlock(BlockEvent.EntityMultiPlaceEvent event)
        {
            if(!(event.getEntity() instanceof ServerPlayer player))
                return;

            // Don't place blocks if permitted
            if(RegionEvents.canPlayerAlwaysModifyBlocks(player))
                return;

            DBRegionData data = DBRegionData.get(player.m_183503_());
            // Every replaced position must pass. The first failure cancels the whole placement and
            // stops the loop, and only the event's main position is resent.
            for(BlockSnapshot snapshot : event.getReplacedBlockSnapshots())
            {
                if(!RegionEvents.canPlayerModifyBlocksAt(player, data, snapshot.getReplacedBlock(), snapshot.getPos(), RegionPerms.PLACE_BLOCK))
                {
                    event.setCanceled(true);
                    BlockState state = event.getWorld().m_8055_(event.getPos());
                    player.f_19853_.m_7260_(event.getPos(), state, state, 2);
                    player.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-2, 0, player.m_150109_().f_35977_, player.m_150109_().m_36056_()));
                    break;
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerAttack(AttackEntityEvent event)
        {
            if(!(event.getPlayer() instanceof ServerPlayer player))
                return;

            // Don't attack entities if permitted
            if(RegionEvents.canPlayerAlwaysModifyBlocks(player))
                return;

            DBRegionData data = DBRegionData.get(player.m_183503_());
            // Judged at the target entity's position, not the attacker's. The attack is cancelled
            // only when canPlayerAttackEntityAt refuses it.
            if(!RegionEvents.canPlayerAttackEntityAt(event.getPlayer(), data, event.getTarget()))
                event.setCanceled(true);
        }
    }

    /**
     * Runs the rent pass for every level key the server lists, skipping any key whose level lookup
     * returns null.
     */
    public static void updateServerRegions(MinecraftServer server)
    {
        for(ResourceKey<Level> levelKey : server.m_129784_())
        {
            ServerLevel level = server.m_129880_(levelKey);
            if(level == null)
                continue;
            updateRegions(level);
        }
    }

    public static void updateRegions(ServerLevel level)
    {
        DBRegionData data = DBRegionData.get(level);
        for(DBRegion region : data.getRegionMap().values())
        {
            updateRegion(level, data, region);
        }
    }

    /**
     * Skips plots that have no tenant, plots that are seized and plots whose rent is not yet due
     * at the current level time. DBPlot.renewOrEvict then decides the outcome for each remaining
     * plot.
     */
    public static void updateRegion(ServerLevel level, DBRegionData data, DBRegion region)
    {
        for(DBPlot plot : region.getPlotMap().values())
        {
            if(!plot.hasTenant())
                continue;

            if(plot.isSeized())
                continue;

            if(!plot.isRentDue(level.m_46467_()))
                continue;

            plot.renewOrEvict(level, data);
        }
    }

    /**
     * Rewrites registered rent signs in chunks that pass the level check and unregisters positions
     * that no longer hold a sign. Signs in the other chunks keep their stamps and are retried on
     * the next pass.
     */
    public static void updateSigns(ServerLevel level, DBSignData signData, DBRegionData regionData)
    {
        long gameTime = level.m_46467_();
        Set<BlockPos> toRemove = new HashSet<>();
        for(Map.Entry<ChunkPos, BlockTimestampHolder> entry : signData.getHolderMap().entrySet())
        {
            if(!level.m_46749_(entry.getKey().m_45615_()))
                continue;

            for(Map.Entry<BlockPos, Long> posEntry : entry.getValue().getBlockMap().entrySet())
            {
                // Only update each sign once per hour
                if(gameTime - posEntry.getValue() < 72000)
                continue;

                BlockState blockState = level.m_8055_(posEntry.getKey());
                // Positions whose block is no longer in the sign tag are collected here and
                // removed only after the loop ends, so the maps being iterated are not changed
                // during iteration.
                if(!blockState.m_204336_(BlockTags.f_13068_))
                {
                    toRemove.add(posEntry.getKey());
                    continue;
                }

                RegionEvents.updateSign(level, signData, regionData, posEntry.getKey(), blockState);
                // Only a sign that was rewritten gets a new stamp, and the stamp is written
                // straight into the holder's map.
                posEntry.setValue(gameTime);
            }
        }
        toRemove.forEach((p) -> signData.remove(p));
        signData.m_77762_();
    }

    /**
     * Rewrites all four lines of the sign at pos from the plot found there. The sign shows a
     * missing-plot notice, a missing-tenant notice for seized or vacant plots, or the plot name,
     * rent and remaining hours. Returns without any change when pos holds no SignBlockEntity, and
     * each branch marks the block entity changed and resends the block.
     */
    private static void updateSign(ServerLevel level, DBSignData signData, DBRegionData regionData, BlockPos pos, BlockState blockState)
    {
        if(!(level.m_7702_(pos) instanceof SignBlockEntity blockEntity))
            return;

        Optional<DBPlot> oPlot = regionData.getPlotAt(pos);
        if(oPlot.isEmpty())
        {
            blockEntity.m_59732_(0, MessageUtils.component("message.rent_sign.missing_plot"));
            blockEntity.m_59732_(1, TextComponent.f_131282_);
            blockEntity.m_59732_(2, TextComponent.f_131282_);
            blockEntity.m_59732_(3, TextComponent.f_131282_);
            blockEntity.m_6596_();
            level.m_7260_(pos, blockState, blockState, 2);
            return;
        }
        DBPlot plot = oPlot.get();
        if(plot.isSeized() || !plot.hasTenant())
        {
            blockEntity.m_59732_(0, MessageUtils.component("message.rent_sign.missing_tenant"));
            blockEntity.m_59732_(1, TextComponent.f_131282_);
            blockEntity.m_59732_(2, TextComponent.f_131282_);
            blockEntity.m_59732_(3, TextComponent.f_131282_);

            blockEntity.m_6596_();
            level.m_7260_(pos, blockState, blockState, 2);
            return;
        }

        blockEntity.m_59732_(0, MessageUtils.component("plot.sign.name", plot.getName()).m_130944_(ChatFormatting.UNDERLINE, ChatFormatting.AQUA));
        blockEntity.m_59732_(1, new TextComponent(VirtualBalance.getString(plot.getRentAmount())).m_130940_(ChatFormatting.GOLD));
        blockEntity.m_59732_(2, MessageUtils.component("message.rent_sign.due_in").m_130940_(ChatFormatting.DARK_GRAY));
        // The hours come from plot.getRemainingRentPeriod at the current level time, so the text
        // is only as fresh as the last rewrite, up to 72000 ticks old.
        blockEntity.m_59732_(3, MessageUtils.component("message.rent_sign.hours", plot.getRemainingRentPeriod(level.m_46467_())).m_130940_(ChatFormatting.GOLD));
        blockEntity.m_6596_();
        level.m_7260_(pos, blockState, blockState, 2);
    }

    // --- HELPER FUNCTIONS --- //

    public static Optional<DBRegion> useRegionEditTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face)
    {
        if(itemStack.m_41783_().m_128441_(KEY_START_POS))
        {
            BlockPos startPos = NbtUtils.m_129239_(itemStack.m_41783_().m_128469_(KEY_START_POS));
            MessageUtils.sendMessage(player, "message.edit.end_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<DBRegion> oRegion = RegionEvents.attemptCreateRegion(player, data, startPos, pos);
            itemStack.m_41783_().m_128473_(KEY_START_POS);
            return oRegion;
        }

        itemStack.m_41783_().m_128365_(KEY_START_POS, NbtUtils.m_129224_(pos));
        MessageUtils.sendMessage(player, "message.edit.start_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return Optional.empty();
    }

    /**
     * Same two-click flow as useRegionEditTool but creates a plot. The result is non-empty only on
     * a second click that creates the plot.
     */
    public static Optional<DBPlot> usePlotEditTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face)
    {
        if(itemStack.m_41783_().m_128441_(KEY_START_POS))
        {
            BlockPos startPos = NbtUtils.m_129239_(itemStack.m_41783_().m_128469_(KEY_START_POS));
            MessageUtils.sendMessage(player, "message.edit.end_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<DBPlot> oPlot =  RegionEvents.attemptCreatePlot(player, data, startPos, pos);
            itemStack.m_41783_().m_128473_(KEY_START_POS);
            return oPlot;
        }

        itemStack.m_41783_().m_128365_(KEY_START_POS, NbtUtils.m_129224_(pos));
        MessageUtils.sendMessage(player, "message.edit.start_pos", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return Optional.empty();
    }

    /**
     * Turns a newly created plot into a COMMERCIAL plot and sets its ENTER flag. Because
     * commercial plots skip the residential warrant branch, canPlayerEnter then lets every player
     * in.
     */
    public static Optional<DBPlot> useCommercialEditTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face)
    {
        Optional<DBPlot> oPlot = usePlotEditTool(player, data, itemStack, pos, face);
        oPlot.ifPresent((plot) -> {
            plot.setPlotType(PlotType.COMMERCIAL);
            plot.getPerms().getMap().put(RegionPerms.ENTER, true);
        });
        return oPlot;
    }

    /**
     * Requires a sign block inside a plot. Writes the plot name, rent per period, a blank line and
     * a clickable line that runs the leasetoself command. The sign is not recorded in DBSignData,
     * so updateSigns never rewrites it.
     */
    public static void usePlotSignTool(ServerPlayer player, DBRegionData data, ItemStack itemStack, BlockPos pos, Direction face)
    {
        BlockState blockState = player.f_19853_.m_8055_(pos);
        if(!blockState.m_204336_(BlockTags.f_13068_))
        {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.require_sign", ChatFormatting.RED);
            return;
        }

        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty())
        {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.missing_region", ChatFormatting.RED);
            return;
        }

        DBRegion region = oRegion.get();
        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if(oPlot.isEmpty())
        {
            MessageUtils.sendMessage(player, "message.plot.sign.deny.missing_plot", ChatFormatting.RED);
            return;
        }

        DBPlot plot = oPlot.get();
        if(player.f_19853_ instanceof ServerLevel level && player.f_19853_.m_7702_(pos) instanceof SignBlockEntity sign)
        {
            UnaryOperator<Style> clickEventStyle = s -> s.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/dirtbag plot leasetoself"));
            sign.m_59732_(0, MessageUtils.component("plot.sign.name", plot.getName()).m_130940_(ChatFormatting.UNDERLINE).m_130940_(ChatFormatting.AQUA));
            // Rent is rounded to a whole number here, while updateSign formats it with
            // VirtualBalance.getString.
            sign.m_59732_(1, MessageUtils.component("plot.sign.rent", Math.round(plot.getRentAmount()), plot.getPeriod()));
            sign.m_59732_(2, new TextComponent(""));
            sign.m_59732_(3, MessageUtils.component("plot.sign.click_to_rent").m_130940_(ChatFormatting.LIGHT_PURPLE).m_130938_(clickEventStyle));
            sign.m_6596_();
            level.m_7260_(sign.m_58899_(), sign.m_58900_(), sign.m_58900_(), 3);
        }

        MessageUtils.sendMessage(player, "message.plot.sign.success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Any overlap with an existing region is refused first. Then every axis of the box's length
     * must lie between 1 and MAX_REGION_SIZE. For example, with a maximum of 64, lengths of (80,
     * 10, 10) fail on the first axis. The creating player's UUID is stored as the owner.
     */
    public static Optional<DBRegion> attemptCreateRegion(ServerPlayer player, DBRegionData data, BlockPos start, BlockPos end)
    {
        if(!data.getRegionsAt(start, end).isEmpty())
        {
            MessageUtils.sendMessage(player, "message.region.create.deny.intersect", ChatFormatting.RED);
            return Optional.empty();
        }

        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        Vec3i length = bounds.m_71053_();
        int maxLength = GarvoRix.CONFIG.MAX_REGION_SIZE.get();
        if(length.m_123341_() <= maxLength && length.m_123342_() <= maxLength && length.m_123343_() <= maxLength && length.m_123341_() >= 1 && length.m_123342_() >= 1 && length.m_123343_() >= 1)
        {
            DBRegion region = new DBRegion(player.m_142081_(), player.f_19853_.m_46472_(), bounds);
            data.addRegion(region);
            MessageUtils.sendMessage(player, "message.region.create.success", ChatFormatting.GREEN, player.m_5446_().getString(), bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_());

            return Optional.of(region);
        }

        MessageUtils.sendMessage(player, "message.region.create.deny.invalid_size", ChatFormatting.RED);
        return Optional.empty();
    }

    /**
     * Checks run in this order: a region overlaps the corners, the player may create, the box lies
     * within that region, the size is valid, no other plot in the region overlaps, and the region
     * has a UUID. The first failure sends its message and returns empty.
     */
    public static Optional<DBPlot> attemptCreatePlot(ServerPlayer player, DBRegionData data, BlockPos start, BlockPos end)
    {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        List<DBRegion> regions = data.getRegionsAt(start, end);

        if(regions.isEmpty())
        {
            MessageUtils.sendMessage(player, "message.plot.create.deny.missing_region", ChatFormatting.RED);
            return Optional.empty();
        }
        // Only the first region returned is used. A selection that spans two regions is therefore
        // judged against that one alone and fails the inside check.
        DBRegion region = regions.get(0);

        // Players who do not own the region need the admin, city builder or realtor group.
        if(!player.m_142081_().equals(region.getOwner()))
        {
            if(!LuckPermsHandler.hasAnyGroup(player.m_142081_(),
                    GarvoRix.CONFIG.ADMIN_GROUP.get(),
                    GarvoRix.CONFIG.CITY_BUILDER_GROUP.get(),
                    GarvoRix.CONFIG.REALTOR_GROUP.get()))
            {
                MessageUtils.sendMessage(player, "message.plot.create.deny.permission", ChatFormatting.RED);
                return Optional.empty();
            }
        }

        if(!RegionEvents.isInside(region.getBounds(), bounds))
        {
            MessageUtils.sendMessage(player, "message.plot.create.deny.out_of_bounds", ChatFormatting.RED);
            return Optional.empty();
        }

        Vec3i length = bounds.m_71053_();
        int maxLength = GarvoRix.CONFIG.MAX_PLOT_SIZE.get();
        if (!(length.m_123341_() <= maxLength) || !(length.m_123342_() <= maxLength) || !(length.m_123343_() <= maxLength) || !(length.m_123341_() >= 1) || !(length.m_123342_() >= 1) || !(length.m_123343_() >= 1))
        {
            MessageUtils.sendMessage(player, "message.plot.create.deny.invalid_size", ChatFormatting.RED);
            return Optional.empty();
        }

        // Any overlap with a plot already in the same region refuses the new plot.
        for(DBPlot otherPlot: region.getPlotMap().values())
        {
            if(otherPlot.getBounds().m_71049_(bounds))
            {
                MessageUtils.sendMessage(player, "message.plot.create.deny.intersect", ChatFormatting.RED);
                return Optional.empty();
            }
        }

        Optional<UUID> oRegionId = data.getRegionUUID(region);
        // When the region has no UUID, no plot is made and no message is sent.
        if(oRegionId.isEmpty())
            return Optional.empty();

        DBPlot plot = new DBPlot(oRegionId.get(), player.m_142081_(), bounds);
        region.addPlot(data, plot);
        MessageUtils.sendMessage(player, "message.plot.create.success", ChatFormatting.GREEN, player.m_5446_().getString(), bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_());
        return Optional.of(plot);
    }

    /**
     * Inclusive on every axis: each minimum of inside must be at least the matching minimum of
     * outside, and each maximum at most the matching maximum. For example, with outside spanning
     * 0..10 on an axis, inside spans of 0..10 and 2..8 pass, while -1..5 fails.
     */
    public static boolean isInside(BoundingBox outside, BoundingBox inside)
    {
        return inside.m_162395_() >= outside.m_162395_() && inside.m_162399_() <= outside.m_162399_() &&
                inside.m_162398_() >= outside.m_162398_() && inside.m_162401_() <= outside.m_162401_() &&
                inside.m_162396_() >= outside.m_162396_() && inside.m_162400_() <= outside.m_162400_();
    }

    /**
     * True for players who pass the m_7500_ check or belong to the admin or city builder group.
     * Most handlers use it to skip region checks altogether.
     */
    public static boolean canPlayerAlwaysModifyBlocks(Player player)
    {
        if(player.m_7500_())
            return true;

        if(LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.CITY_BUILDER_GROUP.get()))
            return true;

        return false;
    }

    /**
     * Outside every region nothing may be modified. The region owner may modify anything inside
     * the region. Other players may modify only inside plots, under the rules of
     * canPlayerModifyBlocksInPlot, so region land outside plots is closed to them.
     */
    public static boolean canPlayerModifyBlocksAt(Player player, DBRegionData data, BlockState blockState, BlockPos pos, String permission)
    {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty())
        {
            return false;
        }

        DBRegion region = oRegion.get();
        if(player.m_142081_().equals(region.getOwner()))
            return true;

        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if(oPlot.isEmpty())
            return false;

        DBPlot plot = oPlot.get();
        if(canPlayerModifyBlocksInPlot(player, data, region, plot, blockState, pos, permission))
            return true;

        return false;
    }

    public static boolean canPlayerModifyBlocksInPlot(Player player, DBRegionData data, DBRegion region, DBPlot plot, BlockState blockState, BlockPos pos, String permission)
    {
        // On a tenanted plot, breaking a position with a recorded snapshot is refused to every
        // player when the snapshot's replaced block fails the m_60795_ check. This holds even for
        // the tenant and the region owner.
        if(permission.equals(RegionPerms.BREAK_BLOCK) && plot.hasTenant() && player.f_19853_ instanceof ServerLevel)
        {
            Optional<UUID> oPlotId = region.getPlotUUID(plot);
            if(oPlotId.isEmpty())
                return false;

            DBPlotData plotData = DBPlotData.get((ServerLevel)player.f_19853_);
            DBBlockSnapshot snapshot = plotData.peek(oPlotId.get()).get(pos);

            if(snapshot != null && !snapshot.getReplacedBlock().m_60795_())
                return false;
        }

        // Non-commercial plots refuse blacklisted blocks. Commercial plots need a profession and a
        // block on that profession's whitelist.
        if(!plot.isType(PlotType.COMMERCIAL) && CivilianModule.isBlacklisted(blockState.m_60734_()))
            return false;

        if(plot.isType(PlotType.COMMERCIAL) && (!plot.hasProfession() || !CivilianModule.isWhitelisted(plot.getProfession(), blockState.m_60734_())))
            return false;

        boolean isFarmBlacklist = GarvoRix.CONFIG.FARM_CROPS_BLACKLIST.get();
        // For example, with the flag true, holding a tagged item in either hand denies the action.
        // With the flag false, holding an item outside the tag in either hand denies it.
        if (plot.isType(PlotType.FARM) && (player.m_21205_().m_204117_(FARM_CROPS_BLACKLIST) == isFarmBlacklist || player.m_21206_().m_204117_(FARM_CROPS_BLACKLIST) == isFarmBlacklist))
            return false;

        // Grants access to a tenant or friend of a tenanted plot, to the realtor of a vacant plot,
        // to the region owner, and to police on a seized plot. Any other player depends on the
        // plot's flag for this permission, and a missing flag counts as false.
        boolean playerHasPermission = (plot.hasTenant() && plot.isTenantOrFriend(player.m_142081_()) ||
                (!plot.hasTenant() && player.m_142081_().equals(plot.getRealtor())) ||
                (player.m_142081_().equals(region.getOwner())) ||
                (plot.isSeized() && LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get()))) ||
                (boolean)plot.getPerms().getMap().getOrDefault(permission, false);

        return playerHasPermission;
    }

    /**
     * Unlike canPlayerModifyBlocksAt, region land outside plots is open to use. Use is still
     * refused outside every region.
     */
    public static boolean canPlayerUseBlockAt(Player player, DBRegionData data, BlockPos pos)
    {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty())
        {
            return false;
        }

        DBRegion region = oRegion.get();
        if(player.m_142081_().equals(region.getOwner()))
            return true;

        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if(oPlot.isEmpty())
            return true;

        DBPlot plot = oPlot.get();
        if(canPlayerUseBlocksInPlot(player, data, region, plot, pos))
            return true;

        return false;
    }

    /**
     * Entities outside REGION_PROTECTED, and protected entities outside regions, may be attacked
     * by anyone. In region land outside plots only admins and city builders may attack, and inside
     * a plot only the region owner and the plot's tenant or friends may attack.
     */
    public static boolean canPlayerAttackEntityAt(Player player, DBRegionData data, Entity entity)
    {
        BlockPos pos = entity.m_142538_();

        if(!entity.m_6095_().m_204039_(REGION_PROTECTED))
            return true;

        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty())
            return true;

        DBRegion region = oRegion.get();
        if(player.m_142081_().equals(region.getOwner()))
            return true;

        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        boolean cityBuilder = LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.CITY_BUILDER_GROUP.get());
        if(oPlot.isEmpty())
            return cityBuilder;

        DBPlot plot = oPlot.get();
        if(plot.isTenantOrFriend(player.m_142081_()))
            return true;

        return false;
    }

    /**
     * Entry is open outside regions and in region land outside plots, and it is always open to the
     * region owner and the plot's tenant or friends.
     */
    public static boolean canPlayerEnter(ServerPlayer player, DBRegionData data, BlockPos pos)
    {
        Optional<DBRegion> oRegion = data.getRegionAt(pos);
        if(oRegion.isEmpty())
            return true;

        DBRegion region = oRegion.get();
        if(player.m_142081_().equals(region.getOwner()))
            return true;

        Optional<DBPlot> oPlot = data.getPlotAt(region, pos);
        if(oPlot.isEmpty())
            return true;

        DBPlot plot = oPlot.get();
        if(plot.isTenantOrFriend(player.m_142081_()))
            return true;

        // Check for warrant if entering plot with tenant
        if(plot.hasTenant() &&
                plot.isType(PlotType.RESIDENTIAL) && !plot.isSeized() &&
                LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get()))
        {
            PoliceCapability police = player.getCapability(PoliceModule.POLICE_CAPABILITY).orElse(PoliceCapability.EMPTY);
            if (police.isActive() && !Sets.intersection(police.getKnownWarrants().keySet(), plot.getTenantAndFriends()).isEmpty())
                return true;

            player.m_5661_(createWarrantReminderComponent(player.m_183503_(), plot, plot.getTenant()), false);
            return false;
        }

        // All remaining players depend on the plot's ENTER flag.
        if((boolean)plot.getPerms().getMap().get(RegionPerms.ENTER))
            return true;

        return false;
    }

    /**
     * Seized plots are open to admins and police. Vacant plots that are not seized are open to
     * everyone, and tenants and friends may always use blocks. Anyone else needs USE_REDSTONE for
     * blocks in the redstone tag or USE_BLOCK for other blocks, and a missing flag counts as
     * false.
     */
    public static boolean canPlayerUseBlocksInPlot(Player player, DBRegionData data, DBRegion region, DBPlot plot, BlockPos pos)
    {
        if(plot.isSeized() && LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get()))
            return true;

        if(!plot.isSeized() && !plot.hasTenant())
            return true;

        if(plot.isTenantOrFriend(player.m_142081_()))
            return true;

        if(player.f_19853_.m_8055_(pos).m_204336_(USE_REDSTONE))
            return (boolean)plot.getPerms().getMap().getOrDefault(RegionPerms.USE_REDSTONE, false);

        return (boolean)plot.getPerms().getMap().getOrDefault(RegionPerms.USE_BLOCK, false);
    }

    /**
     * Walks a copy of the plots, so removePlot may change the region's plot map during the loop.
     * The plots are removed before the region itself.
     */
    public static void removeRegion(Level level, DBRegionData data, DBRegion region, boolean revertPlots)
    {
        for(DBPlot plot : List.copyOf(region.getPlotMap().values()))
        {
            RegionEvents.removePlot(level, data, region, plot, revertPlots);
        }
        data.removeRegion(region);
    }

    /**
     * A plot is reverted only when revert is set and the plot has a tenant. The plot is removed
     * from the region in every case.
     */
    public static void removePlot(Level level, DBRegionData data, DBRegion region, DBPlot plot, boolean revert)
    {
        if(revert && plot.hasTenant())
            plot.revert(level, data);
        region.removePlot(data, plot);
    }

    /**
     * Draws the twelve edges of the box as single points one block apart, and each loop covers
     * four parallel edges. Each call sends 4 × (xSpan + ySpan + zSpan) particles, so spans of 3, 2
     * and 4 give 36.
     */
    public static void sendOutlineParticles(ServerPlayer player, BoundingBox bounds)
    {
        BlockPos origin = new BlockPos(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_());
        int xSpan = bounds.m_71056_();
        int ySpan = bounds.m_71057_();
        int zSpan = bounds.m_71058_();

        for(int x = 0; x < xSpan; x++)
        {
            sendOutlineParticle(player, origin, x, 0, 0);
            sendOutlineParticle(player, origin, x, ySpan, 0);
            sendOutlineParticle(player, origin, x, 0, zSpan);
            sendOutlineParticle(player, origin, x, ySpan, zSpan);
        }
        for(int y = 0; y < ySpan; y++)
        {
            sendOutlineParticle(player, origin, xSpan, y, 0);
            sendOutlineParticle(player, origin, 0, y, 0);
            sendOutlineParticle(player, origin, 0, y, zSpan);
            sendOutlineParticle(player, origin, xSpan, y, zSpan);
        }
        for(int z = 0; z < zSpan; z++)
        {
            sendOutlineParticle(player, origin, xSpan, 0, z);
            sendOutlineParticle(player, origin, 0, ySpan, z);
            sendOutlineParticle(player, origin, 0, 0, z);
            sendOutlineParticle(player, origin, xSpan, ySpan, z);
        }
    }

    /**
     * Each particle is sent only to this player, at a whole-number offset from the box's minimum
     * corner.
     */
    private static void sendOutlineParticle(ServerPlayer player, BlockPos origin, double dx, double dy, double dz)
    {
        player.m_183503_().m_8624_(player, ParticleTypes.f_123810_, true, origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz, 0, 1, 0, 0, 0);

    }

    /**
     * Builds an empty root with three siblings: a yellow notice naming the tenant, a space, and a
     * red link. Hovering over the link shows the warrant request command for the tenant's UUID,
     * and clicking it fills the command into the player's chat input.
     */
    private static Component createWarrantReminderComponent(ServerLevel level, DBPlot plot, UUID tenant)
    {
        String command =  "/warrant request " + tenant.toString();
        Component message = new TextComponent("");
        message.m_7360_().add(MessageUtils.component("message.warrant_required", RegionCommands.createPlayerComponent(level.m_142572_(), tenant)).m_130940_(ChatFormatting.YELLOW));
        message.m_7360_().add(new TextComponent(" "));
        message.m_7360_().add(MessageUtils.component("message.warrant_required.request").m_130940_(ChatFormatting.RED).m_130938_((style) ->
                style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(command))).m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))));
        return message;
    }

    /**
     * Names the plot and gives the rent period remaining at the current level time.
     */
    private static Component createRentReminderComponent(ServerLevel level, DBPlot plot)
    {
        return MessageUtils.component("message.rent.reminder", plot.getName(), plot.getRemainingRentPeriod(level.m_46467_()));
    }
}
