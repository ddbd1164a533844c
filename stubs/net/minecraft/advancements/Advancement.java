// Stand-in for Minecraft (net.minecraft): an advancement: the names of the criteria a player must meet for it, and how it shows.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

public record Advancement(Set<String> criteria, Optional<DisplayInfo> display) {
    public Advancement {
        criteria = Set.copyOf(criteria);
    }
}
