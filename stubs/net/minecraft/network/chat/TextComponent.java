// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.chat;

public class TextComponent extends BaseComponent {
    public static final Component f_131282_ = new TextComponent("");
    private final String text;

    public TextComponent(String text) { this.text = text; }

    @Override public String getContents() { return text; }

    @Override public TextComponent plainCopy() { return new TextComponent(text); }

    @Override protected Object contentKey() { return "text='" + text + "'"; }
}
