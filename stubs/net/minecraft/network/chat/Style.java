// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);
    /**
     * A ChatFormatting here, where the game's Style holds a TextColor that can be any RGB value
     * and also keeps a font, which this stub lacks.
     */
    @Nullable private final ChatFormatting color;
    @Nullable final Boolean bold, italic, underlined, strikethrough, obfuscated;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final HoverEvent hoverEvent;
    @Nullable private final String insertion;

    private Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
            @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent,
            @Nullable String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    @Nullable public ChatFormatting getColor() { return color; }

    @Nullable public ClickEvent getClickEvent() { return clickEvent; }

    @Nullable public HoverEvent getHoverEvent() { return hoverEvent; }

    @Nullable public String getInsertion() { return insertion; }

    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(@Nullable ChatFormatting color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    /** Sets the given flags; a null flag keeps this style's value. */
    public Style withFlags(@Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined, @Nullable Boolean strikethrough,
            @Nullable Boolean obfuscated) {
        return new Style(color, bold != null ? bold : this.bold, italic != null ? italic : this.italic, underlined != null ? underlined : this.underlined,
                strikethrough != null ? strikethrough : this.strikethrough, obfuscated != null ? obfuscated : this.obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style m_131142_(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent, insertion);
    }

    public Style m_131144_(@Nullable HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event, insertion);
    }

    public Style withInsertion(@Nullable String insertion) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withFlags(null, null, null, null, true);
            case BOLD -> withFlags(true, null, null, null, null);
            case STRIKETHROUGH -> withFlags(null, null, null, true, null);
            case UNDERLINE -> withFlags(null, null, true, null, null);
            case ITALIC -> withFlags(null, true, null, null, null);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Style s && color == s.color && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }

    @Override public String toString() {
        return "Style{color=" + (color == null ? null : color.getName()) + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent
                + ", insertion=" + insertion + "}";
    }
}
