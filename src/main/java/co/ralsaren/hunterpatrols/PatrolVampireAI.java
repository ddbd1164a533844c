/*
 * For a vampire carrying the vampire patrol escort flag, calls defendVillage with null; unflagged
 * vampires are left unchanged.
 */
package co.ralsaren.hunterpatrols;

import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;

public final class PatrolVampireAI {
    private PatrolVampireAI() {
    }

    public static void keepPatrolVampireBrave(BasicVampireEntity vampire) {
        if (!vampire.getPersistentData().getBoolean("vco_vampire_patrol_escort")) {
            return;
        }

        vampire.defendVillage(null);
    }
}
