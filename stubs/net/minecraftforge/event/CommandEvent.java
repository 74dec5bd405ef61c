// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class CommandEvent extends Event {
    private ParseResults<CommandSourceStack> parse;

    public CommandEvent(ParseResults<CommandSourceStack> parse) { this.parse = parse; }

    /**
     * Forge can also replace the parse results or set an exception; this stub cannot.
     */
    public ParseResults<CommandSourceStack> getParseResults() { return parse; }
}
