// Stand-in for the game's IntTag: an int value.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * A new tag each call; the game reuses cached tags for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public int getAsInt() { return value; }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public IntTag copy() { return this; }

    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public boolean equals(Object o) { return o instanceof IntTag other && other.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return String.valueOf(value); }
}
