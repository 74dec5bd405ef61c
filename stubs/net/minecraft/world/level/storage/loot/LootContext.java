// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level and random source a loot table is rolled with. */
public class LootContext {
    private final ServerLevel level;
    private final Random random;

    private LootContext(ServerLevel level, Random random) { this.level = level; this.random = random; }

    public ServerLevel getLevel() { return level; }
    public Random getRandom() { return random; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private Random random;

        public Builder(ServerLevel level) { this.level = level; }

        public Builder m_78977_(Random random) { this.random = random; return this; }
        public <T> Builder m_78972_(LootContextParam<T> param, T value) { params.put(param, value); return this; }

        /** The context; every parameter the set requires must be given. */
        public LootContext m_78975_(LootContextParamSet set) {
            for (LootContextParam<?> p : set.getRequired())
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: " + p);
            return new LootContext(level, random != null ? random : level.m_5822_());
        }
    }
}
