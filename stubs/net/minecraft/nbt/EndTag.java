// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }

    @Override public EndTag m_6426_() { return this; }

    @Override public String toString() { return "END"; }
}
