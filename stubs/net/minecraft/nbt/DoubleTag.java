// Stand-in for Minecraft (net.minecraft): a double as a tag, as lists of numbers hold them.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public double getAsDouble() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DoubleTag tag && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
