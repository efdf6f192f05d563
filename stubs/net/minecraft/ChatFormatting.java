// Stand-in for the game's ChatFormatting: the legacy colors and formats with their section-sign codes.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', false);

    public static final char PREFIX_CODE = '\u00a7';

    private final char code;
    private final Integer color;
    private final boolean format;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
        this.format = false;
    }

    ChatFormatting(char code, boolean format) {
        this.code = code;
        this.color = null;
        this.format = format;
    }

    public static ChatFormatting getByName(String name) {
        if (name == null) {
            return null;
        }
        for (ChatFormatting value : values()) {
            // The name must keep its underscore, in any case. The game first drops non-letters
            // from both sides, so there "darkred" also matches.
            if (value.getName().equals(name.toLowerCase(Locale.ROOT))) {
                return value;
            }
        }
        return null;
    }

    public static ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting value : values()) {
            if (value.code == lower) {
                return value;
            }
        }
        return null;
    }

    public boolean isColor() { return color != null; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public Integer getColor() { return color; }
}
