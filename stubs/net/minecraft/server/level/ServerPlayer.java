// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    // Set when the player joins.
    public ServerGamePacketListenerImpl f_8906_;
    // No respawn point means the world spawn.
    @Nullable private ResourceKey<Level> respawnDimension;
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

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

    public float getRespawnAngle() { return respawnAngle; }

    public boolean isRespawnForced() { return respawnForced; }

    // The id for the next menu this player opens, 1 to 100 in turn.
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
