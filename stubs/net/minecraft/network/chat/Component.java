// Stand-in for Minecraft (net.minecraft): chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text, as the client shows it. */
    String getString();
}
