package cz.vallavio.createwchest.client.gui;

import cz.vallavio.createwchest.gui.ReadOnlyChestMenu;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Roulette screen with the generic chest look; the server drives its slots.
 */
public final class CrateRouletteScreen extends ContainerScreen {
    public CrateRouletteScreen(ReadOnlyChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
