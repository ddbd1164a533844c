// Stand-in for Minecraft (net.minecraft): chat text that can take a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    protected MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style.addAll(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public List<ChatFormatting> getStyle() {
        return style;
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * Literal text as it is; a translatable text shows its key, as the client does for a key it has no translation for;
     * then the appended texts.
     */
    @Override
    public String getString() {
        StringBuilder string = new StringBuilder(key == null ? text : translate(key, args));
        siblings.forEach(sibling -> string.append(sibling.getString()));
        return string.toString();
    }

    /**
     * The language's text for the key with the arguments in place of its %s (or %1$s) markers,
     * components given as their text; the key itself when the language has no text for it.
     */
    private static String translate(String key, Object[] args) {
        Matcher marker = Pattern.compile("%(?:(\\d+)\\$)?([s%])").matcher(Language.getInstance().getOrDefault(key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (marker.find()) {
            String replacement = "%";
            if (marker.group(2).equals("s")) {
                int index = marker.group(1) != null ? Integer.parseInt(marker.group(1)) - 1 : next++;
                // A missing argument becomes "null" here; Minecraft shows the whole text with its
                // markers unfilled.
                Object arg = index < args.length ? args[index] : null;
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            marker.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return marker.appendTail(text).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
