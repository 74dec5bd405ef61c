// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher; performCommand runs one typed line for a source. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    // The server's own commands are there before the mods register theirs.
    public Commands() { net.minecraft.server.commands.VanillaCommands.register(dispatcher); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs the line (a leading '/' is skipped) after posting CommandEvent, which may cancel it or replace the parse;
     * errors go to the source as failures. Returns the command's result, 0 on failure or cancel.
     */
    public int performCommand(CommandSourceStack source, String command) {
        StringReader reader = new StringReader(command);
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        try {
            CommandEvent event = new CommandEvent(dispatcher.parse(reader, source));
            if (MinecraftForge.EVENT_BUS.post(event)) return 0;
            ParseResults<CommandSourceStack> parse = event.getParseResults();
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(toComponent(e.getRawMessage()));
            if (e.getContext() != null) source.m_81352_(new TextComponent(e.getContext()).m_130940_(ChatFormatting.GRAY));
            return 0;
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(new TextComponent("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    public static Component toComponent(Message message) {
        return message instanceof Component component ? component : new TextComponent(message.getString());
    }
}
