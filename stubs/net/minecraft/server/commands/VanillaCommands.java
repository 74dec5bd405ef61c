// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.DifficultyInstance;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla commands the mod's jobs need, each for operators (level 2) as in the game: tp,
 * gamemode, give and summon. Positions are block positions (absolute or ~), taken at the block's
 * centre.
 */
public class VanillaCommands {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown entity '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_MODE = new DynamicCommandExceptionType(mode -> new LiteralMessage("Unknown game mode '" + mode + "'"));
    private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("location", BlockPosArgument.m_118239_())
                        .executes(c -> teleport(c.getSource(), List.of(c.getSource().m_81374_()), BlockPosArgument.m_118242_(c, "location"))))
                .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                        .executes(c -> teleport(c.getSource(), List.of(c.getSource().m_81374_()), EntityArgument.m_91452_(c, "destination"))))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("location", BlockPosArgument.m_118239_())
                                .executes(c -> teleport(c.getSource(), EntityArgument.m_91461_(c, "targets"), BlockPosArgument.m_118242_(c, "location"))))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                                .executes(c -> teleport(c.getSource(), EntityArgument.m_91461_(c, "targets"), EntityArgument.m_91452_(c, "destination"))))));

        dispatcher.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("gamemode", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("survival", "creative", "adventure", "spectator"), b))
                        .executes(c -> setMode(c.getSource(), List.of(c.getSource().m_81375_()), StringArgumentType.getString(c, "gamemode")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91470_())
                                .executes(c -> setMode(c.getSource(), EntityArgument.m_91477_(c, "target"), StringArgumentType.getString(c, "gamemode"))))));

        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                .executes(c -> give(c.getSource(), EntityArgument.m_91477_(c, "targets"), ResourceLocationArgument.m_107011_(c, "item"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.m_91477_(c, "targets"), ResourceLocationArgument.m_107011_(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));

        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                        .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), new BlockPos(c.getSource().m_81371_())))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), BlockPosArgument.m_118242_(c, "pos"))))));
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, BlockPos pos) {
        for (Entity target : targets) target.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        String where = String.format(Locale.ROOT, "%.1f, %.1f, %.1f", pos.m_123341_() + 0.5, (double) pos.m_123342_(), pos.m_123343_() + 0.5);
        source.m_81354_(new TextComponent("Teleported " + names(targets) + " to " + where), true);
        return targets.size();
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) {
        for (Entity target : targets) target.m_6021_(destination.m_20185_(), destination.m_20186_(), destination.m_20189_());
        source.m_81354_(new TextComponent("Teleported " + names(targets) + " to " + destination.m_5446_().getString()), true);
        return targets.size();
    }

    private static int setMode(CommandSourceStack source, Collection<ServerPlayer> targets, String name) throws CommandSyntaxException {
        GameType mode = GameType.byName(name, null);
        if (mode == null) throw UNKNOWN_MODE.create(name);
        String modeName = mode.getName().substring(0, 1).toUpperCase(Locale.ROOT) + mode.getName().substring(1) + " Mode";
        for (ServerPlayer player : targets) {
            if (player.getGameMode() == mode) continue;
            player.setGameMode(mode);
            if (player == source.m_81373_()) {
                source.m_81354_(new TextComponent("Set own game mode to " + modeName), true);
            } else {
                player.m_5661_(new TextComponent("Your game mode has been updated to " + modeName), false);
                source.m_81354_(new TextComponent("Set " + player.m_5446_().getString() + "'s game mode to " + modeName), true);
            }
        }
        // This returns the number of targets, counting players who were skipped because they
        // already had the mode; the game's own gamemode command returns only the number of players
        // whose mode changed.
        return targets.size();
    }

    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, ResourceLocation id, int count) throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || !id.equals(ForgeRegistries.ITEMS.getKey(item))) throw UNKNOWN_ITEM.create(id);
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; ) {
                ItemStack stack = new ItemStack(item, Math.min(left, item.m_41459_()));
                left -= stack.m_41613_();
                // What does not fit falls at the player's feet.
                if (!player.m_150109_().m_36054_(stack))
                    player.f_19853_.m_7967_(new ItemEntity(player.f_19853_, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack));
            }
        }
        source.m_81354_(new TextComponent("Gave " + count + " [" + new ItemStack(item).m_41786_().getString() + "] to " + names(targets)), true);
        return targets.size();
    }

    /**
     * Unlike the game's summon, which takes an exact position and defaults to the source's exact
     * position, this stub always places the entity at a block's centre, so a summon with no
     * position lands on the centre of the source's block.
     */
    private static int summon(CommandSourceStack source, ResourceLocation id, BlockPos pos) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(id);
        if (type == null || !id.equals(ForgeRegistries.ENTITIES.getKey(type))) throw UNKNOWN_ENTITY.create(id);
        ServerLevel level = source.m_81372_();
        Entity entity = type.create(level);
        if (entity == null) throw SUMMON_FAILED.create();
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // The stub gives a fixed difficulty here, while the game's summon passes the local
        // difficulty at the entity's block.
        if (entity instanceof Mob mob) mob.m_6518_(level, new DifficultyInstance(1), MobSpawnType.COMMAND, null, null);
        if (!level.m_7967_(entity)) throw SUMMON_FAILED.create();
        source.m_81354_(new TextComponent("Summoned new " + entity.m_5446_().getString()), true);
        return 1;
    }

    private static String names(Collection<? extends Entity> entities) {
        return entities.size() == 1 ? entities.iterator().next().m_5446_().getString() : entities.size() + " entities";
    }
}
