// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier.context;

/** What a running command gets: the source that ran it and the line it typed. */
public class CommandContext<S> {
    private final S source;
    private final String input;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }
}
