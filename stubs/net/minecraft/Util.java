// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Random;

public class Util {
    public static <T> T m_143804_(List<T> list, Random random) { return list.get(random.nextInt(list.size())); }

    public static <T> Optional<T> m_203747_(List<T> list, Random random) { return list.isEmpty() ? Optional.empty() : Optional.of(m_143804_(list, random)); }
}
