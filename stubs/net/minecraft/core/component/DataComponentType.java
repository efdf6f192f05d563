// Stand-in for the game's DataComponentType: a kind of item stack data, with its NBT form.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> encoder;
    private final Function<Tag, T> decoder;

    DataComponentType(String id, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public String id() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Tag encode(Object value) {
        return encoder.apply((T) value);
    }

    public T decode(Tag tag) {
        return decoder.apply(tag);
    }
}
