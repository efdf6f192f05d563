// Stand-in for the game's CreativeModeTab: a tab of the creative inventory, known by its key.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
