// Stand-in for brigadier's CommandDispatcher: registers the command tree, parses, runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, source -> true);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, new StringReader(input), source, arguments);
        if (node.getCommand() == null) {
            throw unknown(input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * This stub returns the suggestions directly rather than in a CompletableFuture, as brigadier
     * does. When the words before the last space do not parse, it offers nothing.
     */
    public Suggestions getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        if (start > 0) {
            try {
                node = walk(input, new StringReader(input.substring(0, start - 1)), source, arguments);
            } catch (CommandSyntaxException e) {
                return new Suggestions(new ArrayList<>());
            }
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        TreeSet<String> texts = new TreeSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionProvider<S> provider = child.getSuggestionProvider();
            // Literals here match the typed prefix case-sensitively, while brigadier compares in
            // lower case. An argument with no provider offers nothing here, while brigadier falls
            // back to its type's own suggestions, such as true and false for a bool.
            if (child.isLiteral() && child.getName().startsWith(partial)) {
                texts.add(child.getName());
            } else if (provider != null) {
                try {
                    texts.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return new Suggestions(new ArrayList<>(texts));
    }

    private CommandNode<S> walk(String input, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw unknown(input);
                }
                reader.setCursor(reader.getCursor() + 1);
            }
            if (!reader.canRead() || reader.peek() == ' ') {
                throw unknown(input);
            }
            node = step(input, node, reader, source, arguments);
        }
        return node;
    }

    private CommandNode<S> step(String input, CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedWord();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.canUse(source) && child.getName().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        // This stub takes the first argument child that parses and never backtracks. Brigadier
        // tries every child and keeps the best parse.
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                arguments.put(child.getName(), child.getType().parse(reader));
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure : unknown(input);
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
