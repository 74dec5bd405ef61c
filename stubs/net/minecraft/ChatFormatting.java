// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft;

import java.util.Locale;
import javax.annotation.Nullable;

public enum ChatFormatting {
    BLACK('0', 0, 0x000000), DARK_BLUE('1', 1, 0x0000AA), DARK_GREEN('2', 2, 0x00AA00), DARK_AQUA('3', 3, 0x00AAAA),
    DARK_RED('4', 4, 0xAA0000), DARK_PURPLE('5', 5, 0xAA00AA), GOLD('6', 6, 0xFFAA00), GRAY('7', 7, 0xAAAAAA),
    DARK_GRAY('8', 8, 0x555555), BLUE('9', 9, 0x5555FF), GREEN('a', 10, 0x55FF55), AQUA('b', 11, 0x55FFFF),
    RED('c', 12, 0xFF5555), LIGHT_PURPLE('d', 13, 0xFF55FF), YELLOW('e', 14, 0xFFFF55), WHITE('f', 15, 0xFFFFFF),
    OBFUSCATED('k', -1, null), BOLD('l', -1, null), STRIKETHROUGH('m', -1, null), UNDERLINE('n', -1, null), ITALIC('o', -1, null),
    RESET('r', -1, null);

    private final char code;
    private final int id;
    @Nullable private final Integer color;

    ChatFormatting(char code, int id, @Nullable Integer color) {
        this.code = code;
        this.id = id;
        this.color = color;
    }

    @Nullable
    public static ChatFormatting m_126647_(int id) {
        if (id < 0) return RESET;
        for (ChatFormatting f : values()) if (f.id == id) return f;
        return null;
    }

    /**
     * Matches only the exact lower-case name, while the game's version lower-cases the name and
     * strips non-letters before looking it up.
     */
    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        for (ChatFormatting f : values()) if (f.getName().equals(name)) return f;
        return null;
    }

    @Nullable
    public Integer m_126665_() { return color; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    @Override public String toString() { return "\u00a7" + code; }
}
