// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import garvorix.GarvoRix;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The console host: loads the mod as Forge does (dedicated-server dist; {@code --client} for client
 * dist with an integrated server, see clientVerb), starts a server whose
 * world is under the working directory, then reads lines from standard input:
 * {@code <player> /<command>}, {@code <player> use|interact|attack|swing|break|place|hold|toss|click|close|inv|sneak|respawn …},
 * {@code tick <n>}, {@code stop} (or end of input: saves and exits). A new player name joins at the
 * world spawn. {@code --op <name>} (repeatable) makes that player an operator (level 4).
 * Everything a player gets prints as {@code [<player>] <text>} (a command failure as
 * {@code [<player>] ! <text>}, a menu opening as {@code [<player>] menu <title>}), an entity the
 * server adds as {@code spawned <type> <id> at <x> <y> <z>}, an action's outcome as
 * {@code [<player>] <action>: <outcome>}.
 */
public class ConsoleHost {
    private static final PrintStream OUT = System.out;
    // True while a command failure is being sent, so the message prints with "!".
    private static boolean failing;

    public static void main(String[] args) throws Exception {
        boolean client = false;
        MinecraftServer server;
        for (int i = 0; i < args.length; i++) if (args[i].equals("--client")) client = true;
        // --client: client dist with an integrated server; the first player to join is the client's player.
        load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        server = new MinecraftServer(new File("."), !client);
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--op")) server.setOp(profile(args[i + 1]), 4);
        Player.messageSink = (player, message) -> OUT.println("[" + player.getGameProfile().getName() + "] " + (failing ? "! " : "") + message.getString());
        NetworkHooks.menuSink = (player, title) -> OUT.println("[" + player.getGameProfile().getName() + "] menu " + title.getString());
        Level.entitySink = entity -> {
            if (entity instanceof Player || entity.f_19853_.m_5776_()) return;
            Object type = ForgeRegistries.ENTITIES.containsValue(entity.m_6095_()) ? ForgeRegistries.ENTITIES.getKey(entity.m_6095_()) : entity.m_6095_();
            OUT.println(String.format(Locale.ROOT, "spawned %s %d at %.1f %.1f %.1f", type,
                    entity.m_142049_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        };
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                OUT.println("! " + line.trim() + ": " + e);
                GarvoRix.LOGGER.error("Console line failed: {}", line, e);
            }
        }
        server.stop();
    }

    /** Loads the mod as Forge does in the given dist (once per JVM). */
    public static GarvoRix load(Dist dist) {
        return ModLoader.load(GarvoRix.class, dist);
    }

