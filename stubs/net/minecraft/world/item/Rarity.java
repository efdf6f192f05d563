// Stand-in for the game's Rarity: the tier that colours an item's name.
package net.minecraft.world.item;

import java.util.Locale;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
