// Stand-in for Minecraft (net.minecraft): the client's font; here every character is 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    /** The width of the text in GUI pixels. */
    public int width(String text) {
        return 6 * text.length();
    }
}
