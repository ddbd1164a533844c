/*
 * Keeps the client's current lunar event and the night it belongs to as shared volatile statics,
 * plus the tint for each event; reset returns both to their defaults.
 */
package co.ralsaren.lunar;

public final class MoonState {
    public static volatile LunarCycle.Event event = LunarCycle.Event.NONE;
    public static volatile long night = Long.MIN_VALUE;

    public static void reset() {
        event = LunarCycle.Event.NONE;
        night = Long.MIN_VALUE;
    }

    /**
     * Builds a new array on every call; NONE and unlisted events get white, which leaves a colour
     * unchanged when multiplied.
     */
    public static float[] color(LunarCycle.Event event) {
        return switch (event) {
            case WOLF_MOON -> new float[]{1F, 0.86F, 0.15F};
            case GREAT_HUNT -> new float[]{0.20F, 0.40F, 1F};
            case BLOOD_HUNT -> new float[]{0.38F, 0.10F, 0.56F};
            default -> new float[]{1F, 1F, 1F};
        };
    }
}
