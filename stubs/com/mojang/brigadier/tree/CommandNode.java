// Stand-in for brigadier's CommandNode: a literal or named argument in the command tree, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public SuggestionProvider<S> getSuggestionProvider() {
        return suggestions;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            // This stub matches an existing child by name and by literal-ness, while brigadier
            // matches by name alone. So here a literal and an argument with the same name both
            // stay.
            if (child.name.equals(node.name) && child.isLiteral() == node.isLiteral()) {
                if (node.command != null) {
                    child.command = node.command;
                }
                node.children.forEach(child::addChild);
                return;
            }
        }
        children.add(node);
    }
}
