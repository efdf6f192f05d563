// Stand-in for the game's MenuType: a registered kind of menu that the client builds from its id.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = generic("generic_9x1", 1);
    public static final MenuType<ChestMenu> GENERIC_9x2 = generic("generic_9x2", 2);
    public static final MenuType<ChestMenu> GENERIC_9x3 = generic("generic_9x3", 3);
    public static final MenuType<ChestMenu> GENERIC_9x4 = generic("generic_9x4", 4);
    public static final MenuType<ChestMenu> GENERIC_9x5 = generic("generic_9x5", 5);
    public static final MenuType<ChestMenu> GENERIC_9x6 = generic("generic_9x6", 6);

    private MenuSupplier<T> constructor;
    /**
     * The feature set is stored but nothing here reads it, whereas the game's MenuType hands it
     * out through requiredFeatures().
     */
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    private static MenuType<ChestMenu> generic(String id, int rows) {
        MenuType<ChestMenu> type = new MenuType<>(null, FeatureFlags.DEFAULT_FLAGS);
        type.constructor = (containerId, inventory) -> new ChestMenu(type, containerId, inventory, new SimpleContainer(rows * 9), rows);
        return BuiltInRegistries.MENU.register(ResourceLocation.withDefaultNamespace(id), type);
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
