// The example: plays the game's part through the stand-in host, reading commands and host actions from standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import standin.GameHost;

/**
 * Turns each console line into one GameHost call and prints the result. run parses and dispatches
 * the line, and the small helpers below turn words into players, positions, items and blocks, and
 * results into text.
 */
public final class ExampleConsole {
    /**
     * Printed once at start-up, whenever a line fails to parse, and for any unknown first word, so
     * it also serves as the error message.
     */
    private static final String USAGE = "usage: /command | as NAME /command | join NAME [op] [creative] | setblock X Y Z ID | hold NAME ID [COUNT]"
            + " | click NAME X Y Z [sneak] | place NAME|- X Y Z ID | break NAME X Y Z | close NAME | logout NAME | tick [N]"
            + " | inv NAME | menu NAME | entities | complete TEXT | stop";

    private ExampleConsole() {
    }

    /**
     * The game directory comes from the first argument, or "run" when none is given. The loop ends
     * at end of input or at a line that strips to "stop", and only then is the host stopped.
     */
    public static void main(String[] args) throws Exception {
        GameHost host = GameHost.start(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Server started. " + USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) {
                try {
                    // IndexOutOfBoundsException covers a missing word, such as "join" with no
                    // name. IllegalArgumentException covers NumberFormatException from parseInt
                    // and the unknown player, item and block errors from the helpers. Either one
                    // prints the usage, and reading goes on.
                    run(host, line);
                } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
                    System.out.println(USAGE);
                }
            }
        }
        host.stop();
        System.out.println("Server stopped.");
    }

    private static void run(GameHost host, String line) {
        // A line that starts with a slash goes to the host whole, slash included, as a command.
        if (line.startsWith("/")) {
            host.command(line);
            return;
        }
        // This is handled before splitting so the text keeps its spacing: "complete createw info "
        // passes "createw info " with the trailing space that asks for the next argument.
        if (line.startsWith("complete ")) {
            List<String> suggestions = host.complete(line.substring("complete ".length()));
            System.out.println(suggestions.isEmpty() ? "(no suggestions)" : String.join(", ", suggestions));
            return;
        }
        // Splitting on runs of spaces tolerates extra spaces between words; "click NAME 1 64 2
        // sneak" gives six words, with the position at indices 2 to 4.
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            // The three-way split keeps the command's own spaces: "as NAME /say hi there" yields
            // "/say hi there" as its third piece.
            case "as" -> host.command(player(host, words[1]), line.strip().split(" +", 3)[2]);
            case "join" -> {
                // Every word after the name counts as a flag, in any order; words other than op
                // and creative are echoed in the message but change nothing.
                List<String> flags = List.of(words).subList(2, words.length);
                host.join(words[1], flags.contains("op"), flags.contains("creative"));
                System.out.println(words[1] + " joined" + (flags.isEmpty() ? "" : " " + flags));
            }
            case "setblock" -> host.setBlock(pos(words, 1), block(words[4]));
            case "hold" -> {
                ServerPlayer player = player(host, words[1]);
                // Writes straight into the selected hotbar slot, replacing whatever was there; the
                // count defaults to 1.
                player.getInventory().items.set(player.getInventory().selected, new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            }
            case "click" -> {
                // Sneak is on only when a sixth word is exactly "sneak". The mod reports a handled
                // click by cancelling the event, and the cancellation result is printed.
                PlayerInteractEvent.RightClickBlock event = host.click(player(host, words[1]), pos(words, 2), words.length > 5 && words[5].equals("sneak"));
                System.out.println("click " + (event.isCanceled() ? "handled: " + event.getCancellationResult() : "not handled by the mod"));
            }
            case "place" -> {
                // A name of "-" passes a null player, so the placement is tried with no player
                // behind it.
                boolean placed = host.place(words[1].equals("-") ? null : player(host, words[1]), pos(words, 2), block(words[5]));
                System.out.println(placed ? "placed " + words[5] : "placement refused");
            }
            case "break" -> System.out.println(host.breakBlock(player(host, words[1]), pos(words, 2)) ? "broken" : "breaking refused");
            case "close" -> host.close(player(host, words[1]));
            case "logout" -> {
                host.logout(player(host, words[1]));
                System.out.println(words[1] + " left");
            }
            case "tick" -> {
                // N defaults to one tick; after ticking, the particle and sound counts the level
                // hands back are printed, or "none" when empty.
                host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                System.out.println("particles: " + counts(host.level().takeParticles()));
                System.out.println("sounds: " + counts(host.level().takeSounds()));
            }
            case "inv" -> {
                ServerPlayer player = player(host, words[1]);
                // Walks every inventory slot; printStack skips empty ones, so only filled slots
                // appear.
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    printStack(slot, player.getInventory().getItem(slot));
                }
            }
            case "menu" -> {
                ServerPlayer player = player(host, words[1]);
                // Only a ChestMenu is listed; any other open menu is reported the same way as no
                // menu.
                if (!(player.containerMenu instanceof ChestMenu menu)) {
                    System.out.println(words[1] + " has no menu open");
                    return;
                }
                System.out.println("menu " + BuiltInRegistries.MENU.getKey(menu.getType()) + (player.getScreen() == null ? "" : ", screen " + player.getScreen().getClass().getSimpleName()));
                // Rows times nine stops at the crate's own slots, so the player inventory slots
                // that follow them in the menu are not printed.
                for (int slot = 0; slot < menu.getRowCount() * 9; slot++) {
                    printStack(slot, menu.slots.get(slot).getItem());
                }
            }
            case "entities" -> {
                for (Display display : host.level().getEntities(EntityTypeTest.forClass(Display.class), entity -> true)) {
                    // Text displays show their text with line breaks turned into " / ". Other
                    // displays show the item id from their display data when it holds an item, or
                    // else the block state name.
                    String text = display instanceof Display.TextDisplay textDisplay ? textDisplay.getText().getString().replace("\n", " / ")
                            : display.getDisplayData().contains("item") ? display.getDisplayData().getCompound("item").getString("id")
                            : display.getDisplayData().getCompound("block_state").getString("Name");
                    System.out.printf("%s at %.2f %.2f %.2f %s: %s%n", display.getClass().getSimpleName(), display.getX(), display.getY(), display.getZ(), display.getTags(), text);
                }
            }
            default -> System.out.println(USAGE);
        }
    }

    /**
     * Turns an unknown name into IllegalArgumentException so the console prints the usage instead
     * of failing later on null.
     */
    private static ServerPlayer player(GameHost host, String name) {
        ServerPlayer player = host.player(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    /**
     * Reads three consecutive words from start as X, Y and Z; a missing word or a non-number leads
     * to the usage message in main.
     */
    private static BlockPos pos(String[] words, int start) {
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    /**
     * An id without a namespace parses in the minecraft namespace, so "diamond" finds
     * minecraft:diamond; an id that names no item throws IllegalArgumentException.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(id)).orElseThrow(() -> new IllegalArgumentException("No item " + id));
    }

    /**
     * Same lookup as item, but against the block registry.
     */
    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.tryParse(id)).orElseThrow(() -> new IllegalArgumentException("No block " + id));
    }

    /**
     * An empty map prints as "none" instead of "{}".
     */
    private static String counts(Map<String, Integer> counts) {
        return counts.isEmpty() ? "none" : counts.toString();
    }

    /**
     * Prints a filled slot as its number, count and item, then the custom name in quotes and the
     * lore lines in brackets when they are present; empty stacks print nothing.
     */
    private static void printStack(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        ItemLore lore = stack.get(DataComponents.LORE);
        List<String> lines = new ArrayList<>();
        if (lore != null) {
            lore.lines().forEach(line -> lines.add(line.getString()));
        }
        System.out.println("slot " + slot + ": " + stack.getCount() + "x " + stack.getItem() + (name == null ? "" : " '" + name.getString() + "'")
                + (lines.isEmpty() ? "" : " " + lines));
    }
}
