// Stand-in for the game's CompoundTag: a named map of tags, written as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, unlike the game's hash map, so written SNBT lists them in
     * the order they were put.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    static Number number(Tag tag) {
        if (tag instanceof ByteTag b) {
            return b.getAsByte();
        } else if (tag instanceof IntTag i) {
            return i.getAsInt();
        } else if (tag instanceof FloatTag f) {
            return f.getAsFloat();
        } else if (tag instanceof DoubleTag d) {
            return d.getAsDouble();
        }
        return 0;
    }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }

    /**
     * Stored as its text form; the game writes a UUID as an array of four ints, so the two formats
     * don't read each other.
     */
    public void putUUID(String key, UUID value) { putString(key, value.toString()); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    public int getInt(String key) { return number(tags.get(key)).intValue(); }

    public float getFloat(String key) { return number(tags.get(key)).floatValue(); }

    public double getDouble(String key) { return number(tags.get(key)).doubleValue(); }

    public byte getByte(String key) { return number(tags.get(key)).byteValue(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public UUID getUUID(String key) { return UUID.fromString(getString(key)); }

    public boolean hasUUID(String key) {
        try {
            getUUID(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        // Type 99, which the game takes as any numeric tag, matches nothing here.
        return tag != null && tag.getId() == type;
    }

    public Tag get(String key) { return tags.get(key); }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, tag) -> {
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag own) {
                own.merge(compound);
            } else {
                tags.put(key, tag.copy());
            }
        });
        return this;
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() { return toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && other.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.entrySet().stream()
            .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
            .collect(Collectors.joining(",", "{", "}"));
    }
}
