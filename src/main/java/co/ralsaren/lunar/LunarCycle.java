/*
 * Tracks the day and night cycle from the overworld's day time, using only plain numbers. A day is
 * 24000 ticks, and night is the part from tick 13000 of each day onward; a night is identified by
 * its day number. The fields hold the active event, the last night already rolled or claimed, and
 * the night the active event belongs to. advance, start, force and stop are the methods that
 * change them.
 */
package co.ralsaren.lunar;

public final class LunarCycle {
    /**
     * Order matters: values()[1..3] is used to index the three real events.
     */
    public enum Event { NONE, GREAT_HUNT, BLOOD_HUNT, WOLF_MOON }
    public static final double NORMAL_CHANCE = 0.02;
    public static final double TEST_CHANCE = 0.5;
    public static final long NIGHT_START = 13_000;
    public static final long DAY_LENGTH = 24_000;

    public Event active = Event.NONE;
    /**
     * The Long.MIN_VALUE sentinels make the first night checked always compare as newer.
     */
    public long lastNight = Long.MIN_VALUE;
    public long activeNight = Long.MIN_VALUE;

    public static boolean night(long time) {
        // floorMod keeps negative times in range, e.g. -1 maps to 23999, which counts as night.
        return Math.floorMod(time, DAY_LENGTH) >= NIGHT_START;
    }

    public static long number(long time) {
        return Math.floorDiv(time, DAY_LENGTH);
    }

    /** Returns true when the active event changed. */
    public boolean advance(long time, double random, int type, double chance) {
        Event previous = active;
        // Clears the event at daybreak, or once the night number has moved past activeNight, so an
        // event never carries into another night.
        if (!night(time) || active != Event.NONE && activeNight != number(time)) active = Event.NONE;
        // lastNight is set even when the roll fails, so the night gets only one roll.
        if (night(time) && number(time) > lastNight && active == Event.NONE) {
            lastNight = number(time);
            // E.g. random 0.01 with chance 0.02 and type 4: floorMod gives 1, so values()[2] is
            // BLOOD_HUNT. A negative type also maps into 0 to 2.
            if (random < chance) { active = Event.values()[1 + Math.floorMod(type, 3)]; activeNight = lastNight; }
        }
        // Only the event is compared; callers that must notice the same event on a new night also
        // compare activeNight.
        return previous != active;
    }

    public boolean start(long time, Event event) {
        if (night(time) && event != Event.NONE && active == Event.NONE && number(time) > lastNight) {
            lastNight = activeNight = number(time);
            active = event;
            return true;
        }
        return false;
    }

    /** Test activation; checked against the last started night instead of the last rolled night. */
    public boolean force(long time, Event event, long lastDebugNight) {
        // Compared against a caller-supplied last started night, so forcing still works on a night
        // whose natural roll failed.
        if (night(time) && event != Event.NONE && active == Event.NONE && number(time) > lastDebugNight) {
            // Math.max never moves lastNight backwards, and it marks this night as rolled so
            // advance will not roll over the forced event.
            lastNight = Math.max(lastNight, number(time));
            activeNight = number(time);
            active = event;
            return true;
        }
        return false;
    }

    public boolean stop() {
        boolean changed = active != Event.NONE;
        // lastNight and activeNight are left unchanged.
        active = Event.NONE; return changed;
    }

    public static long remaining(long time) {
        // E.g. 20000 gives 24000 - 20000 = 4000.
        return night(time) ? DAY_LENGTH - Math.floorMod(time, DAY_LENGTH) : 0;
    }
}
