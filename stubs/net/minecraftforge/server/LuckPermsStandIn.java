// Stand-in for the LuckPerms plugin (another mod, not served here), not the real plugin.
package net.minecraftforge.server;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The LuckPerms API members the mod calls (java.lang.reflect.Proxy), answered from the parent
 * groups kept per player in <server dir>/luckperms.json; every player has "default" as primary
 * group. start() registers it with LuckPermsProvider, as the plugin does, and adds the command
 * `lp user <player> parent add|remove <group>` (operators of level 4).
 */
public class LuckPermsStandIn {
    private static final String DEFAULT_GROUP = "default";
    private static final Gson GSON = new Gson();
    private final MinecraftServer server;
    private final File file;
    private final Map<UUID, Set<String>> parents = new TreeMap<>();

    private LuckPermsStandIn(MinecraftServer server) {
        this.server = server;
        this.file = new File(server.m_6237_(), "luckperms.json");
        try {
            if (file.isFile()) {
                Map<UUID, Set<String>> saved = GSON.fromJson(Files.readString(file.toPath()), new TypeToken<Map<UUID, LinkedHashSet<String>>>() {}.getType());
                if (saved != null) parents.putAll(saved);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static void start(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher) {
        LuckPermsStandIn standIn = new LuckPermsStandIn(server);
        providerCall("register", standIn.api());
        dispatcher.register(Commands.m_82127_("lp").requires(s -> s.m_6761_(4))
                .then(Commands.m_82127_("user")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82127_("parent")
                                        .then(Commands.m_82127_("add").then(Commands.m_82129_("group", StringArgumentType.word())
                                                .executes(c -> standIn.setParent(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "group"), true))))
                                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("group", StringArgumentType.word())
                                                .executes(c -> standIn.setParent(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "group"), false))))))));
    }

    public static void stop() { providerCall("unregister"); }

    // LuckPermsProvider's register/unregister are the plugin's, not public.
    private static void providerCall(String name, Object... args) {
        try {
            Method method = args.length == 0 ? LuckPermsProvider.class.getDeclaredMethod(name) : LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int setParent(CommandSourceStack source, ServerPlayer player, String group, boolean add) {
        String name = player.getGameProfile().getName();
        Set<String> groups = groupsOf(player.m_142081_());
        if (add ? !groups.add(group) : !groups.remove(group)) {
            source.m_81352_(new TextComponent(name + (add ? " already inherits from " : " does not inherit from ") + group + " in context global."));
            return 0;
        }
        if (groups.isEmpty()) groups.add(DEFAULT_GROUP);
        parents.put(player.m_142081_(), groups);
        try {
            Files.writeString(file.toPath(), GSON.toJson(parents), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        source.m_81354_(new TextComponent(name + (add ? " now inherits permissions from " : " no longer inherits permissions from ") + group + " in context global."), false);
        return 1;
    }

    private Set<String> groupsOf(UUID id) {
        return new LinkedHashSet<>(parents.getOrDefault(id, Set.of(DEFAULT_GROUP)));
    }

    private LuckPerms api() {
        ContextManager contexts = proxy(ContextManager.class, (self, name, args) -> name.equals("queryOptionsBuilder") ? queryOptionsBuilder() : null);
        UserManager users = proxy(UserManager.class, (self, name, args) -> name.equals("getUser") && args[0] instanceof UUID id ? user(id) : null);
        return proxy(LuckPerms.class, (self, name, args) -> switch (name) {
            case "getUserManager" -> users;
            case "getContextManager" -> contexts;
            default -> null;
        });
    }

    private static QueryOptions.Builder queryOptionsBuilder() {
        QueryOptions options = proxy(QueryOptions.class, (self, name, args) -> null);
        // Every builder setting is ignored and build returns one options object that answers no
        // method, unlike the real builder, which keeps the contexts and flags it is given.
        return proxy(QueryOptions.Builder.class, (self, name, args) -> name.equals("build") ? options : self);
    }

    // A user is loaded while the player is online, as with the plugin; others are unknown (null).
    private User user(UUID id) {
        ServerPlayer player = server.m_6846_().m_11259_(id);
        if (player == null) return null;
        return proxy(User.class, (self, name, args) -> switch (name) {
            case "getUniqueId" -> id;
            case "getUsername" -> player.getGameProfile().getName();
            // Always "default" here, whereas the real plugin returns the user's stored primary
            // group, which can be changed.
            case "getPrimaryGroup" -> DEFAULT_GROUP;
            // Lists only the player's direct parent groups and ignores the query options argument;
            // the real plugin applies those options' contexts and also includes groups inherited
            // through parent groups.
            case "getInheritedGroups" -> {
                List<Group> groups = new ArrayList<>();
                for (String group : groupsOf(id)) groups.add(proxy(Group.class, (s, n, a) -> n.equals("getName") || n.equals("getDisplayName") ? group : null));
                yield groups;
            }
            default -> null;
        });
    }

    private interface Answer { Object answer(Object self, String method, Object[] args); }

    // A proxy of the API interface answering the methods the mod calls; any other method is not
    // part of the stand-in.
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "toString": return type.getSimpleName() + "(stand-in)";
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
            }
            Object result = answer.answer(self, method.getName(), args == null ? new Object[0] : args);
            // Any method the answer leaves at null throws here, whereas the real API implements
            // every interface method.
            if (result == null && !method.getName().equals("getUser"))
                throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + method.getName() + " is not served");
            return result;
        });
    }
}
