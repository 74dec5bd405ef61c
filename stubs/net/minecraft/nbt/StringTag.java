// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    public static String quoteAndEscape(String s) {
        // With both quote marks present this always picks '"'; the real method picks the one not
        // seen first.
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder b = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) b.append('\\');
            b.append(c);
        }
        return b.append(q).toString();
    }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag m_6426_() { return this; }

    @Override public String getAsString() { return data; }

    @Override public String toString() { return quoteAndEscape(data); }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }

    @Override public int hashCode() { return data.hashCode(); }
}
