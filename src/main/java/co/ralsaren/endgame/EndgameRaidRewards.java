/*
 * Sends a raid result to ThreeBannersEndgame.record, found at runtime by name and signature, and
 * prints any failure to standard error. It then calls PacifistRaidEndgame.record directly with the
 * same totem, ledger and success flag.
 */
package co.ralsaren.endgame;

import java.lang.reflect.Method;

public final class EndgameRaidRewards {
    private EndgameRaidRewards() {
    }

    public static void record(Object totem, Object ledger, boolean success) {
        try {
            Class<?> type = Class.forName("co.ralsaren.endgame.ThreeBannersEndgame");
            Method method = type.getMethod("record", Object.class, Object.class, boolean.class);
            method.invoke(null, totem, ledger, success);
        } catch (Throwable ex) {
            // Failures are only logged so the Pacifist record below still runs.
            System.err.println("[VCO] Failed to record Three Banners: " + ex);
        }

        PacifistRaidEndgame.record(totem, ledger, success);
    }
}
