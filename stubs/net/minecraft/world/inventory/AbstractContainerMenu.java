// Stand-in for the game's AbstractContainerMenu: the slots of an open menu and the clicks on them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    // PICKUP takes a slot's stack onto the cursor, or puts, merges or swaps the carried one; QUICK_MOVE hands over to quickMoveStack.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            ItemStack inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                    carried = slot.remove(inSlot.getCount());
                }
            } else if (slot.mayPlace(carried)) {
                if (inSlot.isEmpty()) {
                    slot.set(carried);
                    carried = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int moved = Math.min(carried.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
                    inSlot.grow(moved);
                    carried.shrink(moved);
                    slot.setChanged();
                } else if (slot.mayPickup(player)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            }
        }
    }

    // Merges into matching stacks first, then fills empty slots, within [start, end).
    protected boolean moveItemStackTo(ItemStack stack, int start, int end) {
        int before = stack.getCount();
        for (int i = start; i < end && !stack.isEmpty(); i++) {
            ItemStack target = slots.get(i).getItem();
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                int moved = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(moved);
                stack.shrink(moved);
                slots.get(i).setChanged();
            }
        }
        for (int i = start; i < end && !stack.isEmpty(); i++) {
            if (!slots.get(i).hasItem() && slots.get(i).mayPlace(stack)) {
                slots.get(i).set(stack.split(stack.getCount()));
            }
        }
        return stack.getCount() < before;
    }

    // The stand-in has no network, so there is nothing to send to a client.
    public void broadcastChanges() {
    }

    // A stack left on the cursor goes back to the player.
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }
}
