// Stand-in for the game's ChestMenu: a chest's rows of slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        this.container = container;
        this.containerRows = rows;
        for (int slot = 0; slot < rows * 9; slot++) {
            addSlot(new Slot(container, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
        int top = 31 + rows * 18;
        for (int slot = 9; slot < 36; slot++) {
            addSlot(new Slot(playerInventory, slot, 8 + slot % 9 * 18, top + (slot / 9 - 1) * 18));
        }
        for (int slot = 0; slot < 9; slot++) {
            addSlot(new Slot(playerInventory, slot, 8 + slot * 18, top + 58));
        }
    }

    // Shift-click moves a stack between the chest and the player's inventory.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int chestSlots = containerRows * 9;
        // Chest-to-player moves fill from the first player slot upward, whereas the game's
        // ChestMenu fills backwards from the hotbar end.
        boolean moved = index < chestSlots ? moveItemStackTo(stack, chestSlots, slots.size()) : moveItemStackTo(stack, 0, chestSlots);
        slot.setChanged();
        return moved ? original : ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    public int getRowCount() {
        return containerRows;
    }
}
