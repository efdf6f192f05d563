// Stand-in for the game's ListTag: an ordered list of tags of one type, written as [a,b].
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> tags = new ArrayList<>();

    public ListTag() {
    }

    public boolean add(Tag tag) {
        // A tag of another type is refused with false here; the game's add throws
        // UnsupportedOperationException instead.
        if (!tags.isEmpty() && tag.getId() != getElementType()) {
            return false;
        }
        return tags.add(tag);
    }

    public Tag get(int index) { return tags.get(index); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof StringTag string ? string.getAsString() : "";
    }

    public double getDouble(int index) {
        // Any numeric tag is converted; the game returns 0 unless the element is a DoubleTag.
        return index >= 0 && index < tags.size() ? CompoundTag.number(tags.get(index)).doubleValue() : 0.0;
    }

    public float getFloat(int index) {
        // Likewise, the game reads only a FloatTag here.
        return index >= 0 && index < tags.size() ? CompoundTag.number(tags.get(index)).floatValue() : 0.0F;
    }

    public byte getElementType() { return tags.isEmpty() ? 0 : tags.get(0).getId(); }

    @Override
    public Iterator<Tag> iterator() { return tags.iterator(); }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.tags.add(tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() { return toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag other && other.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
