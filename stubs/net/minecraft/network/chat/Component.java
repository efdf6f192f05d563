// Stand-in for the game's Component: a tree of styled text nodes, with a JSON serializer.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.core.HolderLookup;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return literal(""); }

    String getText();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder out = new StringBuilder(getText());
        getSiblings().forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    final class Serializer {
        private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return toTree(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : fromTree(JsonParser.parseString(json));
        }

        private static JsonObject toTree(Component component) {
            JsonObject object = new JsonObject();
            object.addProperty("text", component.getText());
            Style style = component.getStyle();
            if (style.color != null) {
                object.addProperty("color", style.color.serialize());
            }
            Boolean[] flags = {style.bold, style.italic, style.underlined, style.strikethrough, style.obfuscated};
            for (int i = 0; i < FLAGS.length; i++) {
                if (flags[i] != null) {
                    object.addProperty(FLAGS[i], flags[i]);
                }
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toTree(sibling)));
                object.add("extra", extra);
            }
            return object;
        }

        private static MutableComponent fromTree(JsonElement element) {
            if (element.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement part : element.getAsJsonArray()) {
                    result = result == null ? fromTree(part) : result.append(fromTree(part));
                }
                return result == null ? Component.empty() : result;
            } else if (!element.isJsonObject()) {
                return Component.literal(element.getAsString());
            }
            JsonObject object = element.getAsJsonObject();
            // An object with no "text" key, such as one using "translate", "score", "selector",
            // "keybind" or "nbt", becomes empty text here, while the game reads that content.
            MutableComponent component = Component.literal(object.has("text") ? object.get("text").getAsString() : "");
            Boolean[] flags = new Boolean[FLAGS.length];
            for (int i = 0; i < FLAGS.length; i++) {
                flags[i] = object.has(FLAGS[i]) ? object.get(FLAGS[i]).getAsBoolean() : null;
            }
            TextColor color = object.has("color") ? TextColor.parseColor(object.get("color").getAsString()) : null;
            component.setStyle(new Style(color, flags[0], flags[1], flags[2], flags[3], flags[4]));
            if (object.has("extra")) {
                object.getAsJsonArray("extra").forEach(part -> component.append(fromTree(part)));
            }
            return component;
        }
    }
}
