/*
 * Matches an advancement path against an expected value's string form, and also accepts
 * "one_man_not_warrior".
 */
package co.ralsaren.endgame;

public final class EndgameIds {
    private EndgameIds() {
    }

    public static boolean matches(String actual, Object expected) {
        if (actual == null) return false;
        return actual.equals(String.valueOf(expected)) || actual.equals("one_man_not_warrior");
    }
}