    /** The player of this name as the server knows it, joining (at its saved place or the world spawn) when not online. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player != null) return player;
        player = new ServerPlayer(server, server.m_129783_(), profile(name));
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    // An offline server's profile: the UUID comes from the name.
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static void run(MinecraftServer server, String line) {
        String[] w = line.split("\\s+");
        if (line.isEmpty() || line.startsWith("#")) return;
        if (w[0].equals("tick") && w.length == 2) {
            for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick();
            return;
        }
        if (w.length < 2) throw new IllegalArgumentException("unknown input");
        ServerPlayer player = join(server, w[0]);
        if (w[1].startsWith("/")) {
            command(player, line.substring(line.indexOf('/')));
            return;
        }
        if (clientVerb(player, w)) return;
        // The outcome of an action on the world prints as "[<player>] <action>: <outcome>".
        Object outcome = switch (w[1]) {
            case "use" -> ServerPlayerGameMode.use(player, w.length >= 5 ? pos(w, 2) : null);
            case "interact" -> bothHands(hand -> ServerPlayerGameMode.interact(player, target(server, w[2]), hand));
            case "attack" -> ServerPlayerGameMode.attack(player, target(server, w[2])) ? "hurt" : "not hurt";
            case "swing" -> { ServerPlayerGameMode.swing(player, InteractionHand.MAIN_HAND); yield null; }
            case "break" -> ServerPlayerGameMode.destroyBlock(player, pos(w, 2)) ? "broken" : "not broken";
            case "place" -> ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(player, pos(w, 2)));
            case "hold" -> ServerPlayerGameMode.hold(player, Integer.parseInt(w[2])) ? null : "no such hotbar slot";
            case "toss" -> ServerPlayerGameMode.toss(player, false) ? "tossed" : "not tossed";
            case "click" -> ServerPlayerGameMode.click(player, Integer.parseInt(w[2]), Integer.parseInt(w[3]), ClickType.valueOf(w[4].toUpperCase(Locale.ROOT))) ? null : "no such slot";
            case "close" -> { ServerPlayerGameMode.close(player); yield null; }
            case "inv" -> { inventory(player); yield null; }
            case "look" -> look(player, pos(w, 2));
            case "sneak" -> { ServerPlayerGameMode.sneak(player, w[2].equals("on")); yield null; }
            case "respawn" -> ServerPlayerGameMode.respawn(player) != null ? "respawned" : "not dead";
            default -> throw new IllegalArgumentException("unknown verb " + w[1]);
        };
        if (outcome != null) OUT.println("[" + w[0] + "] " + line.substring(w[0].length()).trim() + ": " + outcome);
    }

    /**
     * With --client, the client's player acts through the client: its use, attack and swing are
     * mouse clicks (ClickInputEvent first; a cancelled one does nothing, and the hand swings only when
     * the event lets it), a click goes through the open container screen, and it has the client verbs
     * screen, press <n>, type <n> <text>, hud, key <name> and scroll <delta> [<n>] (over widget n, else
     * in the world). False when the line is not the client's to run.
     */
    private static boolean clientVerb(ServerPlayer player, String[] w) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91074_.serverPlayer != player) {
            if (CLIENT_VERBS.contains(w[1])) throw new IllegalArgumentException(mc == null ? "no client: start with --client" : w[0] + " is not the client's player");
            return false;
        }
        String name = "[" + player.getGameProfile().getName() + "] ";
        switch (w[1]) {
            case "use", "attack", "swing" -> {
                InputEvent.ClickInputEvent input = mc.clickInput(w[1].equals("use") ? 1 : 0);
                Object outcome = input.isCanceled() ? "cancelled" : switch (w[1]) {
                    case "use" -> ServerPlayerGameMode.use(player, w.length >= 5 ? pos(w, 2) : null);
                    case "attack" -> ServerPlayerGameMode.attack(player, target(player.m_20194_(), w[2])) ? "hurt" : "not hurt";
                    default -> null;
                };
                if (!input.isCanceled() && input.shouldSwingHand() && (!w[1].equals("use") || outcome == InteractionResult.SUCCESS))
                    ServerPlayerGameMode.swing(player, InteractionHand.MAIN_HAND);
                if (outcome != null) OUT.println(name + String.join(" ", Arrays.copyOfRange(w, 1, w.length)) + ": " + outcome);
            }
            case "click" -> {
                return mc.clickSlot(Integer.parseInt(w[2]), Integer.parseInt(w[3]), ClickType.valueOf(w[4].toUpperCase(Locale.ROOT)));
            }
            // The player closes an open screen with Esc (its onClose runs); without one, the server's close.
            case "close" -> {
                if (mc.screen == null) return false;
                mc.screen.m_7933_(256, 0, 0);
            }
            case "screen" -> mc.screenText().forEach(text -> OUT.println(name + text));
            case "press" -> {
                if (!mc.press(Integer.parseInt(w[2]))) OUT.println(name + "! nothing took the click");
            }
            case "type" -> mc.type(Integer.parseInt(w[2]), String.join(" ", Arrays.copyOfRange(w, 3, w.length)));
            case "hud" -> {
                List<String> hud = mc.hudText();
                OUT.println(name + "hud" + (hud.isEmpty() ? ": nothing drawn" : ":"));
                hud.forEach(text -> OUT.println(name + "  " + text));
            }
            case "key" -> {
                if (!mc.key(w[2])) throw new IllegalArgumentException("no key mapping " + w[2]);
            }
            case "scroll" -> {
                if (w.length > 3 ? !mc.scroll(Integer.parseInt(w[3]), Double.parseDouble(w[2])) : !mc.scrollInput(Double.parseDouble(w[2])))
                    OUT.println(name + "! nothing took the scroll");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static final List<String> CLIENT_VERBS = List.of("screen", "press", "type", "hud", "key", "scroll");

    /** Runs the command as the player; failures reach the player as red messages and print with "!". */
    public static int command(ServerPlayer player, String command) {
        CommandSourceStack source = CommandSourceStack.of(player).withOutput(new CommandSourceStack.Output() {
            @Override
            public void success(Component message) { player.m_5661_(message, false); }

            @Override
            public void failure(Component message) {
                failing = true;
                try {
                    player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.RED), false);
                } finally {
                    failing = false;
                }
            }
        });
        return player.m_20194_().getCommands().performCommand(source, command);
    }

    // The client tries the main hand, then the off hand, until one consumes the click.
    private static InteractionResult bothHands(java.util.function.Function<InteractionHand, InteractionResult> action) {
        InteractionResult result = action.apply(InteractionHand.MAIN_HAND);
        return result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME ? result : action.apply(InteractionHand.OFF_HAND);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    // A player's name, or an entity id as printed by "spawned".
    private static Entity target(MinecraftServer server, String name) {
        Entity target = server.m_6846_().getPlayerByName(name);
        if (target == null && name.matches("\\d+")) {
            for (ServerLevel level : server.getAllLevels()) if (target == null) target = level.m_6815_(Integer.parseInt(name));
        }
        if (target == null) throw new IllegalArgumentException("no player or entity " + name);
        return target;
    }

    // The open menu's non-empty slots (the player's inventory slots when no menu is open) and the carried stack.
    /** What the player sees at a position: the block's id and, for a sign, its lines. */
    private static String look(ServerPlayer player, BlockPos pos) {
        String seen = String.valueOf(ForgeRegistries.BLOCKS.getKey(player.m_183503_().m_8055_(pos).m_60734_()));
        if (player.m_183503_().m_7702_(pos) instanceof net.minecraft.world.level.block.entity.SignBlockEntity sign)
            for (int line = 0; line < 4; line++) seen += " | " + sign.getMessage(line).getString();
        return seen;
    }

    private static void inventory(ServerPlayer player) {
        String name = "[" + player.getGameProfile().getName() + "] ";
        if (player.f_36096_ == player.f_36095_) {
            Container inventory = player.m_150109_();
            for (int i = 0; i < inventory.m_6643_(); i++) printSlot(name + "slot " + i + ": ", inventory.m_8020_(i));
        } else {
            for (Slot slot : player.f_36096_.f_38839_) printSlot(name + "slot " + slot.index + ": ", slot.m_7993_());
            printSlot(name + "carried: ", player.f_36096_.m_142621_());
        }
    }

    private static void printSlot(String prefix, ItemStack stack) {
        if (!stack.m_41619_()) OUT.println(prefix + stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " (" + stack.m_41786_().getString() + ")");
    }
}
