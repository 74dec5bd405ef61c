// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private static final String PERSISTED = "PlayerPersisted";

    private final MinecraftServer server;
    // Set when the player joins.
    public ServerGamePacketListenerImpl f_8906_;
    // No respawn point means the world spawn.
    @Nullable private ResourceKey<Level> respawnDimension;
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_8900_(), 0, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() { return server; }

    @Override
    public ServerLevel m_183503_() { return (ServerLevel) f_19853_; }

    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? null : dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    @Nullable
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    @Nullable
    public BlockPos getRespawnPosition() { return respawnPosition; }

    // A server-side close also closes the menu and screen of the client player standing for this one.
    @Override
    public void m_6915_() {
        super.m_6915_();
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null && mc.f_91074_.serverPlayer == this) mc.f_91074_.clientSideCloseContainer();
    }

    // The respawned player takes over the game mode and respawn point, and everything else when the old one
    // did not die (keepEverything); the Forge data under PlayerPersisted always stays.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.getGameMode());
        m_9158_(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        if (old.getPersistentData().m_128441_(PERSISTED)) getPersistentData().m_128365_(PERSISTED, old.getPersistentData().m_128469_(PERSISTED));
        if (keepEverything) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i));
            m_150109_().f_35977_ = old.m_150109_().f_35977_;
            m_21153_(old.m_21223_());
        }
    }
}
