/*
 * Keeps a saved set of player ids that receive a copy of commands that others run. addListener and
 * removeListener change the set and flag it for saving only when it actually changed, and each
 * returns whether it did. broadcast builds one chat line from a parsed command: the source's name,
 * a colon, then the command text, which shows on hover and copies on click. It sends that line to
 * each online listener other than the entity that ran the command.
 */
package garvorix.module.police.saveddata;

import com.mojang.brigadier.ParseResults;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

public class DBSlashData extends SavedData
{
	public static final String SAVED_DATA_ID = "garvorix_slash_data";

	/**
	 * A set, so a player is listed at most once, and adding the same id twice returns false the
	 * second time.
	 */
	private final Set<UUID> listeners = new HashSet<>();

	public static final String KEY_PLAYER_LIST = "Listeners";

	public static DBSlashData get(MinecraftServer server)
	{
		return server.m_129783_().m_8895_().m_164861_(DBSlashData::read, DBSlashData::new, SAVED_DATA_ID);
	}

	//internal read/create method
	private static DBSlashData read(CompoundTag nbt)
	{
		DBSlashData instance = new DBSlashData();
		instance.load(nbt);
		return instance;
	}

	public boolean addListener(UUID uuid)
	{
		if(this.listeners.add(uuid))
		{
			this.m_77762_();
			return true;
		}

		return false;
	}

	public boolean removeListener(UUID uuid)
	{
		if(this.listeners.remove(uuid))
		{
			this.m_77762_();
			return true;
		}

		return false;
	}

	public void broadcast(ParseResults<CommandSourceStack> parseResults)
	{
		// Returns before any message is built when nobody is listening.
		if(this.listeners.isEmpty())
		{
			return;
		}

		var server = parseResults.getContext().getSource().m_81377_();
		// Null for sources that are not entities; in that case no listener is skipped.
		Entity entity = parseResults.getContext().getSource().m_81373_();
		var command = parseResults.getReader().getString();
		// The gray style on the empty root and on the name colours the line. The command part sits
		// in its own component with hover text and a copy-to-clipboard click.
		var message = new TextComponent("").m_130940_(ChatFormatting.GRAY);
		message.m_7360_().add(parseResults.getContext().getSource().m_81357_().m_6881_().m_130940_(ChatFormatting.GRAY));
		message.m_7360_().add(new TextComponent(": "));
		message.m_7360_().add(new TextComponent(command).m_130938_(style -> style
				.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(command)))
				.m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, command))
				));

		for(UUID uuid : this.listeners)
		{
			// The player who issued the command does not get their own line back.
			if(entity != null && uuid.equals(entity.m_142081_()))
			{
				continue;
			}

			ServerPlayer player = server.m_6846_().m_11259_(uuid);

			// Offline listeners are skipped but stay in the set.
			if(player != null)
			{
				player.m_5661_(message, false);
			}
		}
	}

	private void load(CompoundTag tag)
	{
		// Clearing first makes a load replace the set rather than add to it.
		this.listeners.clear();
		var listTag = tag.m_128437_(KEY_PLAYER_LIST, 11); // 11 = int array tag type, as written for UUIDs
		for(int i = 0, n = listTag.size(); i < n; ++i)
		{
			var uuid = NbtUtils.m_129233_(listTag.get(i));
			this.listeners.add(uuid);
		}
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag)
	{
		var listTag = new ListTag();
		for(var uuid : this.listeners)
		{
			listTag.add(NbtUtils.m_129226_(uuid));
		}

		tag.m_128365_(KEY_PLAYER_LIST, listTag);
		return tag;
	}
}
