// Stand-in for the game's ItemDisplayContext: how an item display shows its item.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    FIXED;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
