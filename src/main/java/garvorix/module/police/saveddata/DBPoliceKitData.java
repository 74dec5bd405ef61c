/*
 * Stores two 41-slot item kits, one for police and one for prisoners, and copies them between any
 * Container and the stored kit. The save methods copy container slots into a kit and flag it for
 * saving, while the load methods copy kit slots into a container. In either direction only the
 * overlapping slot range moves. load and m_7176_ read and write the kits through ContainerHelper.
 */
package garvorix.module.police.saveddata;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class DBPoliceKitData extends SavedData
{
	public static final String SAVED_DATA_ID = "garvorix_police_kit_data";

	private final NonNullList<ItemStack>
			policeKit = NonNullList.m_122780_(41, ItemStack.f_41583_),
			prisonerKit = NonNullList.m_122780_(41, ItemStack.f_41583_);

	private static final String
			KEY_POLICE_KIT = "PoliceKit",
			KEY_PRISONER_KIT = "PrisonerKit";

	public static DBPoliceKitData get(MinecraftServer server)
	{
		return server.m_129783_().m_8895_().m_164861_(DBPoliceKitData::read, DBPoliceKitData::new, SAVED_DATA_ID);
	}

	//internal read/create method
	private static DBPoliceKitData read(CompoundTag nbt)
	{
		DBPoliceKitData instance = new DBPoliceKitData();
		instance.load(nbt);
		return instance;
	}

	/**
	 * The empty flag goes straight to saveFrom and decides how each slot's stack is obtained; the
	 * kit is flagged for saving either way.
	 */
	public void savePoliceKit(Container container, boolean empty)
	{
		saveFrom(container, this.policeKit, empty);
		this.m_77762_();
	}

	public void loadPoliceKit(Container container)
	{
		loadTo(container, this.policeKit);
	}

	public void savePrisonKit(Container container, boolean empty)
	{
		saveFrom(container, this.prisonerKit, empty);
		this.m_77762_();
	}

	public void loadPrisonKit(Container container)
	{
		loadTo(container, this.prisonerKit);
	}

	protected static void saveFrom(Container from, NonNullList<ItemStack> to, boolean empty)
	{
		// Only the first n slots move. For a 27-slot container n is 27, so kit slots 27 to 40 keep
		// their earlier stacks. For a 54-slot container n is 41, and container slots 41 to 53 are
		// not read.
		int n = Math.min(to.size(), from.m_6643_());

		for (int i = 0; i < n; i++)
		{
			// With empty false, the slot's stack is copied through m_41777_, so later changes to
			// the container do not reach the kit. With empty true, m_8016_ supplies the stack.
			ItemStack itemStack = empty ? from.m_8016_(i) : from.m_8020_(i).m_41777_();
			to.set(i, itemStack);
		}

		from.m_6596_();
	}

	protected static void loadTo(Container to, NonNullList<ItemStack> from)
	{
		final int n = Math.min(from.size(), to.m_6643_());

		for (int i = 0; i < n; i++)
		{
			// Each slot gets a copy, so the stored kit is never shared with the container and can
			// be loaded again.
			to.m_6836_(i, from.get(i).m_41777_());
		}

		to.m_6596_();
	}

	private void load(CompoundTag tag)
	{
		ContainerHelper.m_18980_(tag.m_128469_(KEY_POLICE_KIT), this.policeKit);
		ContainerHelper.m_18980_(tag.m_128469_(KEY_PRISONER_KIT), this.prisonerKit);
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag)
	{
		var policeTag = ContainerHelper.m_18973_(new CompoundTag(), this.policeKit);
		tag.m_128365_(KEY_POLICE_KIT, policeTag);

		var prisonerTag = ContainerHelper.m_18973_(new CompoundTag(), this.prisonerKit);
		tag.m_128365_(KEY_PRISONER_KIT, prisonerTag);

		return tag;
	}

}
