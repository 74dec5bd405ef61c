// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected final Number value;

    protected NumericTag(Number value) { this.value = value; }

    public Number getAsNumber() { return value; }

    public byte getAsByte() { return value.byteValue(); }

    /**
     * Truncates floats and doubles (-1.5 to -1); the real tags floor them (-2).
     */
    public int getAsInt() { return value.intValue(); }

    public long getAsLong() { return value.longValue(); }

    public float getAsFloat() { return value.floatValue(); }

    public double getAsDouble() { return value.doubleValue(); }

    @Override public NumericTag m_6426_() { return this; }

    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.getId() == getId() && t.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
