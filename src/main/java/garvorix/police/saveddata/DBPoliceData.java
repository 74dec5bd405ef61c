/*
 * Keeps per-world police state that survives restarts: three spawn positions with facing rotations
 * (station, jail, prison) and a term record per player id. get fetches the stored instance from
 * the level's data storage, building it through read and load or starting empty, and m_7176_
 * writes the same keys back. Each setter, and the creation of a new term, flags the data as
 * changed so the next world save writes it.
 */
package garvorix.police.saveddata;

import garvorix.police.Term;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public class DBPoliceData extends SavedData {

	/**
	 * Key the data is filed under in the level's storage; changing it would leave previously saved
	 * data unread.
	 */
	public static final String SAVED_DATA_ID = "garvorix_police_data";

	/**
	 * Positions are stored as block coordinates and handed out as Vec3 by the getters; each pairs
	 * with the rotation field of the same name.
	 */
	private BlockPos stationSpawnpoint = BlockPos.f_121853_;
	private BlockPos jailSpawnpoint = BlockPos.f_121853_;
	private BlockPos prisonSpawnpoint = BlockPos.f_121853_;

	private float stationRotation;
	private float jailRotation;
	private float prisonRotation;

	/**
	 * Keyed by the player serving the term, so a player holds at most one term.
	 */
	private final Map<UUID, Term> termMap = new HashMap<>();

	public static DBPoliceData get(ServerLevel level) {
		// Loads the stored copy via read if one exists, otherwise builds an empty one with the
		// constructor, both under SAVED_DATA_ID.
		return level.m_8895_().m_164861_(DBPoliceData::read, DBPoliceData::new, SAVED_DATA_ID);
	}

	private static DBPoliceData read(CompoundTag nbt) {
		DBPoliceData instance = new DBPoliceData();
		instance.load(nbt);
		return instance;
	}

	public boolean hasTerm(UUID player) {
		return termMap.containsKey(player);
	}

	/**
	 * Returns the player's existing term untouched if there is one, so police and amount are
	 * ignored on a repeat call; otherwise it creates a term stamped with the police player's id
	 * and the level's current time, and marks the data changed only in that case.
	 */
	public Term getOrCreateTerm(Player police, UUID player, int amount) {
		if (!termMap.containsKey(player)) {
			termMap.put(player, new Term(police.m_142081_(), police.f_19853_.m_46467_(), amount));
			m_77762_();
		}
		return termMap.get(player);
	}

	public void setStationSpawnpoint(BlockPos position, float rotation) {
		// Stores an immutable copy so a mutable position passed in cannot move the spawn
		// afterwards.
		stationSpawnpoint = position.m_7949_();
		stationRotation = rotation;
		m_77762_();
	}

	public void setJailSpawnpoint(BlockPos position, float rotation) {
		jailSpawnpoint = position.m_7949_();
		jailRotation = rotation;
		m_77762_();
	}

	public void setPrisonSpawnpoint(BlockPos position, float rotation) {
		prisonSpawnpoint = position.m_7949_();
		prisonRotation = rotation;
		m_77762_();
	}

	/**
	 * Returns the backing map itself, so changes made through it alter the saved state directly.
	 */
	public Map<UUID, Term> getTermMap() {
		return termMap;
	}

	public Vec3 getStationSpawnpoint() {
		return Vec3.m_82539_(stationSpawnpoint);
	}

	public Vec3 getJailSpawnpoint() {
		return Vec3.m_82539_(jailSpawnpoint);
	}

	public Vec3 getPrisonSpawnpoint() {
		return Vec3.m_82539_(prisonSpawnpoint);
	}

	public float getStationRotation() {
		return stationRotation;
	}

	public float getJailRotation() {
		return jailRotation;
	}

	public float getPrisonRotation() {
		return prisonRotation;
	}

	public static final String KEY_STATION_POS = "StationPos";
	public static final String KEY_STATION_ROT = "StationRot";

	public static final String KEY_JAIL_POS = "JailPos";
	public static final String KEY_JAIL_ROT = "JailRot";

	public static final String KEY_PRISON_POS = "PrisonPos";
	public static final String KEY_PRISON_ROT = "PrisonRot";

	public static final String KEY_TERM_MAP = "Terms";

	public static final String KEY_PLAYER_ID = "PlayerUUID";
	public static final String KEY_TERM = "Term";

	private void load(CompoundTag tag) {
		stationSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_STATION_POS));
		stationRotation = tag.m_128457_(KEY_STATION_ROT);
		jailSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_JAIL_POS));
		jailRotation = tag.m_128457_(KEY_JAIL_ROT);
		prisonSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_PRISON_POS));
		prisonRotation = tag.m_128457_(KEY_PRISON_ROT);

		termMap.clear();
		// Type 10 selects compound entries, the shape m_7176_ writes; the map is cleared first so
		// a load replaces entries rather than merging them.
		ListTag listTag = tag.m_128437_(KEY_TERM_MAP, 10);
		int n = listTag.size();
		for (int i = 0; i < n; i++) {
			CompoundTag entryTag = listTag.m_128728_(i);
			UUID playerId = entryTag.m_128342_(KEY_PLAYER_ID);
			Term term = new Term(entryTag.m_128469_(KEY_TERM));
			termMap.put(playerId, term);
		}
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128365_(KEY_STATION_POS, NbtUtils.m_129224_(stationSpawnpoint));
		tag.m_128350_(KEY_STATION_ROT, stationRotation);
		tag.m_128365_(KEY_JAIL_POS, NbtUtils.m_129224_(jailSpawnpoint));
		tag.m_128350_(KEY_JAIL_ROT, jailRotation);
		tag.m_128365_(KEY_PRISON_POS, NbtUtils.m_129224_(prisonSpawnpoint));
		tag.m_128350_(KEY_PRISON_ROT, prisonRotation);

		ListTag listTag = new ListTag();
		// Each entry becomes a compound holding the player id and the term's own serialized form,
		// which load turns back into a Term.
		for (Map.Entry<UUID, Term> entry : termMap.entrySet()) {
			CompoundTag entryTag = new CompoundTag();
			entryTag.m_128362_(KEY_PLAYER_ID, entry.getKey());
			entryTag.m_128365_(KEY_TERM, entry.getValue().serializeNBT());
			listTag.add(entryTag);
		}
		tag.m_128365_(KEY_TERM_MAP, listTag);
		return tag;
	}

}
