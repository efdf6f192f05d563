// Stand-in for the game's FloatTag: a float value.
package net.minecraft.nbt;

public final class FloatTag implements Tag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public float getAsFloat() { return value; }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public FloatTag copy() { return this; }

    /**
     * Gives the bare number; the game's getAsString adds the suffix, as in 1.5f.
     */
    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public boolean equals(Object o) { return o instanceof FloatTag other && Float.compare(other.value, value) == 0; }

    @Override
    public int hashCode() { return Float.hashCode(value); }

    @Override
    public String toString() { return value + "f"; }
}
