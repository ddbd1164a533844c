// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** What a running command gets: the source that ran it, the line it typed and the arguments read from it. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();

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

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    /** The value read for the argument of that name. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Wrong type throws ClassCastException here; brigadier throws IllegalArgumentException.
        return type.cast(value);
    }
}
