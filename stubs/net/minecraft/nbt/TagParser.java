// Stand-in for the game's TagParser: reads a compound tag from SNBT text.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN_DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) { this.text = text; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(char c) {
        skipWhitespace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        do {
            boolean quoted = peek('"') || peek('\'');
            String key = quoted ? readQuoted() : readUnquoted();
            if (!quoted && key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
        } while (next('}'));
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        if (peek(']')) {
            pos++;
            return list;
        }
        // An array prefix such as [I; fails on the semicolon here, while the game reads it as an
        // int, long or byte array.
        do {
            if (!list.add(readValue())) {
                throw error("Mixed tag types in list");
            }
        } while (next(']'));
        return list;
    }

    private boolean next(char close) throws CommandSyntaxException {
        if (peek(',')) {
            pos++;
            return true;
        }
        expect(close);
        return false;
    }

    private Tag readValue() throws CommandSyntaxException {
        if (peek('{')) {
            return readCompound();
        } else if (peek('[')) {
            return readList();
        } else if (peek('"') || peek('\'')) {
            return StringTag.valueOf(readQuoted());
        }
        String word = readUnquoted();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        try {
            if (word.equals("true") || word.equals("false")) {
                return ByteTag.valueOf(word.equals("true"));
            } else if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            } else if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            } else if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(word.substring(0, word.length() - 1)));
            } else if (DOUBLE.matcher(word).matches() || PLAIN_DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(word);
    }

    private String readUnquoted() {
        skipWhitespace();
        int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isWordChar(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '+' || c == '-';
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return out.toString();
            } else if (c == '\\' && pos < text.length()) {
                out.append(text.charAt(pos++));
            } else {
                out.append(c);
            }
        }
        throw error("Unterminated string");
    }
}
