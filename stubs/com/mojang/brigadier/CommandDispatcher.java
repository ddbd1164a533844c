// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree and runs command lines through it. Literals only. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Builds the command and adds it under the root. Registering a name that is already there
     * merges into the existing node, and that node is returned.
     */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /**
     * Splits the line on spaces, follows the matching children from the root, and runs the
     * command of the last node matched. A node the source may not use counts as missing.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        CommandNode<S> node = root;
        int end = 0;
        for (String word : words) {
            end += word.length();
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw unknown(input, end);
            }
            node = child;
            end++; // the space after the word
        }
        if (node.getCommand() == null) {
            throw unknown(input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException(
                "Unknown or incomplete command, see below for error: "
                        + input.substring(0, cursor) + "<--[HERE]");
    }
}
