// Stand-in for the game's DoubleTag: a double value.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    public double getAsDouble() { return value; }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public DoubleTag copy() { return this; }

    /**
     * Gives the bare number; the game's getAsString adds the suffix, as in 1.5d.
     */
    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public boolean equals(Object o) { return o instanceof DoubleTag other && Double.compare(other.value, value) == 0; }

    @Override
    public int hashCode() { return Double.hashCode(value); }

    @Override
    public String toString() { return value + "d"; }
}
