/*
 * Adds an item cost to a check that already passed. which values 0, 1 and 2 pick holy garlic,
 * vampire heart or white moon amulet, and one of that item is taken from the hotbar. Any other
 * value passes with no cost, and a failed check stays failed.
 */
package co.ralsaren.items;

/** Consumes a required hotbar item once the original check has passed. */
public final class HolyGarlicTotemGate {
    private HolyGarlicTotemGate() {
    }

    public static boolean gate(boolean vanillaSuccess, Object player, int which) {
        if (!vanillaSuccess) return false;
        String id;
        String feedback;
        if (which == 0) {
            id = "vco_hunter_patrols:holy_garlic";
            feedback = "holy_garlic";
        } else if (which == 1) {
            id = "vco_hunter_patrols:vampire_heart";
            feedback = "vampire_heart";
        } else if (which == 2) {
            id = "vco_hunter_patrols:white_moon_amulet";
            feedback = "white_moon_amulet";
        } else {
            return true;
        }
        boolean consumed = VcoItems.consumeFromHotbar(player, id);
        // Messages are sent in both cases, for example "vco.totem.holy_garlic_used" or
        // "vco.totem.vampire_heart_required".
        VcoItems.send(player, "vco.totem." + feedback + (consumed ? "_used" : "_required"));
        return consumed;
    }
}
