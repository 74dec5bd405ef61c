package garvorix.module.region.saveddata;

import com.google.common.collect.ImmutableMap;

import garvorix.GarvoRix;
import garvorix.module.region.plot.PlotEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;

public class DBPlotData extends SavedData
{
	public static final String SAVED_DATA_ID = "garvorix_plot_data";
	
	private final Map<UUID, Map<BlockPos, DBBlockSnapshot>> plotMap = new HashMap<>();
	private final Map<UUID, List<ItemStack>> coffers = new HashMap<>();
	
	private static final String KEY_SNAPSHOT_MAP = "SnapshotMap";
	private static final String KEY_PLOT_ID = "PlotId";
	private static final String KEY_SNAPSHOTS = "Snapshots";
	private static final String KEY_COFFER_MAP = "Coffers";
	private static final String KEY_PLAYER = "Player";
	private static final String KEY_ITEMS = "Items";
	
	/**
	 * Existing data is looked up under SAVED_DATA_ID. Changing that id leaves previously saved
	 * plots and coffers unread.
	 */
	public static DBPlotData get(ServerLevel world)
	{
		return world.m_8895_().m_164861_(DBPlotData::read, DBPlotData::new, SAVED_DATA_ID);
	}
	
	private static DBPlotData read(CompoundTag nbt)
	{
		DBPlotData instance = new DBPlotData();
		instance.load(nbt);
		return instance;
	}
	
	/**
	 * Stores a Plot's block snapshots and performs the callbacks.
	 *
	 * @param plotId  the plot's UUID
	 * @param level   the level to save it in
	 * @param plotBox the bounds of the plot
	 * @return the number of saved block snapshots
	 */
	public int savePlot(UUID plotId, Level level, BoundingBox plotBox)
	{
		// A duplicate id is only warned about; the new snapshots replace the old ones below.
		if (plotMap.containsKey(plotId))
		{
			GarvoRix.LOGGER.warn("[DBPlotData#savePlot] Saving plot with duplicate UUID " + plotId);
		}
		
		// Map all block snapshots to their BlockPos
		Map<BlockPos, DBBlockSnapshot> blockSnapshots = new HashMap<>();
		for (BlockPos pos : BlockPos.m_121976_(plotBox.m_162395_(), plotBox.m_162396_(), plotBox.m_162398_(), plotBox.m_162399_(), plotBox.m_162400_(), plotBox.m_162401_()))
		{
			// Ensure TileEntity is loaded for DBBlockSnapshot#create
			level.m_46865_(pos);
			BlockPos immut = pos.m_7949_();
			// Save the block snapshot
			blockSnapshots.put(immut, DBBlockSnapshot.create(level, immut));
		}
		
		// Create an event for invoking data manipulation listeners, then store afterwards
		PlotEvent.PlotSavedEvent event = new PlotEvent.PlotSavedEvent(plotId, this, level, blockSnapshots, plotBox);
		MinecraftForge.EVENT_BUS.post(event);
		
		// Store the snapshot data
		plotMap.put(plotId, event.blockSnapshots);
		this.m_77762_();
		
		return event.blockSnapshots.size();
	}
	
	/**
	 * Returns a read-only representational copy of a Plot's block snapshot map.
	 *
	 * @param plotId the plot's UUID
	 * @return an immutable copy of the plot's block snapshot data
	 */
	public Map<BlockPos, DBBlockSnapshot> peek(UUID plotId)
	{
		// Callers get a copy and cannot alter stored data. An unknown id gives an empty map.
		return ImmutableMap.copyOf(plotMap.getOrDefault(plotId, Map.of()));
	}
	
	/**
	 * Loads a Plot's block snapshots into a world, and runs the callbacks.<br/>
	 * Plot data is discarded after a successful load.
	 *
	 * @param plotId     The plot's UUID
	 * @param level      The level to load the snapshots into
	 * @param plotBox    The bounds of the plot
	 * @param harvestall When a block is broken, also attempt to harvest drops?
	 * @return a list of broken items from the harvest operations
	 */
	public List<ItemStack> loadPlot(UUID plotId, Level level, BoundingBox plotBox, boolean harvestall)
	{
		// Check plot existence
		if (!plotMap.containsKey(plotId))
		{
			GarvoRix.LOGGER.error("[DBPlotData#loadPlot] No plot data exists for plot with UUID " + plotId);
			return List.of();
		}
		
		// Init event
		Map<BlockPos, DBBlockSnapshot> worldSnapshots = new HashMap<>(plotMap.get(plotId));
		PlotEvent.PlotLoadedEvent event = new PlotEvent.PlotLoadedEvent(plotId, this, level, worldSnapshots, plotBox);
		
		// Cancellable event.
		if (MinecraftForge.EVENT_BUS.post(event))
		{
			// On cancellation the plot data is kept and nothing is restored.
			return List.of();
		}
		
		// Apply loaded snapshot
		List<ItemStack> drops = new ArrayList<>();
		boolean markDirty;
		for (DBBlockSnapshot snapshot : event.blockSnapshots.values())
		{
			// Snapshots with block entity data are rewritten even when the state already matches,
			// so their tag gets reapplied.
			markDirty = snapshot.getTag() != null;
			snapshot.restore(level, markDirty, false, harvestall, drops);
		}
		
		// Loading is one-shot. After the restore loop the stored snapshots for this plot are gone.
		plotMap.remove(plotId);
		this.m_77762_();
		
		return drops;
	}
	
