package garvorix.client;

import java.io.IOException;
import java.nio.file.Files;

import garvorix.GameTestBase;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.server.ConsoleHost;

import org.junit.jupiter.api.BeforeAll;

/**
 * GameTestBase in client dist, as the console host's --client: the mod is loaded once per JVM in
 * client dist (the pom runs these tests in a JVM of their own) beside an integrated server; the
 * first player to join each server is the client's player.
 */
public abstract class ClientGameTestBase extends GameTestBase {
    // Hides GameTestBase.startServer, so only this one runs.
    @BeforeAll
    static void startServer() throws IOException {
        if (Minecraft.m_91087_() == null) ConsoleHost.load(Dist.CLIENT);
        serverDir = Files.createTempDirectory("garvorix-client-test").toFile();
        server = new MinecraftServer(serverDir, false);
        server.start();
    }

    protected static Minecraft mc() {
        return Minecraft.m_91087_();
    }
}
