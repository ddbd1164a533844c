package co.ralsaren.warfare;

/**
 * Shared constants and selection rules for the warfare mechanics.
 */
public final class WarfareRules {
    public static final double ENCOUNTER_RADIUS = 20.0;
    public static final double CHASE_RADIUS = 28.0;
    public static final double BANNER_RADIUS = 16.0;
    public static final double BANNER_CHANCE = 0.08;
    public static final double LUNAR_BANNER_CHANCE = 0.12;
    public static final double ELITE_CHANCE = 0.035;
    public static final double LUNAR_ELITE_CHANCE = 0.055;
    public static final double BANNER_DAMAGE_BONUS = 0.10;
    public static final double ELITE_HEALTH = 1.6;
    public static final double COMMANDER_HEALTH = 3.0;

    /**
     * Negative values mean "no warfare faction", so such entities are never hostile to anything.
     * Two units of the same faction are never hostile to each other.
     */
    public static boolean hostile(int first, int second) {
        return first >= 0 && second >= 0 && first != second;
    }

    /** Returns the base chance that a unit of the given raid wave is advanced. */
    public static double advancedChance(int wave) {
        return switch (wave) {
            case 3 -> 0.30;
            case 4 -> 0.65;
            case 5 -> 0.60;
            default -> 0.0;
        };
    }
}
