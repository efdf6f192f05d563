// Stand-in for the game's DimensionDataStorage: saved data read from and written to <world>/data/<name>.dat (as SNBT).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, ignored -> {
            Path file = dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                CompoundTag tag = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
                return factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException | CommandSyntaxException exception) {
                // A file that cannot be read or parsed throws here, while the game's storage logs
                // the error and falls back to a new instance from the constructor.
                throw new IllegalStateException("Could not read saved data " + file, exception);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag tag = new CompoundTag();
                tag.put("data", data.save(new CompoundTag(), registries));
                try {
                    Files.createDirectories(dataFolder);
                    Files.writeString(dataFolder.resolve(name + ".dat"), tag.toString(), StandardCharsets.UTF_8);
                } catch (IOException exception) {
                    // A write error is rethrown here, while the game's saved data only logs it.
                    throw new UncheckedIOException(exception);
                }
                data.setDirty(false);
            }
        });
    }
}
