// Stand-in for the game's ItemLore: the lines shown under an item's name.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class ItemLore {
    private final List<Component> lines;

    public ItemLore(List<? extends Component> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<Component> lines() {
        return lines;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemLore lore && lore.lines.equals(lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
