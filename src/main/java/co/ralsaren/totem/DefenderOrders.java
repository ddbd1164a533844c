/*
 * Stores each totem's defender order as an ordinal int in the village compound that TotemStore
 * keeps under the totem's packed position. Reads return DEFEND_VILLAGE when the key is missing or
 * the value is out of range. Writes mark the store dirty only when the value actually changes.
 */
package co.ralsaren.totem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

/** Per-village defender orders, stored with the totem data. */
public final class DefenderOrders {
    private static final String KEY = "DefenderOrder";

    public enum Order {
        DEFEND_VILLAGE, DEFEND_TOTEM, FOLLOW_LORD;

        /**
         * Any id outside 0..2 maps to DEFEND_VILLAGE.
         */
        public static Order fromId(final int id) {
            return id < 0 || id >= values().length ? DEFEND_VILLAGE : values()[id];
        }

        /**
         * Cycles in declaration order, with FOLLOW_LORD wrapping back to DEFEND_VILLAGE.
         */
        public Order next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private DefenderOrders() {}

    public static Order get(final ServerLevel level, final BlockPos totem) {
        CompoundTag village = TotemStore.get(level).village(totem.asLong());
        return village.contains(KEY) ? Order.fromId(village.getInt(KEY)) : Order.DEFEND_VILLAGE;
    }

    public static void set(final ServerLevel level, final BlockPos totem, final Order order) {
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(totem.asLong());
        if (!village.contains(KEY) || village.getInt(KEY) != order.ordinal()) {
            village.putInt(KEY, order.ordinal());
            store.setDirty();
        }
    }
}
