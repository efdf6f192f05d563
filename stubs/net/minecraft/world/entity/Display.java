// Stand-in for the game's Display entities: text, block and item displays that keep their display fields.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    // The loaded tag is kept whole, so the display fields (text, transformation, block_state, item...) survive;
    // saving writes the base entity's own fields over it.
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        displayData = tag.copy();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.merge(displayData);
    }

    public CompoundTag getDisplayData() {
        return displayData;
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() {
            return Component.Serializer.fromJson(getDisplayData().getString("text"), registryAccess());
        }
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }
}
