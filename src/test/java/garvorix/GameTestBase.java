package garvorix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.server.ConsoleHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Shared fixture: the mod is loaded once per JVM as the console host loads it (ConsoleHost.load),
 * each test class gets a fresh server in a temp dir (restart() stops it, saving, and starts a new
 * one on the same dir). Players join and run commands as on the console (ConsoleHost.join and
 * ConsoleHost.command); their actions are the host actions of ServerPlayerGameMode (use, useItemOn,
 * useItem, interact, attack, swing, destroyBlock, hold, toss, click, close, sneak, respawn).
 */
public abstract class GameTestBase {
    private static boolean loaded;
    protected static File serverDir;
    protected static MinecraftServer server;

    @BeforeAll
    static void startServer() throws IOException {
        if (!loaded) ConsoleHost.load(Dist.DEDICATED_SERVER);
        loaded = true;
        serverDir = Files.createTempDirectory("garvorix-test").toFile();
        server = new MinecraftServer(serverDir, true);
        server.start();
    }

    @AfterAll
    static void stopServer() {
        if (server.isRunning()) server.stop();
    }

    /** Stops the server (saving everything) and starts a new one on the same directory; players join (and ops are made) again. */
    protected static void restart() {
        server.stop();
        server = new MinecraftServer(serverDir, true);
        server.start();
    }

    /** The online player of this name, joining at the world spawn (or where it was saved) when new. */
    protected static ServerPlayer join(String name) {
        return ConsoleHost.join(server, name);
    }

    /** Joins the player as an operator of level 4 (as the console's --op). */
    protected static ServerPlayer op(String name) {
        ServerPlayer player = join(name);
        server.setOp(player.getGameProfile(), 4);
        return player;
    }

    /** Runs the command line (with or without '/') as the player; the command's result (0 on failure). */
    protected static int command(ServerPlayer player, String command) {
        return ConsoleHost.command(player, command);
    }

    /** The text of each message the player got since the last call. */
    protected static List<String> messages(ServerPlayer player) {
        List<String> texts = new ArrayList<>();
        for (Component message : player.getMessages()) texts.add(message.getString());
        player.getMessages().clear();
        return texts;
    }

    protected static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    protected static ServerLevel overworld() {
        return server.m_129783_();
    }

    protected static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
