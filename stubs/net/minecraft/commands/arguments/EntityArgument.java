// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A player name, a UUID, or a selector @s (self), @p (nearest player), @a (all players), @r (random player), @e (all entities). */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = message("Only one entity is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = message("Only one player is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = message("Only players may be affected by this command, but the provided selector includes entities");
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = message("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = message("No player was found");
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = message("Invalid name or UUID");
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = message("Missing selector type");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(t -> new LiteralMessage("Unknown selector type '" + t + "'"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }

    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }

    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).find(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw ERROR_NOT_SINGLE_ENTITY.create();
        return found.get(0);
    }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).find(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = selector(context, name).findPlayers(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        if (found.size() > 1) throw ERROR_NOT_SINGLE_PLAYER.create();
        return found.get(0);
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = selector(context, name).findPlayers(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    private static Selector selector(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Selector.class);
    }

    private static SimpleCommandExceptionType message(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            char kind = reader.read();
            // Selector options in brackets, such as @e[type=pig], are not read in this stub and
            // fail as an unknown selector type, while Minecraft parses them.
            if ("spare".indexOf(kind) < 0 || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, reader.getRemaining().split(" ", 2)[0]);
            }
            if (single && (kind == 'a' || kind == 'e')) {
                reader.setCursor(start);
                throw (playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY).createWithContext(reader);
            }
            if (playersOnly && kind == 'e') {
                reader.setCursor(start);
                throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
            }
            return new Selector(kind, null, null, playersOnly);
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        // Any text of up to 16 characters is taken as a player name here; Minecraft tries a UUID
        // first, so a short form such as 0-0-0-0-0, which UUID.fromString accepts, is a UUID
        // there.
        if (text.length() <= 16) return new Selector(' ', text, null, playersOnly);
        UUID uuid;
        try {
            uuid = UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        if (playersOnly) {
            reader.setCursor(start);
            throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        }
        return new Selector(' ', null, uuid, false);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only a CommandSourceStack gets suggestions in this stub; Minecraft suggests for any
        // SharedSuggestionProvider source, including the client's.
        if (!(context.getSource() instanceof CommandSourceStack source)) return Suggestions.empty();
        List<String> options = new ArrayList<>(source.getOnlinePlayerNames());
        options.addAll(List.of("@s", "@p", "@r"));
        if (!single) options.add("@a");
        if (!single && !playersOnly) options.add("@e");
        return SharedSuggestionProvider.m_82970_(options, builder);
    }

    /** What was typed: a selector kind (s, p, a, r, e), or a player name, or a UUID (kind ' '). */
    public record Selector(char kind, @Nullable String name, @Nullable UUID uuid, boolean playersOnly) {
        public List<ServerPlayer> findPlayers(CommandSourceStack source) {
            List<ServerPlayer> result = new ArrayList<>();
            for (Entity entity : find(source)) {
                if (entity instanceof ServerPlayer player) result.add(player);
            }
            return result;
        }

        public List<? extends Entity> find(CommandSourceStack source) {
            List<ServerPlayer> players = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
            Vec3 at = source.m_81371_();
            switch (kind) {
                case 's' -> {
                    Entity self = source.m_81373_();
                    return self == null || playersOnly && !(self instanceof ServerPlayer) ? List.of() : List.of(self);
                }
                case 'p' -> {
                    return players.stream().filter(p -> p.f_19853_ == source.m_81372_())
                        .min(Comparator.comparingDouble(p -> at.distanceToSqr(p.m_20185_(), p.m_20186_(), p.m_20189_())))
                        .map(List::of).orElse(List.of());
                }
                case 'a' -> {
                    return players;
                }
                case 'r' -> {
                    Collections.shuffle(players);
                    return players.isEmpty() ? List.of() : List.of(players.get(0));
                }
                case 'e' -> {
                    List<Entity> all = new ArrayList<>();
                    // This takes every entity of the source's level, dead ones included;
                    // Minecraft's @e keeps living entities only and, with no position options,
                    // searches every level.
                    source.m_81372_().getAllEntities().forEach(all::add);
                    return all;
                }
                default -> {
                    if (name != null) return players.stream().filter(p -> p.m_7755_().getString().equalsIgnoreCase(name)).limit(1).toList();
                    ServerPlayer player = source.m_81377_().m_6846_().m_11259_(uuid);
                    if (player != null) return List.of(player);
                    // Non-player entities are looked up only in the source's level here, while
                    // Minecraft searches every level for the UUID.
                    Entity entity = source.m_81372_().m_8791_(uuid);
                    return entity == null ? List.of() : List.of(entity);
                }
            }
        }
    }
}
