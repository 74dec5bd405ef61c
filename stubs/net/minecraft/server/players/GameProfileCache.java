// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** The profiles (name and UUID) of every player that joined, kept in <server dir>/usercache.json across starts. */
public class GameProfileCache {
    private static final Gson GSON = new Gson();
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final File file;

    public GameProfileCache(File file) {
        this.file = file;
        try {
            if (!file.isFile()) return;
            // Entries are saved as a UUID-to-name JSON object and never expire, unlike Minecraft's
            // usercache.json, which is an array of name, uuid and expiresOn entries.
            Map<UUID, String> saved = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), new TypeToken<Map<UUID, String>>() {}.getType());
            if (saved != null) saved.forEach((id, name) -> put(new GameProfile(id, name)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public synchronized void add(GameProfile profile) {
        put(profile);
        Map<UUID, String> names = new LinkedHashMap<>();
        byId.forEach((id, p) -> names.put(id, p.getName()));
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), GSON.toJson(names), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private void put(GameProfile profile) {
        byId.put(profile.getId(), profile);
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public synchronized Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * Only the cache is searched, whereas Minecraft may also look up an unknown name through the
     * authentication service.
     */
    public synchronized Optional<GameProfile> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
}
