// Stand-in for the game's EntityType: a kind of entity and how to create one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>(Display.TextDisplay::new);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>(Display.BlockDisplay::new);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>(Display.ItemDisplay::new);
    // Players join through the server, never through create.
    public static final EntityType<Player> PLAYER = new EntityType<>(null);

    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
