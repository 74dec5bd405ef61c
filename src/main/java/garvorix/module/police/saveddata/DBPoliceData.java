/*
 * Keeps per-level police state: three spawn positions with facing rotations, one active term per
 * player id, and an append-only list of past term records per player. Instances come from the
 * level's saved-data storage through get, which either rebuilds one from stored NBT through read
 * and load or constructs an empty one. Each mutating public method calls the inherited m_77762_ so
 * the change is written out later. m_7176_ writes the same keys that load reads back, so the two
 * must stay in step.
 */
package garvorix.module.police.saveddata;

import com.google.common.collect.ImmutableList;

import garvorix.module.police.Term;
import garvorix.module.police.TermHistory;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public class DBPoliceData extends SavedData
{
	public static final String SAVED_DATA_ID = "garvorix_police_data";

	/**
	 * Positions start at a BlockPos constant and the rotations at 0 until a setter runs or load
	 * replaces them.
	 */
	private BlockPos stationSpawnpoint = BlockPos.f_121853_;
	private BlockPos jailSpawnpoint = BlockPos.f_121853_;
	private BlockPos prisonSpawnpoint = BlockPos.f_121853_;
	private float stationRotation, jailRotation, prisonRotation;
	/**
	 * Keyed by the player's id, so it holds at most one term per player.
	 */
	private final Map<UUID, Term> termMap = new HashMap<>();
	/**
	 * Each player's list keeps insertion order and may hold any number of entries, including equal
	 * ones.
	 */
	private final Map<UUID, List<TermHistory>> termHistoryMap = new HashMap<>();

	/**
	 * KEY_TERM_MAP and KEY_TERM_HISTORY share the string "Terms" without clashing, since the first
	 * is written on the root tag and the second inside each per-player history compound.
	 */
	public static final String
			KEY_STATION_POS = "StationPos",
			KEY_STATION_ROT = "StationRot",
			KEY_JAIL_POS = "JailPos",
			KEY_JAIL_ROT = "JailRot",
			KEY_PRISON_POS = "PrisonPos",
			KEY_PRISON_ROT = "PrisonRot",
			KEY_TERM_MAP = "Terms",
			KEY_PLAYER_ID = "PlayerUUID",
			KEY_TERM = "Term",
			KEY_TERM_HISTORY_MAP = "TermHistory",
			KEY_TERM_HISTORY = "Terms";

	public static DBPoliceData get(ServerLevel level)
	{
		// read is used when stored data exists under SAVED_DATA_ID, and the no-argument
		// constructor otherwise. The lookup goes through the given level's storage, whereas the
		// other saved-data classes here go through the server.
		return level.m_8895_().m_164861_(DBPoliceData::read, DBPoliceData::new, SAVED_DATA_ID);
	}

	//internal read/create method
	private static DBPoliceData read(CompoundTag nbt)
	{
		DBPoliceData instance = new DBPoliceData();
		instance.load(nbt);
		return instance;
	}

	public boolean hasTerm(UUID player)
	{
		return this.termMap.containsKey(player);
	}

	/**
	 * An existing term is returned unchanged, so police and duration are ignored in that case and
	 * nothing is flagged for saving. A new term records the police player's id, a value read from
	 * the police player's level, and the duration.
	 */
	public Term getOrCreateTerm(Player police, UUID player, int duration)
	{
		if (!this.termMap.containsKey(player))
		{
			this.termMap.put(player, new Term(police.m_142081_(), police.f_19853_.m_46467_(), duration));
			this.m_77762_();
		}

		return this.termMap.get(player);
	}

	/**
	 * Shared by addTermHistory and load; load calls it directly, so reading stored data does not
	 * flag the data for saving.
	 */
	private void loadTermHistory(UUID player, TermHistory termHistory)
	{
		this.termHistoryMap.computeIfAbsent(player, k -> new ArrayList<>()).add(termHistory);
	}

	/**
	 * Appends to the end of the player's list, creating the list on first use, and returns the
	 * same record that was stored.
	 */
	public TermHistory addTermHistory(UUID player, LocalDateTime startDate, LocalDateTime endDate)
	{
		var termHistory = new TermHistory(startDate, endDate);
		this.loadTermHistory(player, termHistory);
		this.m_77762_();
		return termHistory;
	}

	/**
	 * This is a copy of the term history for a specific player. Add new entries via
	 * {@link #addTermHistory(UUID, LocalDateTime, LocalDateTime)}.
	 * @return an immutable copy
	 */
	public List<TermHistory> getTermHistoryView(UUID player)
	{
		// A player with no history gets an empty list rather than null.
		return ImmutableList.copyOf(this.termHistoryMap.getOrDefault(player, List.of()));
	}

	/**
	 * Position and rotation are replaced together and saved as a pair under the station keys; the
	 * jail and prison setters follow the same pattern.
	 */
	public void setStationSpawnpoint(BlockPos position, float rotation)
	{
		this.stationSpawnpoint = position.m_7949_();
		this.stationRotation = rotation;
		this.m_77762_();
	}

	public void setJailSpawnpoint(BlockPos position, float rotation)
	{
		this.jailSpawnpoint = position.m_7949_();
		this.jailRotation = rotation;
		this.m_77762_();
	}

	public void setPrisonSpawnpoint(BlockPos position, float rotation)
	{
		this.prisonSpawnpoint = position.m_7949_();
		this.prisonRotation = rotation;
		this.m_77762_();
	}

	/**
	 * Returns the live map rather than a copy, so callers' edits change the stored terms directly,
	 * and those edits do not call m_77762_.
	 */
	public Map<UUID, Term> getTermMap()
	{
		return this.termMap;
	}

	public Vec3 getStationSpawnpoint()
	{
		// A new Vec3 is built from the stored block position on each call, so callers cannot
		// change the stored position through the result.
		return Vec3.m_82539_(this.stationSpawnpoint);
	}

	public Vec3 getJailSpawnpoint()
	{
		return Vec3.m_82539_(this.jailSpawnpoint);
	}

	public Vec3 getPrisonSpawnpoint()
	{
		return Vec3.m_82539_(this.prisonSpawnpoint);
	}

	public float getStationRotation()
	{
		return this.stationRotation;
	}

	public float getJailRotation()
	{
		return this.jailRotation;
	}

	public float getPrisonRotation()
	{
		return this.prisonRotation;
	}

	private void load(CompoundTag tag)
	{
		this.stationSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_STATION_POS));
		this.stationRotation = tag.m_128457_(KEY_STATION_ROT);
		this.jailSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_JAIL_POS));
		this.jailRotation = tag.m_128457_(KEY_JAIL_ROT);
		this.prisonSpawnpoint = NbtUtils.m_129239_(tag.m_128469_(KEY_PRISON_POS));
		this.prisonRotation = tag.m_128457_(KEY_PRISON_ROT);

		// Both maps are cleared before filling, so a load replaces rather than merges. A missing
		// list, or one stored under another element type, reads as empty and leaves no terms.
		this.termMap.clear();
		var termListTag = tag.m_128437_(KEY_TERM_MAP, 10); // 10 = compound tag type
		int termCount = termListTag.size();

		for (int i = 0; i < termCount; ++i)
		{
			CompoundTag entryTag = termListTag.m_128728_(i);
			UUID playerId = entryTag.m_128342_(KEY_PLAYER_ID);
			var term = new Term(entryTag.m_128469_(KEY_TERM));
			// If two entries carry the same player id, the later one in the list wins.
			this.termMap.put(playerId, term);
		}

		this.termHistoryMap.clear();
		var termHistoryListTag = tag.m_128437_(KEY_TERM_HISTORY_MAP, 10); // list of all players with term histories
		int termHistoryCount = termHistoryListTag.size();

		for (int i = 0; i < termHistoryCount; ++i)
		{
			var termHistoryCompoundTag = termHistoryListTag.m_128728_(i);
			UUID playerId = termHistoryCompoundTag.m_128342_(KEY_PLAYER_ID);
			// Records are appended in stored order, so each player's history order survives a save
			// and load.
			var historyListTag = termHistoryCompoundTag.m_128437_(KEY_TERM_HISTORY, 10); // list of all term histories for this player
			int collectionCount = historyListTag.size();

			for (int j = 0; j < collectionCount; ++j)
			{
				var termHistory = new TermHistory(historyListTag.m_128728_(j));
				this.loadTermHistory(playerId, termHistory);
			}
		}
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag)
	{
		// Field order here mirrors load; each spawn is stored as a position compound plus a
		// separate float rotation.
		tag.m_128365_(KEY_STATION_POS, NbtUtils.m_129224_(this.stationSpawnpoint));
		tag.m_128350_(KEY_STATION_ROT, this.stationRotation);
		tag.m_128365_(KEY_JAIL_POS, NbtUtils.m_129224_(this.jailSpawnpoint));
		tag.m_128350_(KEY_JAIL_ROT, this.jailRotation);
		tag.m_128365_(KEY_PRISON_POS, NbtUtils.m_129224_(this.prisonSpawnpoint));
		tag.m_128350_(KEY_PRISON_ROT, this.prisonRotation);

		var termListTag = new ListTag();

		// Each active term becomes a compound pairing the player id with the term's own NBT.
		for (Entry<UUID, Term> entry : this.termMap.entrySet())
		{
			CompoundTag entryTag = new CompoundTag();
			entryTag.m_128362_(KEY_PLAYER_ID, entry.getKey());
			entryTag.m_128365_(KEY_TERM, entry.getValue().serializeNBT());
			termListTag.add(entryTag);
		}

		tag.m_128365_(KEY_TERM_MAP, termListTag);

		var allHistoryListTag = new ListTag();

		// Histories nest one list per player inside an outer list, matching the two loops in load.
		for (Entry<UUID, List<TermHistory>> entry : this.termHistoryMap.entrySet())
		{
			var entryTag = new CompoundTag();
			entryTag.m_128362_(KEY_PLAYER_ID, entry.getKey());
			var collectionTag = new ListTag();

			for (TermHistory termHistory : entry.getValue())
			{
				collectionTag.add(termHistory.serializeNBT());
			}

			entryTag.m_128365_(KEY_TERM_HISTORY, collectionTag);
			allHistoryListTag.add(entryTag);
		}

		tag.m_128365_(KEY_TERM_HISTORY_MAP, allHistoryListTag);

		return tag;
	}

}
