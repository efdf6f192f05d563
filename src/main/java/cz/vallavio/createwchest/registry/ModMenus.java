/*
 * Registers the 9x3 menu type used for the crate roulette screen in the "createw_chest" namespace.
 * The menu type's factory builds a ReadOnlyChestMenu on the client. register must be given the mod
 * event bus so that the holder is filled during registry events.
 */
package cz.vallavio.createwchest.registry;

import cz.vallavio.createwchest.gui.ReadOnlyChestMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    /**
     * Every menu type in the mod goes through this register, which must share the "createw_chest"
     * namespace with the blocks and items.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(Registries.MENU, "createw_chest");

    /**
     * The client builds this menu through ReadOnlyChestMenu.createCrateRoulette9x3Client.
     * DEFAULT_FLAGS makes it available without experimental features.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ReadOnlyChestMenu>> CRATE_ROULETTE_9X3 =
        MENUS.register("crate_roulette_9x3", () -> new MenuType<>(
            ReadOnlyChestMenu::createCrateRoulette9x3Client,
            FeatureFlags.DEFAULT_FLAGS
        ));

    private ModMenus() {
    }

    /**
     * Adds the deferred register to the bus; reading CRATE_ROULETTE_9X3 before registration has
     * run gives no value.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
