/*
 * Stores zones for one level under UUID keys and answers spatial queries over their bounding
 * boxes. addZone takes an id from DBRegionData.getNextUUID, given the ids already in use, and load
 * restores the ids and zones that m_7176_ wrote. Every query is a linear scan over all zones:
 * getZonesAt keeps each zone whose bounds pass m_71049_ against a box. getNearestZones builds a
 * box from the position and maxDistance, filters it with getZonesAt, then orders the matches by
 * squared horizontal distance from the position to each zone's edge.
 */
package garvorix.module.civilian.saveddata;

import garvorix.module.civilian.zone.DBZone;
import garvorix.module.region.saveddata.DBRegionData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public class DBZoneData extends SavedData {

    public static final String SAVED_DATA_ID = "garvorix_zone_data";

    private final Map<UUID, DBZone> zoneMap = new HashMap<>();

    private static final String KEY_ZONE_MAP = "ZoneMap";
    private static final String KEY_ZONE_ID = "ID";
    private static final String KEY_ZONE = "Zone";

    public static DBZoneData get(ServerLevel world) {
        return world.m_8895_().m_164861_(DBZoneData::read, DBZoneData::new, SAVED_DATA_ID);
    }

    private static DBZoneData read(CompoundTag nbt) {
        DBZoneData instance = new DBZoneData();
        instance.load(nbt);
        return instance;
    }

    private void loadZone(UUID zoneId, DBZone zone) {
        zoneMap.put(zoneId, zone);
    }

    public UUID addZone(DBZone zone) {
        UUID zoneId = DBRegionData.getNextUUID(zoneMap.keySet());
        zoneMap.put(zoneId, zone);

        m_77762_();
        return zoneId;
    }

    public List<Map.Entry<UUID, DBZone>> getNearestZones(BlockPos pos, int count, int maxDistance) {
        // Candidates come only from this box, so a zone outside it is never returned, even when
        // fewer than count zones were found.
        BoundingBox bounds = new BoundingBox(pos).m_191961_(maxDistance);

        List<Map.Entry<UUID, DBZone>> zoneList = new ArrayList<>(getZonesAt(bounds));
        // Sorting works on a new list, so zoneMap itself is untouched.
        zoneList.sort(Comparator.comparingDouble(e -> distanceToEdgeSq(pos, e.getValue().getBounds())));

        // Returns a view of the sorted list holding at most count entries; a count larger than the
        // list size returns every candidate.
        return zoneList.subList(0, Math.min(zoneList.size(), count));
    }

    /**
     * Each axis distance is zero when the origin lies within the box's range on that axis,
     * otherwise it is the gap to the nearer bound; height is ignored. For a box spanning x 10 to
     * 20 and z 0 to 5, origin x 4, z 8 gives dx = 6 and dz = 3, so the result is 36 + 9 = 45.
     */
    private double distanceToEdgeSq(BlockPos origin, BoundingBox box) {
        double dx = Math.max(0, Math.max(box.m_162395_() - origin.m_123341_(), origin.m_123341_() - box.m_162399_()));
        double dz = Math.max(0, Math.max(box.m_162398_() - origin.m_123343_(), origin.m_123343_() - box.m_162401_()));
        return dx * dx + dz * dz;
    }

    public List<Map.Entry<UUID, DBZone>> getZonesAt(BoundingBox bounds) {
        List<Map.Entry<UUID, DBZone>> list = new ArrayList<>();

        for (Map.Entry<UUID, DBZone> entry : zoneMap.entrySet()) {
            if (entry.getValue().getBounds().m_71049_(bounds)) {
                list.add(entry);
            }
        }

        return list;
    }

    /**
     * Same filter as the box overload, but the box is built from start and end and the result
     * holds bare zones without their ids.
     */
    public List<DBZone> getZonesAt(BlockPos start, BlockPos end) {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        List<DBZone> list = new ArrayList<>();

        for (DBZone zone : zoneMap.values()) {
            if (zone.getBounds().m_71049_(bounds)) {
                list.add(zone);
            }
        }

        return list;
    }

    /**
     * Matches by equals in a linear scan and returns the first hit in map iteration order;
     * ofNullable keeps a null key from throwing.
     */
    public Optional<UUID> getZoneId(DBZone zone) {
        for (Map.Entry<UUID, DBZone> entry : zoneMap.entrySet()) {
            if (entry.getValue().equals(zone)) {
                return Optional.ofNullable(entry.getKey());
            }
        }

        return Optional.empty();
    }

    /**
     * All six comparisons are inclusive, so an equal box, or one touching the outer edge, still
     * counts as fully enclosed.
     */
    public static boolean isFullyEnclosed(BoundingBox outside, BoundingBox inside) {
        return inside.m_162395_() >= outside.m_162395_()
                && inside.m_162396_() >= outside.m_162396_()
                && inside.m_162398_() >= outside.m_162398_()
                && inside.m_162399_() <= outside.m_162399_()
                && inside.m_162400_() <= outside.m_162400_()
                && inside.m_162401_() <= outside.m_162401_();
    }

    /**
     * Edits made through this live map bypass the m_77762_ call that addZone makes.
     */
    public Map<UUID, DBZone> getZoneMap() {
        return zoneMap;
    }

    private void load(CompoundTag tag) {
        zoneMap.clear();

        ListTag listTag = tag.m_128437_(KEY_ZONE_MAP, 10);

        for (int i = 0, n = listTag.size(); i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);

            UUID zoneId = entryTag.m_128342_(KEY_ZONE_ID);
            // Ids are read from the tag rather than drawn from getNextUUID, so saved ids stay the
            // same across reloads; a repeated id keeps the later zone.
            DBZone zone = new DBZone(entryTag.m_128469_(KEY_ZONE));

            loadZone(zoneId, zone);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag listTag = new ListTag();

        for (Map.Entry<UUID, DBZone> entry : zoneMap.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_ZONE_ID, entry.getKey());
            entryTag.m_128365_(KEY_ZONE, entry.getValue().serializeNBT());
            listTag.add(entryTag);
        }

        tag.m_128365_(KEY_ZONE_MAP, listTag);
        return tag;
    }
}
