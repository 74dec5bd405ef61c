/*
 * Holds a player's choice to see plot and/or zone outlines together with the bounding boxes near
 * them, and draws those boxes as dust particles. checkAndUpdate, given a ServerPlayer and the
 * region and zone data, reloads both box lists around the player whenever their position fails the
 * m_123314_ test against the last refresh point, and then pushes the whole state to that client;
 * sendFlagsToClient sends only the two flags. addParticles outlines each stored box of each
 * enabled kind. serializeNBT and deserializeNBT carry the refresh position, flags and both lists,
 * and serve both the full sync packet and the Provider that saves the capability with the player.
 */
package garvorix.module.region.capability;

import com.mojang.math.Vector3f;

import garvorix.GarvoRix;
import garvorix.core.network.ClientBoundShowVisualizerPacket;
import garvorix.core.network.ClientBoundSyncVisualizerPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.civilian.zone.DBZone;
import garvorix.module.region.RegionModule;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.saveddata.DBRegionData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

public class VisualizerCapability implements INBTSerializable<CompoundTag> {

    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "visualizer");

    private BlockPos position = BlockPos.f_121853_;    // position of the last bounds update
    /**
     * Both flags start false; while both are off, checkAndUpdate never refreshes and addParticles
     * draws nothing.
     */
    private boolean showPlots;
    private boolean showZones;
    /**
     * Filled in place by the setters and deserializeNBT; the getters return these same lists, so a
     * caller holding one sees later refreshes.
     */
    private List<BoundingBox> plotBounds = new ArrayList<>();
    private List<BoundingBox> zoneBounds = new ArrayList<>();

    private static final String KEY_POSITION = "Position";
    private static final String KEY_SHOW_PLOTS = "ShowPlots";
    private static final String KEY_SHOW_ZONES = "ShowZones";
    private static final String KEY_PLOT_MAP = "PlotMap";
    private static final String KEY_ZONE_MAP = "ZoneMap";

    public void addParticles(Player player) {
        // Plot and zone boxes are drawn by the same rule, each kind only when its flag is on, into
        // the player's f_19853_ level.
        if (this.showPlots) {
            for (BoundingBox bounds : this.plotBounds) {
                // floorMod keeps the index in 0 to 15 even for a negative hash, e.g. a hash of -3
                // gives 13 where -3 % 16 would give -3; the colour is that ChatFormatting entry's
                // m_126665_ value.
                int color = ChatFormatting.m_126647_(Math.floorMod(bounds.hashCode(), 16)).m_126665_();
                VisualizerCapability.addOutlineParticles(player.f_19853_, bounds, color);
            }
        }
        if (this.showZones) {
            for (BoundingBox bounds : this.zoneBounds) {
                int color = ChatFormatting.m_126647_(Math.floorMod(bounds.hashCode(), 16)).m_126665_();
                VisualizerCapability.addOutlineParticles(player.f_19853_, bounds, color);
            }
        }
    }

    /**
     * Sends the complete serialized state, position, flags and both lists, to this player only.
     */
    public void sendAllToClient(ServerPlayer player) {
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientBoundSyncVisualizerPacket(serializeNBT()));
    }

    /**
     * Sends only the two flags, leaving the client's box lists as they were.
     */
    public void sendFlagsToClient(ServerPlayer player) {
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientBoundShowVisualizerPacket(this.showPlots, this.showZones));
    }

    /**
     * Refresh plot and zone bounds in range of the player
     *
     * @param player server player
     * @param regionData server region data
     * @param zoneData server zone data
     * @return whether the bounds were refreshed and synced to the client
     */
    public boolean checkAndUpdate(ServerPlayer player, DBRegionData regionData, DBZoneData zoneData) {
        BlockPos pos = player.m_142538_();
        int maxPlotRange = GarvoRix.CONFIG.PLOT_BORDER_MAX_RANGE.get();
        int maxZoneRange = GarvoRix.CONFIG.ZONE_BORDER_MAX_RANGE.get();
        // The refresh distance is capped at 4 and at the smaller configured range, e.g. ranges 16
        // and 2 give 2; the lookups below still use each full range.
        int updateRange = Math.min(4, Math.min(maxPlotRange, maxZoneRange));

        // Refreshes only while a flag is on and m_123314_ of the current and last refresh
        // positions at updateRange is false, so turning a flag on while standing still does not
        // refresh by itself.
        if ((this.showPlots || this.showZones) && !pos.m_123314_(this.position, updateRange)) {
            // Stored before the lookups so the next check is measured from this point.
            this.position = pos;
            // Plots are looked up between pos.m_142082_ of minus and plus maxPlotRange on every
            // axis and reduced to their bounds; zones below follow the same pattern with
            // maxZoneRange.
            List<BoundingBox> plots = regionData.getPlotsAt(
                    pos.m_142082_(-maxPlotRange, -maxPlotRange, -maxPlotRange),
                    pos.m_142082_(maxPlotRange, maxPlotRange, maxPlotRange)
            ).stream().map(DBPlot::getBounds).toList();
            this.setPlotBounds(plots);

            List<BoundingBox> zones = zoneData.getZonesAt(
                    pos.m_142082_(-maxZoneRange, -maxZoneRange, -maxZoneRange),
                    pos.m_142082_(maxZoneRange, maxZoneRange, maxZoneRange)
            ).stream().map(DBZone::getBounds).toList();
            this.setZoneBounds(zones);

            // Every refresh resends the full state, so the return value tells the caller whether a
            // sync went out.
            this.sendAllToClient(player);
            return true;
        }
        return false;
    }

    /**
     * Walks the twelve edges of the box, four along each axis, placing one particle per step from
     * 0 up to one short of that span; a box with spans 10, 5 and 10 gets 4 × (10 + 5 + 10) = 100
     * particles per call.
     */
    private static void addOutlineParticles(Level level, BoundingBox bounds, int color) {
        BlockPos origin = new BlockPos(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_());
        int xSpan = bounds.m_71056_();
        int ySpan = bounds.m_71057_();
        int zSpan = bounds.m_71058_();

        // The packed colour int is turned into the Vector3f the dust options take by
        // Vec3.m_82501_.
        Vector3f colors = new Vector3f(Vec3.m_82501_(color));
        for (int x = 0; x < xSpan; x++) {
            VisualizerCapability.addOutlineParticle(level, origin, x,    0,     0, colors);
            VisualizerCapability.addOutlineParticle(level, origin, x, ySpan,    0, colors);
            VisualizerCapability.addOutlineParticle(level, origin, x,    0, zSpan, colors);
            VisualizerCapability.addOutlineParticle(level, origin, x, ySpan, zSpan, colors);
        }
        for (int y = 0; y < ySpan; y++) {
            VisualizerCapability.addOutlineParticle(level, origin, xSpan, y,    0, colors);
            VisualizerCapability.addOutlineParticle(level, origin,    0, y,    0, colors);
            VisualizerCapability.addOutlineParticle(level, origin,    0, y, zSpan, colors);
            VisualizerCapability.addOutlineParticle(level, origin, xSpan, y, zSpan, colors);
        }
        for (int z = 0; z < zSpan; z++) {
            VisualizerCapability.addOutlineParticle(level, origin, xSpan,    0, z, colors);
            VisualizerCapability.addOutlineParticle(level, origin,    0, ySpan, z, colors);
            VisualizerCapability.addOutlineParticle(level, origin,    0,    0, z, colors);
            VisualizerCapability.addOutlineParticle(level, origin, xSpan, ySpan, z, colors);
        }
    }

    private static void addOutlineParticle(Level level, BlockPos origin, double dx, double dy, double dz, Vector3f color) {
        // Each particle gets a fresh DustParticleOptions of size 2 and is added at the origin plus
        // the offsets, with the last three arguments zero.
        ParticleOptions dust = new DustParticleOptions(color, 2f);
        level.m_7107_(dust, origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz,
                0, 0, 0);
    }

    public List<BoundingBox> getPlotBounds() {
        return this.plotBounds;
    }

    public List<BoundingBox> getZoneBounds() {
        return this.zoneBounds;
    }

    /**
     * Clears before copying, so passing in the list returned by getPlotBounds would leave it
     * empty; setZoneBounds works the same way.
     */
    public void setPlotBounds(List<BoundingBox> plotBounds) {
        this.plotBounds.clear();
        this.plotBounds.addAll(plotBounds);
    }

    public void setZoneBounds(List<BoundingBox> zoneBounds) {
        this.zoneBounds.clear();
        this.zoneBounds.addAll(zoneBounds);
    }

    public BlockPos getPosition() {
        return this.position;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    public boolean showPlots() {
        return this.showPlots;
    }

    public void setShowPlots(boolean showPlots) {
        this.showPlots = showPlots;
    }

    public boolean showZones() {
        return this.showZones;
    }

    public void setShowZones(boolean showZones) {
        this.showZones = showZones;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // Position and flags are written first; the box lists follow as ListTags under the map
        // keys.
        tag.m_128365_(KEY_POSITION, NbtUtils.m_129224_(this.position));
        tag.m_128379_(KEY_SHOW_PLOTS, this.showPlots);
        tag.m_128379_(KEY_SHOW_ZONES, this.showZones);

        // serialize plot list
        ListTag plotMapList = new ListTag();
        for (BoundingBox bounds : this.plotBounds) {
            // Each box goes through the BoundingBox.f_162354_ codec; if encoding yields no result
            // the error is logged and orElseThrow throws, so serializeNBT fails as a whole rather
            // than dropping the box.
            plotMapList.add(BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds)
                    .resultOrPartial(s -> GarvoRix.LOGGER.error("[VisualizerCapability#serializeNBT] Failed to save bounds " +
                            bounds.toString() + "\n" + s))
                    .orElseThrow());
        }
        tag.m_128365_(KEY_PLOT_MAP, plotMapList);

        // serialize zone list
        ListTag zoneMapList = new ListTag();
        for (BoundingBox bounds : this.zoneBounds) {
            zoneMapList.add(BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds)
                    .resultOrPartial(s -> GarvoRix.LOGGER.error("[VisualizerCapability#serializeNBT] Failed to save bounds " +
                            bounds.toString() + "\n" + s))
                    .orElseThrow());
        }
        tag.m_128365_(KEY_ZONE_MAP, zoneMapList);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.position = NbtUtils.m_129239_(tag.m_128469_(KEY_POSITION));
        this.showPlots = tag.m_128471_(KEY_SHOW_PLOTS);
        this.showZones = tag.m_128471_(KEY_SHOW_ZONES);

        // plots
        this.plotBounds.clear();
        // The list was just cleared, so loading replaces rather than appends; a box that fails to
        // parse is logged and throws, leaving the list holding only the boxes read before it.
        ListTag plotListTag = tag.m_128437_(KEY_PLOT_MAP, 11);
        for (int i = 0, n = plotListTag.size(); i < n; i++) {
            Tag boundsTag = plotListTag.get(i);
            BoundingBox bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, boundsTag)
                    .resultOrPartial(s -> GarvoRix.LOGGER.error("[VisualizerCapability#deserializeNBT] Failed to load bounds from " +
                            boundsTag + "\n" + s))
                    .orElseThrow();
            this.plotBounds.add(bounds);
        }

        // zones
        this.zoneBounds.clear();
        // Zones load exactly as plots do, into their own cleared list.
        ListTag zoneListTag = tag.m_128437_(KEY_ZONE_MAP, 11);
        for (int i = 0, n = zoneListTag.size(); i < n; i++) {
            Tag boundsTag = zoneListTag.get(i);
            BoundingBox bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, boundsTag)
                    .resultOrPartial(s -> GarvoRix.LOGGER.error("[VisualizerCapability#deserializeNBT] Failed to load bounds from " +
                            boundsTag + "\n" + s))
                    .orElseThrow();
            this.zoneBounds.add(bounds);
        }
    }

    /**
     * Mirrors RestrictedMovementCapability.Provider: one VisualizerCapability per attached player,
     * returned for VISUALIZER_CAP only, with saving and loading forwarded to it.
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final VisualizerCapability instance = new VisualizerCapability();
        private final LazyOptional<VisualizerCapability> storage = LazyOptional.of(() -> instance);

        public Provider(Player player) {

        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Identity comparison with RegionModule.VISUALIZER_CAP; the side is ignored.
            if (cap == RegionModule.VISUALIZER_CAP)
                return this.storage.cast();
            return LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            instance.deserializeNBT(nbt);
        }
    }
}
