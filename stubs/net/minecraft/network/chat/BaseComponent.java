// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseComponent implements MutableComponent {
    protected final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    @Override public List<Component> m_7360_() { return siblings; }

    @Override public Style getStyle() { return style; }

    @Override public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = plainCopy();
        copy.setStyle(style);
        // Each sibling is deep-copied here; the game's copy adds the same sibling objects to the
        // new component's list.
        for (Component c : siblings) copy.m_7360_().add(c.m_6881_());
        return copy;
    }

    /** What, beside siblings and style, makes two components of one class equal. */
    protected abstract Object contentKey();

    @Override public boolean equals(Object o) {
        return o instanceof BaseComponent c && c.getClass() == getClass() && Objects.equals(c.contentKey(), contentKey())
                && c.siblings.equals(siblings) && c.style.equals(style);
    }

    @Override public int hashCode() { return Objects.hash(contentKey(), siblings, style); }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" + contentKey() + ", siblings=" + siblings + ", style=" + style + "}";
    }
}
