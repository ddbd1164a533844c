// Stand-in for Minecraft (net.minecraft): chat text, literal or translatable.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text, as the client shows it. */
    String getString();

    /** The texts appended to this one, in order. */
    List<Component> getSiblings();

    /** A copy that can be changed without changing this one. */
    MutableComponent copy();
}
