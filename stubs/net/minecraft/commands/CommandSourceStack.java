// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with what permission level, and where its feedback goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    public static final Output NO_OUTPUT = message -> {};

    private final Output output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;

    public CommandSourceStack(Output output, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** The source of a command an entity runs; a player gets the feedback as messages, failures in red. */
    public static CommandSourceStack of(Entity entity, int permissionLevel) {
        Output output = NO_OUTPUT;
        if (entity instanceof ServerPlayer player) {
            output = new Output() {
                @Override
                public void success(Component message) { player.m_5661_(message, false); }

                @Override
                public void failure(Component message) { player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.RED), false); }
            };
        }
        return new CommandSourceStack(output, entity.m_20182_(), (ServerLevel) entity.f_19853_, permissionLevel,
            entity.m_7755_().getString(), entity.m_5446_(), entity.m_20194_(), entity);
    }

    /** A player's source with the permission level the server gives the player (op level). */
    public static CommandSourceStack of(ServerPlayer player) {
        return of(player, player.m_20194_().getProfilePermissions(player.getGameProfile()));
    }

    public CommandSourceStack withOutput(Output output) {
        return new CommandSourceStack(output, position, level, permissionLevel, textName, displayName, server, entity);
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public Component m_81357_() { return displayName; }

    public Vec3 m_81371_() { return position; }

    public ServerLevel m_81372_() { return level; }

    @Nullable
    public Entity m_81373_() { return entity; }

    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public MinecraftServer m_81377_() { return server; }

    public List<String> getOnlinePlayerNames() {
        return server.m_6846_().m_11314_().stream().map(p -> p.m_7755_().getString()).toList();
    }

    /** Sends feedback to the source; with broadcastToAdmins also to the other operators online, as "[name: message]". */
    public void m_81354_(Component message, boolean broadcastToAdmins) {
        output.success(message);
        // No game rule is checked here, unlike Minecraft, where sendCommandFeedback decides
        // whether operators get the copy and logAdminCommands sends it to the server log as well.
        if (!broadcastToAdmins) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player == entity || server.getProfilePermissions(player.getGameProfile()) < 2) continue;
            MutableComponent line = new TextComponent("[" + textName + ": ");
            line.m_7360_().add(message);
            line.m_7360_().add(new TextComponent("]"));
            player.m_5661_(line.m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC), false);
        }
    }

    /**
     * Failures reach the output unstyled; Minecraft turns them red for every source, while here
     * only the player output built in of does.
     */
    public void m_81352_(Component message) { output.failure(message); }

    /** Where a source's feedback goes. */
    public interface Output {
        void success(Component message);

        default void failure(Component message) { success(message); }
    }
}
