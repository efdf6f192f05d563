// Stand-in for the game's MutableComponent: a text node whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    @Override
    public String getText() { return text; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text).setStyle(style);
        // Copies MutableComponent siblings deeply, while the game's copy puts the same sibling
        // objects into a new list.
        siblings.forEach(sibling -> copy.append(sibling instanceof MutableComponent m ? m.copy() : sibling));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && other.text.equals(text) && other.style.equals(style) && other.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(text, style, siblings); }

    /**
     * Gives the plain text, while the game's toString gives a debug form with content, siblings
     * and style.
     */
    @Override
    public String toString() { return getString(); }
}
