/*
 * Tracks, per holder, the last position at which nearby zones were looked up and the display lines
 * built from them, and pushes that state to the owning client. checkAndUpdate drives the flow.
 * canUpdate gates on movement, then the position is snapped and zones are queried from DBZoneData.
 * The zones are formatted into names with separators, and the serialized state is sent in a
 * packet. serializeNBT and deserializeNBT share the "Pos" and "Zones" keys, and the same tag
 * serves both saving and the sync packet.
 */
package garvorix.module.civilian.capability;

import garvorix.GarvoRix;
import garvorix.core.network.ClientBoundSyncNearbyZonesPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.civilian.zone.DBZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.network.PacketDistributor;

public interface INearbyZones extends INBTSerializable<CompoundTag> {

    String KEY_POSITION = "Pos";
    String KEY_ZONES = "Zones";

    BlockPos getPosition();

    List<String> getZoneNames();

    void setPosition(BlockPos pos);

    void setZoneNames(List<String> zoneNames);

    default boolean canUpdate(Vec3 pos) {
        // True once the holder has moved 2.5 or more from the stored position; the new point's Y
        // is replaced by the stored Y, so only horizontal movement counts.
        return !Vec3.m_82539_(this.getPosition()).m_82509_(new Vec3(pos.m_7096_(), this.getPosition().m_123342_(), pos.m_7094_()), 2.5D);
    }

    default boolean checkAndUpdate(ServerPlayer player) {
        Vec3 position = player.m_20182_();
        if (canUpdate(position)) {
            // The stored position is updated before the query, so the lookup and the name
            // reference point both use the new snapped position.
            this.setPosition(new BlockPos(position));
            DBZoneData data = DBZoneData.get(player.m_183503_());
            List<Map.Entry<UUID, DBZone>> nearestZones = data.getNearestZones(this.getPosition(), 2, (Integer) GarvoRix.CONFIG.MAX_ZONE_QUERY_DISTANCE.get());
            this.setZoneNames(formatZoneNames(this.getPosition(), nearestZones));
            sendToClient(player);
            return true;
        } else {
            return false;
        }
    }

    default void sendToClient(ServerPlayer player) {
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientBoundSyncNearbyZonesPacket(serializeNBT()));
    }

    static List<String> formatZoneNames(BlockPos pos, List<Map.Entry<UUID, DBZone>> zones) {
        // Entries are ordered by compareBoundsTo and each name is resolved relative to pos; the
        // stream result is copied into an ArrayList because separators are inserted afterwards.
        List<String> sortedZones = new ArrayList<>(zones.stream().sorted((e1, e2) -> e1.getValue().compareBoundsTo(e2.getValue())).map(e -> e.getValue().getName(pos)).toList());
        String separator = " | ";
        // Inserting at each odd index puts a separator between neighbours: [A, B, C] becomes [A,
        // |, B, C] at i=1, then [A, |, B, |, C] at i=3, and the loop stops at i=5; zero or one
        // name comes back unchanged.
        for(int i = 1; i < sortedZones.size(); i += 2) {
            sortedZones.add(i, separator);
        }
        return sortedZones;
    }

    @Override
    default CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(KEY_POSITION, NbtUtils.m_129224_(this.getPosition()));
        ListTag listTag = new ListTag();
        for(String name : this.getZoneNames()) {
            listTag.add(StringTag.m_129297_(name));
        }
        tag.m_128365_(KEY_ZONES, listTag);
        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag) {
        this.setPosition(NbtUtils.m_129239_(tag.m_128469_(KEY_POSITION)));
        // Type 8 is the NBT string tag, so entries of any other type are not read.
        ListTag list = tag.m_128437_(KEY_ZONES, 8);
        List<String> names = new ArrayList<>();
        for(int i = 0, n = list.size(); i < n; i++) {
            names.add(list.m_128778_(i));
        }
        this.setZoneNames(names);
    }
}
