// Stand-in for Minecraft (net.minecraft): a command argument naming an entry of a registry by its id.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class ResourceArgument {
    private ResourceArgument() {
    }

    /** The registered entry of the id read; the game's error for an id the registry does not hold. */
    public static <T> ArgumentType<Holder.Reference<T>> resource(Registry<T> registry) {
        return resource(registry, "Can't find element '%s' of type '" + registry.key().location() + "'");
    }

    /** The same, with the error the game gives for that kind of entry (the id in place of its %s). */
    public static <T> ArgumentType<Holder.Reference<T>> resource(Registry<T> registry, String unknown) {
        return reader -> {
            String id = reader.readUnquotedString();
            Holder.Reference<T> holder = id.isEmpty() ? null : registry.getHolder(ResourceLocation.parse(id)).orElse(null);
            if (holder == null) {
                throw reader.error(unknown.formatted(id));
            }
            return holder;
        };
    }

    /** An id, whatever it names. */
    public static ArgumentType<ResourceLocation> id() {
        return reader -> ResourceLocation.parse(reader.readUnquotedString());
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<?> context, String name) {
        // Cast without a check; Minecraft's takes the registry key and fails on an entry of
        // another registry.
        return (Holder.Reference<T>) context.getArgument(name, Holder.Reference.class);
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }
}
