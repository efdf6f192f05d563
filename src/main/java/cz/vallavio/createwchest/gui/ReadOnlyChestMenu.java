package cz.vallavio.createwchest.gui;

import cz.vallavio.createwchest.registry.ModMenus;

import java.util.function.Consumer;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Chest menu whose crate slots can only be looked at: no click or quick-move takes an item out of
 * them or puts one in. With lockPlayerInventory the player's own slots are locked too, as in the
 * roulette. onClose, when given, runs when the menu is closed.
 */
public class ReadOnlyChestMenu extends ChestMenu {
    private final boolean lockPlayerInventory;
    private final Consumer<Player> onClose;

    public ReadOnlyChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        this(containerId, inventory, container, rows, false, null);
    }

    public ReadOnlyChestMenu(int containerId, Inventory inventory, Container container, int rows, boolean lockPlayerInventory, Consumer<Player> onClose) {
        this(genericType(rows), containerId, inventory, container, rows, lockPlayerInventory, onClose);
    }

    public ReadOnlyChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows, boolean lockPlayerInventory, Consumer<Player> onClose) {
        super(type, containerId, inventory, container, rows);
        this.lockPlayerInventory = lockPlayerInventory;
        this.onClose = onClose;
    }

    /**
     * Client side of CRATE_ROULETTE_9X3: the server fills the 27 slots.
     */
    public static ReadOnlyChestMenu createCrateRoulette9x3Client(int containerId, Inventory inventory) {
        return new ReadOnlyChestMenu(ModMenus.CRATE_ROULETTE_9X3.get(), containerId, inventory, new SimpleContainer(27), 3, true, null);
    }

    private static MenuType<?> genericType(int rows) {
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            case 6 -> MenuType.GENERIC_9x6;
            default -> MenuType.GENERIC_9x3;
        };
    }

    /**
     * Crate slots ignore every click. PICKUP_ALL is refused as well, since it would gather matching
     * items out of the crate slots.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (this.lockPlayerInventory || clickType == ClickType.PICKUP_ALL || slotId >= 0 && slotId < this.getRowCount() * 9) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Shift-clicking moves nothing in either direction.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (this.onClose != null) {
            this.onClose.accept(player);
        }
    }
}
