// Stand-in for the game's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default ItemStack removeItem(int slot, int amount) {
        ItemStack removed = getItem(slot).split(amount);
        setChanged();
        return removed;
    }

    void setChanged();

    /**
     * Always true here; in the game's Container, each implementation decides.
     */
    default boolean stillValid(Player player) {
        return true;
    }
}
