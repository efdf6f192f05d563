// Stand-in for the game's Inventory: 36 main slots (0-8 the hotbar) and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = Arrays.asList(filled(36));
    public final List<ItemStack> offhand = Arrays.asList(filled(1));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    private static ItemStack[] filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return stacks;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    // Merges into matching stacks up to their size, then fills empty main slots; false when some of the stack is left in it.
    public boolean add(ItemStack stack) {
        // Main slots are merged in order from slot 0; the game's Inventory first tries the
        // selected slot and the offhand.
        for (ItemStack existing : items) {
            if (!stack.isEmpty() && !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    /**
     * 37 slots here with no armor; the game's Inventory counts 41, with the offhand at 40.
     */
    @Override
    public int getContainerSize() {
        return items.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
        } else {
            offhand.set(slot - items.size(), stack);
        }
    }

    @Override
    public void setChanged() {
    }
}
