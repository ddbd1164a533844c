// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A command line read from left to right; arguments take what they need from the cursor on. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    /** The text up to the next space (or the end); the reader moves past it. */
    public String readUnquotedString() {
        // Takes every character up to a space. Brigadier stops at the first one that is not a
        // letter, digit, _, -, . or +.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String text = readNumber();
        if (text.isEmpty()) {
            throw error("Expected integer");
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw error("Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String text = readNumber();
        if (text.isEmpty()) {
            throw error("Expected double");
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw error("Invalid double '" + text + "'");
        }
    }

    private String readNumber() {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** An error at the cursor: the message, then the line read so far. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + ": " + string.substring(0, cursor) + "<--[HERE]");
    }
}
