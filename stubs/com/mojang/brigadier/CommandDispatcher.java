// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree and runs command lines through it. */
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
     * Reads the line word by word from the root: a child literal that is the next word, else the first child
     * argument that reads a value there (ended by a space or the line's end). Runs the command of the last
     * node matched with the values read. A node the source may not use counts as missing; when no child
     * matches, the error of the first argument that failed is thrown, else an unknown command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source, input);
        CommandNode<S> node = root;
        do {
            if (node != root) {
                reader.skip(); // the space after the previous word
            }
            node = parseChild(node, reader, context, source, input);
        } while (reader.canRead());
        if (node.getCommand() == null) {
            throw unknown(input, input.length());
        }
        return node.getCommand().run(context);
    }

    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, CommandContext<S> context, S source, String input) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException error = null;
        // The first argument child that reads a value wins, and later ones are never tried.
        // Brigadier parses every usable child and keeps the best result.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    }
                    context.putArgument(argument.getName(), value);
                    return child;
                } catch (CommandSyntaxException exception) {
                    error = error == null ? exception : error;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        throw unknown(input, start + word.length());
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException(
                "Unknown or incomplete command, see below for error: "
                        + input.substring(0, cursor) + "<--[HERE]");
    }
}
