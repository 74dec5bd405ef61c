/*
 * Holds numbered reports and per-player warrants for the server, plus the counter that hands out
 * report ids. A new report gets an id from a wrapping three-digit counter and is stored and
 * flagged for saving before it is broadcast; removal does the same in reverse. A warrant status
 * change is logged and, depending on the status, told to the target. It is then sent again to any
 * online player whose police capability knows that warrant but fails validation against this data.
 * load and m_7176_ read and write the counter, reports and warrants under the KEY constants.
 */
package garvorix.module.police.saveddata;

import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.police.report.Report;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;
import garvorix.module.region.RegionCommands;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class DBReportData extends SavedData
{
	public static final String SAVED_DATA_ID = "garvorix_report_data";

	public static final String
			KEY_REPORT_MAP = "Reports",
			KEY_REPORT_COUNT = "ReportCount",
			KEY_ID = "ID",
			KEY_REPORT = "Report",
			KEY_WARRANT_MAP = "Warrants";

	/**
	 * Keyed by the id that addAndBroadcastReport returned, in the range 0 to 999.
	 */
	private final Map<Integer, Report> reports = new HashMap<>();
	/**
	 * Keyed by the warrant's player id, so a player has at most one warrant.
	 */
	private final Map<UUID, Warrant> warrants = new HashMap<>();
	/**
	 * Last id handed out; it is saved so numbering continues where it stopped after a reload.
	 */
	private int reportCount;

	public static DBReportData get(MinecraftServer server)
	{
		return server.m_129783_().m_8895_().m_164861_(DBReportData::read, DBReportData::new, SAVED_DATA_ID);
	}

	//internal read/create method
	private static DBReportData read(CompoundTag nbt)
	{
		DBReportData instance = new DBReportData();
		instance.load(nbt);
		return instance;
	}

	private void loadReport(int id, Report report)
	{
		this.reports.put(id, report);
	}

	private void loadWarrant(Warrant warrant)
	{
		this.warrants.put(warrant.getPlayer(), warrant);
	}

	public int addAndBroadcastReport(MinecraftServer server, Report report)
	{
		// Ids run 1 to 999 and then wrap to 0 to stay within three digits. For example, after 999
		// the next id is 0, then 1. Ids still held by a stored report are skipped.
		for (int tries = 0; tries < 1000; ++tries)
		{
			// With the count at 5 and id 6 taken, the first try lands on 6 and the second on 7; if
			// 7 is free, the loop stops and 7 is used. If all 1000 ids from 0 to 999 are held, the
			// loop ends after 1000 steps back at its starting value, and put replaces the report
			// stored there.
			++this.reportCount;

			if (this.reportCount > 999) //we hit the 3-digit limit
			{
				this.reportCount = 0; //wrap the count around
			}

			if (!this.reports.containsKey(this.reportCount))
			{
				break;
			}
		}

		int id = this.reportCount;
		// The report is stored and flagged before the broadcast, so the id it sends is already
		// held.
		this.reports.put(id, report);
		this.m_77762_();
		report.broadcast(server, id, (byte) 1);
		return id;
	}

	public void removeAndBroadcastReport(MinecraftServer server, int id)
	{
		// An unknown id removes nothing, so nothing is flagged or broadcast.
		Report removedReport = this.reports.remove(id);

		if (removedReport != null)
		{
			this.m_77762_();
			removedReport.broadcast(server, id, (byte) 4);
		}
	}

	public void updateAndBroadcastWarrant(MinecraftServer server, String sourceName, UUID target, WarrantStatus status)
	{
		// A target with no warrant makes the whole call do nothing; warrants are never created
		// here.
		Warrant warrant = this.warrants.get(target);

		if (null != warrant)
		{
			warrant.setStatus(status);
			this.m_77762_();

			//log the transaction on the console log
			MessageUtils.logWarrant(sourceName, RegionCommands.getPlayerName(server, warrant.getPlayer()),
					warrant.getStatus(), warrant.getDescription());

			// The status decides whether the target hears of the change; an offline target gets
			// nothing.
			if (status.sendMessageToPlayer())
			{
				var player = server.m_6846_().m_11259_(target); //warrants are stored by player uuid

				if (player != null)
				{
					player.m_5661_(MessageUtils.component("message.warrant." + status.m_7912_())
							.m_130940_(ChatFormatting.RED), false);
				}
			}

			// Every online player is checked, but only those whose capability already lists the
			// target's warrant and no longer validates against this data are sent a fresh copy.
			for (ServerPlayer player : server.m_6846_().m_11314_())
			{
				player.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(cap -> {
					PoliceCapability policeCapability = (PoliceCapability)cap;

					if (policeCapability.getKnownWarrants().containsKey(target) && !policeCapability.validateWarrants(this, player))
					{
						policeCapability.sendWarrantsToClient(this, player);
					}
				});
			}
		}
	}

	public Map<Integer, Report> getReports()
	{
		return this.reports;
	}

	public Map<UUID, Warrant> getWarrants()
	{
		return this.warrants;
	}

	/**
	 * Checks if at least one warrant in the collection of UUIDs is Approved.
	 * 
	 * @param warrants a collection (most likely a set) of UUIDs to Warrants saved in the reports SavedData
	 * @return true if one of the provided warrants is approved; otherwise false
	 */
	public boolean hasApprovedWarrant(Iterable<UUID> warrants)
	{
		// Returns on the first approved warrant. Ids with no stored warrant are skipped, and an
		// empty iterable gives false.
		for(UUID uuid : warrants)
		{
			Warrant warrant = this.warrants.get(uuid);

			if(warrant != null && warrant.getStatus() == WarrantStatus.APPROVED)
			{
				return true;
			}
		}

		return false;
	}

	public List<Warrant> getPendingWarrants()
	{
		// Builds a new list on each call, in the map's unspecified iteration order; edits to it do
		// not touch the stored warrants.
		List<Warrant> pending = new ArrayList<>();

		for(Warrant warrant : this.warrants.values())
		{
			if(warrant.getStatus() == WarrantStatus.PENDING)
			{
				pending.add(warrant);
			}
		}

		return pending;
	}

	private void load(CompoundTag tag)
	{
		// The counter is restored first, and both maps are cleared so that a load replaces any
		// earlier contents.
		this.reportCount = tag.m_128451_(KEY_REPORT_COUNT);
		this.reports.clear();
		this.warrants.clear();
		var reportTag = tag.m_128437_(KEY_REPORT_MAP, 10); // 10 = compound tag type
		int reportCount = reportTag.size();

		for (int i = 0; i < reportCount; ++i)
		{
			CompoundTag entry = reportTag.m_128728_(i);
			int id = entry.m_128451_(KEY_ID);
			var report = new Report(entry.m_128469_(KEY_REPORT));
			this.loadReport(id, report);
		}

		var warrantTag = tag.m_128437_(KEY_WARRANT_MAP, 10);
		int warrantCount = warrantTag.size();

		for (int i = 0; i < warrantCount; ++i)
		{
			// Warrants are saved without a separate key and re-keyed by their own player id, so of
			// two saved warrants for one player, the later one wins.
			this.loadWarrant(new Warrant(warrantTag.m_128728_(i)));
		}
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag)
	{
		tag.m_128405_(KEY_REPORT_COUNT, this.reportCount);

		var reportTag = new ListTag();

		for (Entry<Integer, Report> report : this.reports.entrySet())
		{
			CompoundTag entry = new CompoundTag();
			// Each report keeps its id beside it in the list, since list order alone does not
			// carry the ids.
			entry.m_128405_(KEY_ID, report.getKey());
			entry.m_128365_(KEY_REPORT, report.getValue().serializeNBT());
			reportTag.add(entry);
		}

		tag.m_128365_(KEY_REPORT_MAP, reportTag);

		var warrantTag = new ListTag();

		for (Warrant warrant : this.warrants.values())
		{
			warrantTag.add(warrant.serializeNBT());
		}

		tag.m_128365_(KEY_WARRANT_MAP, warrantTag);

		return tag;
	}

}
