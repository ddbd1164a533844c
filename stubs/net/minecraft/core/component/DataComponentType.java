// Stand-in for Minecraft (net.minecraft): the type of one piece of data an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private String name;

    private DataComponentType() {
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Set once, when the type is registered under its id. */
    void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name == null ? "[unregistered]" : name;
    }

    public static final class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
