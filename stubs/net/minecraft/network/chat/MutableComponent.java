// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public interface MutableComponent extends Component {
    MutableComponent setStyle(Style style);

    default MutableComponent append(Component sibling) {
        m_7360_().add(sibling);
        return this;
    }

    default MutableComponent m_130938_(UnaryOperator<Style> modifier) { return setStyle(modifier.apply(getStyle())); }

    default MutableComponent m_130940_(ChatFormatting format) { return setStyle(getStyle().applyFormat(format)); }

    default MutableComponent m_130944_(ChatFormatting... formats) {
        Style s = getStyle();
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }
}
