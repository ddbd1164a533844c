// Stand-in for Minecraft (net.minecraft): a set of registry holders, such as the biomes a structure may generate in.
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    /** A fixed list of holders. */
    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
