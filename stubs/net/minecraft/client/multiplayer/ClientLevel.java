// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.multiplayer;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's level: the blocks of the integrated server's level of the same dimension (the chunks
 * it sends), its own copies of the block entities made from their update tags, and its own copies
 * of the entities (Minecraft keeps them in step with the server).
 */
public class ClientLevel extends Level {
    @Nullable private final Level serverLevel;
    private final Map<BlockEntity, BlockEntity> blockEntityCopies = new IdentityHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) { this(dimension, null); }

    public ClientLevel(ResourceKey<Level> dimension, @Nullable Level serverLevel) {
        super(dimension, true);
        this.serverLevel = serverLevel;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return serverLevel == null ? super.m_8055_(pos) : serverLevel.m_8055_(pos); }

    /** The client's copy of the server's block entity at pos, made from its update tag the first time it is asked for. */
    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        if (serverLevel == null) return super.m_7702_(pos);
        BlockEntity source = serverLevel.m_7702_(pos);
        if (source == null) return null;
        return blockEntityCopies.computeIfAbsent(source, s -> {
            BlockEntity copy = s.getType().m_155264_(s.m_58899_(), s.m_58900_());
            if (copy == null) return null;
            copy.setLevel(this);
            copy.m_142466_(s.m_5995_());
            return copy;
        });
    }

    /** The server sent a block update for pos: a block entity copy the client holds takes the block entity's update packet. */
    public void blockUpdated(BlockPos pos) {
        BlockEntity source = serverLevel == null ? null : serverLevel.m_7702_(pos);
        BlockEntity copy = source == null ? null : blockEntityCopies.get(source);
        if (copy == null || !(source.m_183216_() instanceof ClientboundBlockEntityDataPacket packet)) return;
        CompoundTag tag = packet.getTag();
        if (tag != null) copy.m_142466_(tag);
        copy.setBlockState(source.m_58900_());
    }
}
