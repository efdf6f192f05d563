// Stand-in for the game's DataComponents: the item stack components the mod sets, each saved to NBT.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new HashMap<>();

    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponents::text, DataComponents::text);
    public static final DataComponentType<ItemLore> LORE = register("lore", lore -> {
        ListTag lines = new ListTag();
        lore.lines().forEach(line -> lines.add(text(line)));
        return lines;
    }, tag -> {
        // A tag of another kind throws ClassCastException here; the game's codecs report a
        // decoding error instead.
        ListTag lines = (ListTag) tag;
        return new ItemLore(java.util.stream.IntStream.range(0, lines.size()).<Component>mapToObj(i -> text(lines.get(i))).toList());
    });
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", ByteTag::valueOf, tag -> ((ByteTag) tag).getAsByte() != 0);
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data", data -> IntTag.valueOf(data.value()), tag -> new CustomModelData(((IntTag) tag).getAsInt()));
    public static final DataComponentType<Rarity> RARITY = register("rarity", rarity -> StringTag.valueOf(rarity.getSerializedName()), tag -> Rarity.valueOf(tag.getAsString().toUpperCase(Locale.ROOT)));

    private DataComponents() {
    }

    public static DataComponentType<?> byId(String id) {
        return BY_ID.get(id);
    }

    private static Tag text(Component component) {
        return StringTag.valueOf(Component.Serializer.toJson(component, null));
    }

    private static Component text(Tag tag) {
        return Component.Serializer.fromJson(tag.getAsString(), null);
    }

    /**
     * Types go into this local map rather than the game's registry of data component types, which
     * holds many more.
     */
    private static <T> DataComponentType<T> register(String name, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        DataComponentType<T> type = new DataComponentType<>("minecraft:" + name, encoder, decoder);
        BY_ID.put(type.id(), type);
        return type;
    }
}
