// Stand-in for the game's ByteTag: a byte value, also used for booleans.
package net.minecraft.nbt;

public final class ByteTag implements Tag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    public byte getAsByte() { return value; }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public ByteTag copy() { return this; }

    /**
     * Gives the bare number; the game's getAsString adds the suffix, as in 1b.
     */
    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public boolean equals(Object o) { return o instanceof ByteTag other && other.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return value + "b"; }
}
