/*
 * Reads and clears per-totem raid state held in a map on the raid handler class, reached by
 * reflection. The static block resolves the map and the wave and faction fields once; any lookup
 * failure aborts class loading. wave reports the current wave of a bad-omen capture. hasAttackers
 * checks the village area for living members of the capturing faction. ended drops the stored
 * state once the totem no longer has a capturing faction.
 */
package co.ralsaren.warfare;

import co.ralsaren.hunterraids.RaidProgressFix;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public final class RaidLifecycle {
    private static final Field STATES;
    private static final Field WAVE;
    private static final Field FACTION;

    static {
        try {
            Class<?> owner = Class.forName("co.ralsaren.hunterraids.VanillaStyleRaidHandler");
            STATES = owner.getDeclaredField("STATES");
            STATES.setAccessible(true);
            Class<?> state = Class.forName("co.ralsaren.hunterraids.VanillaStyleRaidHandler$State");
            WAVE = state.getDeclaredField("wave");
            WAVE.setAccessible(true);
            FACTION = state.getDeclaredField("faction");
            FACTION.setAccessible(true);
        } catch (ReflectiveOperationException exception) {
            // Once initialization fails this way, later uses of the class fail with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(exception);
        }
    }

    private static String key(TotemBlockEntity totem) {
        // The key is made from the dimension id and the packed block position, so each totem in
        // each dimension has its own entry.
        return totem.getLevel().dimension().location() + ":" + totem.getBlockPos().asLong();
    }

    public static int wave(TotemBlockEntity totem) {
        if (totem.getLevel() == null
                || totem.getLevel().isClientSide
                || totem.getCapturingFaction() == null
                || !totem.isRaidTriggeredByBadOmen()) {
            // A value of -1 means there is no tracked wave: the call is on the client side, no
            // capture is running, or the capture was not started by bad omen.
            return -1;
        }
        try {
            Map<?, ?> states = (Map<?, ?>) STATES.get(null);
            Object state = states.get(key(totem));
            // The stored state counts only when its faction is the same instance as the totem's
            // capturing faction; an entry left by another faction also yields -1.
            return state != null && FACTION.get(state) == totem.getCapturingFaction() ? WAVE.getInt(state) : -1;
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Callers need a non-null level and a non-null capturing faction, because both are
     * dereferenced here.
     */
    public static boolean hasAttackers(TotemBlockEntity totem) {
        return !totem.getLevel()
                .getEntitiesOfClass(
                        LivingEntity.class,
                        totem.getVillageArea(),
                        entity -> entity.isAlive()
                                && totem.getCapturingFaction().equals(VampirismAPI.factionRegistry().getFaction(entity)))
                .isEmpty();
    }

    public static void ended(TotemBlockEntity totem) {
        // Acts only after the capture has cleared its faction.
        if (totem.getLevel() == null || totem.getLevel().isClientSide || totem.getCapturingFaction() != null) {
            return;
        }
        try {
            Map<?, ?> states = (Map<?, ?>) STATES.get(null);
            states.remove(key(totem));
            // The saved wave goes too, so the next capture starts at wave 1 even when no player
            // was near to see this one end.
            RaidProgressFix.clearIfNoFaction(totem, totem.getCapturingFaction());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
