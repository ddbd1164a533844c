/*
 * Advances a journey record from the height and game time. The first step at or above top - 2 with
 * topReady opens a top phase that lasts 24000 ticks. After that, reaching bottom + 5 or lower
 * completes the journey, and passing the deadline makes it INVALID.
 */
package co.ralsaren.endgame;

import net.minecraft.nbt.CompoundTag;

public final class WantedJourney {
    public enum Result {KEEP, INVALID, COMPLETE}

    public static final long TOP_LIFETIME = 24_000;

    public static Result step(CompoundTag data, int top, int bottom, double y, double vertical, long now,
                              boolean topReady, boolean onGround, boolean unsupported) {
        // The expiry check comes first, so a leader that reaches the bottom after the deadline
        // gives INVALID rather than COMPLETE.
        if (data.getBoolean("top") && now > data.getLong("expires")) return Result.INVALID;
        if (!data.getBoolean("top")) {
            if (y >= top - 2 && topReady) {
                data.putBoolean("top", true);
                data.putLong("expires", now + TOP_LIFETIME);
                data.putDouble("topY", y);
            }
            return Result.KEEP;
        }
        if (y <= bottom + 5) return Result.COMPLETE;
        return Result.KEEP;
    }
}
