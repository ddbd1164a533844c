// Stand-in for Vampirism: the list of Vampirism's supporters, whose names and skins faction mobs may wear.
package de.teamlapen.vampirism.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class SupporterManager {
    private static final List<Supporter> SUPPORTERS = new ArrayList<>();

    private SupporterManager() {
    }

    public static Stream<Supporter> getSupporter() {
        synchronized (SUPPORTERS) {
            return List.copyOf(SUPPORTERS).stream();
        }
    }

    public static void addSupporter(Supporter supporter) {
        synchronized (SUPPORTERS) {
            SUPPORTERS.add(supporter);
        }
    }

    /** A supporter: the faction whose mobs show them, their name and their skin texture. */
    public record Supporter(ResourceLocation faction, String name, String texture) {
    }
}
