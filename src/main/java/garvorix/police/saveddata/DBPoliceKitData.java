/*
 * Stores item kits of 41 slots each in one shared saved-data instance. savePoliceKit copies or
 * takes a container's slots into the police kit and flags the data changed; loadPoliceKit writes
 * copies of the kit back into a container. load and m_7176_ move both kits to and from NBT.
 */
package garvorix.police.saveddata;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class DBPoliceKitData extends SavedData {
	public static final String SAVED_DATA_ID = "garvorix_police_kit_data";

	// 41 slots: main inventory, armor and offhand
	private final NonNullList<ItemStack> policeKit = NonNullList.m_122780_(41, ItemStack.f_41583_);
	private final NonNullList<ItemStack> prisonerKit = NonNullList.m_122780_(41, ItemStack.f_41583_);

	public static DBPoliceKitData get(MinecraftServer server) {
		// Always reads from the same fixed level's storage, so callers share one copy whatever
		// dimension they are in.
		return server.m_129880_(Level.f_46428_).m_8895_().m_164861_(DBPoliceKitData::read, DBPoliceKitData::new, SAVED_DATA_ID);
	}

	private static DBPoliceKitData read(CompoundTag nbt) {
		DBPoliceKitData instance = new DBPoliceKitData();
		instance.load(nbt);
		return instance;
	}

	public void savePoliceKit(Container container, boolean removeOld) {
		saveFrom(container, policeKit, removeOld);
		m_77762_();
	}

	public void loadPoliceKit(Container container) {
		loadTo(container, policeKit);
	}

	protected static void saveFrom(Container container, NonNullList<ItemStack> kit, boolean removeOld) {
		// Only the overlapping slots are touched: from a 27-slot container, kit slots 0 to 26 are
		// replaced and 27 to 40 keep their old stacks.
		int n = Math.min(kit.size(), container.m_6643_());
		for (int i = 0; i < n; i++) {
			// With removeOld the stack is taken out of the container; otherwise a copy is stored,
			// so later edits to the container cannot reach the kit.
			ItemStack itemStack = removeOld ? container.m_8016_(i) : container.m_8020_(i).m_41777_();
			kit.set(i, itemStack);
		}
		container.m_6596_();
	}

	protected static void loadTo(Container container, NonNullList<ItemStack> kit) {
		int n = Math.min(kit.size(), container.m_6643_());
		for (int i = 0; i < n; i++) {
			// Copies each stack so the kit keeps its own items after the container's are used or
			// changed.
			container.m_6836_(i, kit.get(i).m_41777_());
		}
		container.m_6596_();
	}

	private static final String KEY_POLICE_KIT = "PoliceKit";
	private static final String KEY_PRISONER_KIT = "PrisonerKit";

	private void load(CompoundTag tag) {
		ContainerHelper.m_18980_(tag.m_128469_(KEY_POLICE_KIT), policeKit);
		ContainerHelper.m_18980_(tag.m_128469_(KEY_PRISONER_KIT), prisonerKit);
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag policeTag = ContainerHelper.m_18973_(new CompoundTag(), policeKit);
		tag.m_128365_(KEY_POLICE_KIT, policeTag);
		CompoundTag prisonerTag = ContainerHelper.m_18973_(new CompoundTag(), prisonerKit);
		tag.m_128365_(KEY_PRISONER_KIT, prisonerTag);
		return tag;
	}

}
