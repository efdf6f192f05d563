// Stand-in for the game's CustomModelData: a number resource packs key item models on.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
