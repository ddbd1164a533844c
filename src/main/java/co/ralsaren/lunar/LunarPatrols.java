/*
 * Hooks into the existing patrol attempts: handle receives the entity and whether the attempt is
 * the main or the secondary one. During an active event it replaces that attempt with a roll
 * weighted by the event. chances builds the hunter, vampire and werewolf probabilities, choose
 * turns one uniform number into a group, and the spawn method for that group is found by
 * reflection once and then cached.
 */
package co.ralsaren.lunar;

import co.ralsaren.hunterpatrols.PatrolRaidGate;

import de.teamlapen.vampirism.core.ModBiomes;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;

/** Integrates event quotas into VCO's existing 200/1200-tick patrol attempts. */
public final class LunarPatrols {
    /**
     * Cache indexed by group (0 hunter, 1 vampire, 2 werewolf), filled the first time each group
     * is chosen.
     */
    private static final Method[] SPAWN = new Method[3];

    public static double[] chances(LunarCycle.Event event, boolean main, boolean vampire, boolean werewolf) {
        double repetition = main ? 0.5 : 0.05;
        double biome = (vampire || werewolf) ? 2 : 1;
        // E.g. a main check in either forest gives 0.5 * 2 / 3 ≈ 0.333 per group, 1.0 in total; a
        // secondary check outside both forests gives 0.05 / 3 ≈ 0.0167 each.
        double base = repetition * biome / 3.0;
        double[] chances = {base, base, base};
        // Each event overrides only its own group, e.g. Blood Hunt on a main check in Vampire
        // Forest gives {0.333, 0.30, 0.333}, so about 3.3% of checks spawn nothing.
        if (event == LunarCycle.Event.GREAT_HUNT) chances[0] = 0.15;
        if (event == LunarCycle.Event.BLOOD_HUNT) chances[1] = vampire ? 0.30 : 0.15;
        if (event == LunarCycle.Event.WOLF_MOON) chances[2] = werewolf ? 0.30 : 0.15;
        return chances;
    }

    public static int choose(double random, double[] chances) {
        for (int i = 0; i < chances.length; i++) {
            // Cumulative walk, e.g. random 0.5 against {0.1667, 0.15, 0.1667}: after the three
            // subtractions 0.0167 is left, so no group matches and the result is -1.
            if (random < chances[i]) return i;
            random -= chances[i];
        }
        return -1;
    }

    /** True means the event intercepted this normal attempt. */
    public static boolean handle(Object entity, boolean main) {
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return false;
        LunarCycle.Event event = LunarEvents.active(level);
        // With no event the caller's normal attempt goes ahead.
        if (event == LunarCycle.Event.NONE) return false;
        // On every other tick this method still returns true at the end, so during an event the
        // caller's normal attempt is always skipped.
        if (player.tickCount > 0 && player.tickCount % (main ? 200 : 1200) == 0) {
            // On Peaceful, or during a raid, the attempt is used up without spawning anything.
            if (level.getDifficulty() == Difficulty.PEACEFUL) return true;
            if (PatrolRaidGate.isRaidActivePlayer(player)) return true;
            boolean vampireForest = level.getBiome(player.blockPosition()).is(ModBiomes.VAMPIRE_FOREST);
            boolean werewolfForest = level.getBiome(player.blockPosition()).is(de.teamlapen.werewolves.core.ModBiomes.WEREWOLF_FOREST);
            int group = choose(player.getRandom().nextDouble(),
                chances(event, main, vampireForest, werewolfForest));
            if (group >= 0) {
                try {
                    Method method = SPAWN[group];
                    if (method == null) {
                        String[] names = {"spawnHunter", "spawnVampire", "spawnWerewolf"};
                        // The lookup needs a declared method with three Object parameters, and
                        // setAccessible lets a non-public method be called.
                        method = Class.forName("co.ralsaren.runtimefix.RuntimeFixHelper")
                            .getDeclaredMethod(names[group], Object.class, Object.class, Object.class);
                        method.setAccessible(true);
                        SPAWN[group] = method;
                    }
                    method.invoke(null, level, player, player.getRandom());
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are rethrown unchecked with their cause kept.
                    throw new IllegalStateException("VCO lunar patrol integration failed", e);
                }
            }
            return true;
        }
        return true;
    }

    /** True during Wolf Moon, so the secondary werewolf check is skipped. */
    public static boolean suppressWolfDuplicate(Entity entity) {
        return entity instanceof ServerPlayer player && player.level() instanceof ServerLevel level
            && LunarEvents.active(level) == LunarCycle.Event.WOLF_MOON;
    }
}
