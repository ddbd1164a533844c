// Stand-in for Minecraft (net.minecraft): what a screen draws with; fills are accepted and nothing is drawn, the texts drawn are kept in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    /** Fills the rectangle from (minX, minY) to (maxX, maxY) with the ARGB colour. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** Draws the text with its left edge at x; gives the x where the text ends. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        texts.add(text.getString());
        return x + font.width(text.getString());
    }

    /** Draws the text centred on x. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    /** Draws the text broken into lines no wider than the width. */
    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        // The text is kept whole and lineWidth is ignored. Minecraft splits it into lines.
        texts.add(text.getString());
    }

    /** The texts drawn so far, in the order drawn. */
    public List<String> texts() {
        return texts;
    }
}
