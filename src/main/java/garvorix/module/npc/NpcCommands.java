/*
 * Adds an edit subcommand under the mod's dbn command tree. Running it gives the executing player
 * a renamed, enchanted item carrying a true DBNpcKillTool flag in its tag, then sends feedback
 * that includes the player's display name.
 */
package garvorix.module.npc;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import garvorix.util.CommandUtils;
import garvorix.util.MessageUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class NpcCommands
{

    /**
     * Key of the boolean flag written into the stack's tag; any code that recognises the tool must
     * read this same key.
     */
    public static final String KEY_NPC_KILL_TOOL = "DBNpcKillTool";

    public static void register(RegisterCommandsEvent event)
    {
        CommandUtils.registerDbn(event.getDispatcher(), npcEdit());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> npcEdit()
    {
        return Commands.m_82127_("edit")
                .executes(context -> editNpc(context.getSource()));
    }

    private static int editNpc(CommandSourceStack context) throws CommandSyntaxException
    {
        ItemStack plotEditTool = new ItemStack(Items.f_42396_);
        // The name comes from the "item.nbt.npc_kill_tool" message key and is coloured light
        // purple.
        plotEditTool.m_41714_(MessageUtils.component("item.nbt.npc_kill_tool").m_130940_(ChatFormatting.LIGHT_PURPLE));
        // This flag is what marks the stack, separately from its name and enchantment.
        plotEditTool.m_41784_().m_128379_(KEY_NPC_KILL_TOOL, true);
        plotEditTool.m_41663_(Enchantments.f_44986_, 1);
        Player player = context.m_81375_();
        player.m_150109_().m_36054_(plotEditTool);
        Component feedback = MessageUtils.component("commands.dbn.edit", player.m_5446_().getString());
        context.m_81354_(feedback, false);
        // Returns 1 as the Brigadier result count for a successful run.
        return 1;
    }
}
