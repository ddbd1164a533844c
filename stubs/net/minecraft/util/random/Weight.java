// Stand-in for Minecraft (net.minecraft): the weight of an entry in a weighted list.
package net.minecraft.util.random;

public final class Weight {
    private final int value;

    private Weight(int value) {
        this.value = value;
    }

    public static Weight of(int value) {
        return new Weight(value);
    }

    public int asInt() {
        return value;
    }
}
