// Stand-in for Minecraft (net.minecraft): an advancement: the names of the criteria a player must meet for it.
package net.minecraft.advancements;

import java.util.Set;

public record Advancement(Set<String> criteria) {
    public Advancement {
        criteria = Set.copyOf(criteria);
    }
}