	/**
	 * An unknown player gets an immutable empty list that is not stored. For a known player the
	 * live list is returned.
	 */
	public List<ItemStack> getCoffer(UUID player)
	{
		return coffers.getOrDefault(player, List.of());
	}
	
	/**
	 * The passed stacks are shrunk as they merge. Any remainder is appended as that same ItemStack
	 * object.
	 */
	public void addAllToCoffer(UUID player, List<ItemStack> items)
	{
		List<ItemStack> itemList = coffers.computeIfAbsent(player, (_player) -> new ArrayList<>());
		
		for (ItemStack item : items)
		{
			for (ItemStack coffered : itemList)
			{
				if (ItemStack.m_150942_(item, coffered) && coffered.m_41613_() < coffered.m_41741_())
				{
					// Transfer up to maxSize-currentSize items.
					int cap = Math.min(item.m_41613_(), coffered.m_41741_() - coffered.m_41613_());
					coffered.m_41769_(cap);
					item.m_41774_(cap);
					
					if (item.m_41619_())
					{
						break;
					}
				}
			}
			
			if (!item.m_41619_())
			{
				itemList.add(item);
			}
		}
		
		this.m_77762_();
	}
	
	private void load(CompoundTag nbt)
	{
		// Snapshot data (10 is the compound tag type id)
		ListTag snapshotsTag = nbt.m_128437_(KEY_SNAPSHOT_MAP, 10);
		for (int i = 0, j = snapshotsTag.size(); i < j; i++)
		{
			CompoundTag plotTag = snapshotsTag.m_128728_(i);
			UUID plotId = plotTag.m_128342_(KEY_PLOT_ID);
			
			Map<BlockPos, DBBlockSnapshot> blockSnapshots = new HashMap<>();
			ListTag blockSnapshotsTag = plotTag.m_128437_(KEY_SNAPSHOTS, 10);
			for (int k = 0, l = blockSnapshotsTag.size(); k < l; k++)
			{
				DBBlockSnapshot snapshot = new DBBlockSnapshot(blockSnapshotsTag.m_128728_(k));
				// Snapshots are keyed by the position stored inside each one.
				blockSnapshots.put(snapshot.getPos(), snapshot);
			}
			
			plotMap.put(plotId, blockSnapshots);
		}
		
		// Coffer data
		coffers.clear();
		ListTag cofferPlayersTag = nbt.m_128437_(KEY_COFFER_MAP, 10);
		for (int i = 0, j = cofferPlayersTag.size(); i < j; i++)
		{
			CompoundTag playerTag = cofferPlayersTag.m_128728_(i);
			UUID player = playerTag.m_128342_(KEY_PLAYER);
			
			ListTag cofferTag = playerTag.m_128437_(KEY_ITEMS, 10);
			List<ItemStack> coffer = new ArrayList<>();
			for (int k = 0, l = cofferTag.size(); k < l; k++)
			{
				coffer.add(ItemStack.m_41712_(cofferTag.m_128728_(k)));
			}
			
			coffers.put(player, coffer);
		}
	}
	
	@Override
	public CompoundTag m_7176_(CompoundTag nbt)
	{
		// Snapshot data
		ListTag snapshotTag = new ListTag();
		for (Map.Entry<UUID, Map<BlockPos, DBBlockSnapshot>> entry : plotMap.entrySet())
		{
			CompoundTag plotTag = new CompoundTag();
			plotTag.m_128362_(KEY_PLOT_ID, entry.getKey());
			
			ListTag blockSnapshotsTag = new ListTag();
			entry.getValue().values().forEach(s -> blockSnapshotsTag.add(s.serializeNBT()));
			plotTag.m_128365_(KEY_SNAPSHOTS, blockSnapshotsTag);
			
			snapshotTag.add(plotTag);
		}
		nbt.m_128365_(KEY_SNAPSHOT_MAP, snapshotTag);
		
		// Coffer data
		ListTag cofferListTag = new ListTag();
		for (Map.Entry<UUID, List<ItemStack>> entry : coffers.entrySet())
		{
			CompoundTag playerTag = new CompoundTag();
			playerTag.m_128362_(KEY_PLAYER, entry.getKey());
			
			ListTag cofferTag = new ListTag();
			for (ItemStack stack : entry.getValue())
			{
				cofferTag.add(stack.m_41739_(new CompoundTag()));
			}
			playerTag.m_128365_(KEY_ITEMS, cofferTag);
			
			cofferListTag.add(playerTag);
		}
		nbt.m_128365_(KEY_COFFER_MAP, cofferListTag);
		
		return nbt;
	}
}
