// Stand-in for the game's TextColor: an RGB text color, optionally one of the named legacy colors.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF, null); }

    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return text.length() == 7 ? fromRgb(Integer.parseInt(text.substring(1), 16)) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        return formatting == null ? null : fromLegacyFormat(formatting);
    }

    public int getValue() { return value; }

    /**
     * Writes unnamed colors in lowercase hex (#ff0000), while the game writes them in uppercase
     * (#FF0000).
     */
    public String serialize() { return name != null ? name : String.format("#%06x", value); }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && other.value == value && Objects.equals(other.name, name);
    }

    @Override
    public int hashCode() { return Objects.hash(value, name); }

    @Override
    public String toString() { return serialize(); }
}
