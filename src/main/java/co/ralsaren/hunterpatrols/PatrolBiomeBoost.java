/*
 * Supplies patrol spawn odds, 10% at night and 5% by day, and forces the vampire faction on night
 * rolls in a vampire forest.
 */
package co.ralsaren.hunterpatrols;

import de.teamlapen.vampirism.core.ModBiomes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PatrolBiomeBoost {
    private PatrolBiomeBoost() {
    }

    public static float getPatrolChance(ServerLevel level, ServerPlayer player) {
        if (!level.isDay()) {
            return 0.10F;
        }
        return 0.05F;
    }

    /**
     * Returning 0 at night in a vampire forest makes every patrol there a vampire patrol;
     * elsewhere it is a plain roll in [0, bound).
     */
    public static int nextFactionRoll(net.minecraft.util.RandomSource random, int bound, ServerLevel level, ServerPlayer player) {
        if (!level.isDay() && level.getBiome(player.blockPosition()).is(ModBiomes.VAMPIRE_FOREST)) {
            return 0;
        }
        return random.nextInt(bound);
    }
}
