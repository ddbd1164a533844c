/*
 * Picks random display names for faction mobs from fixed lists of eight per faction, and checks
 * whether a name belongs to a faction list or to the two-word legacy format. Joining mobs are
 * passed to IdentityPatch. For two Vampirism advanced mob classes, a chosen name can be written
 * straight into the entity's synced data through reflection.
 */
package co.ralsaren.warfare;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Mob;

public final class WarfareNameFix {
    private static final String[][] NAMES = {
        {"Dreaded Mistadon", "Pendragon Helsing", "Pyromanic Pik", "Terrible Twig", "Ironhearted Ashford", "Fearless Stoneheart", "Scarred Blackthorn", "Stormborn Crowley"},
        {"Ruthless Grimwald", "Dreaded Ravenmoor", "Nightbound Duskwalker", "Ashen Blackthorn", "Grim Thorne", "Silent Moonfall", "Relentless Crowley", "Vengeful Winterbane"},
        {"Frostborn Silverfang", "Vengeful Redclaw", "Stormborn Moonfall", "Scarred Winterbane", "Ruthless Stonefang", "Nightbound Wildclaw", "Dreaded Greyfang", "Silent Frostclaw"}
    };
    private static final String[] LEGACY_FIRST = {"Dreaded", "Pendragon", "Pyromanic", "Terrible", "Grim", "Silent", "Ruthless", "Frostborn", "Scarred", "Relentless", "Nightbound", "Ironhearted", "Ashen", "Fearless", "Stormborn", "Vengeful"};
    private static final String[] LEGACY_LAST = {"Mistadon", "Helsing", "Pik", "Twig", "Blackthorn", "Ravenmoor", "Silverfang", "Ashford", "Grimwald", "Duskwalker", "Thorne", "Winterbane", "Crowley", "Stoneheart", "Redclaw", "Moonfall"};
    /**
     * Makes sure the reflection failure is printed once, not on every mob.
     */
    private static boolean nativeNameErrorLogged;

    private WarfareNameFix() {
    }

    public static String generate(Mob mob) {
        int faction = WarfareFactions.faction(mob);
        // An unknown faction falls back to the hunter names, so a name is always returned.
        if (faction < 0 || faction >= NAMES.length) faction = 0;
        String[] names = NAMES[faction];
        return names[ThreadLocalRandom.current().nextInt(names.length)];
    }

    private static boolean inFaction(String name, int faction) {
        if (faction < 0 || faction >= NAMES.length) return false;
        for (String option : NAMES[faction]) {
            if (option.equals(name)) return true;
        }
        return false;
    }

    private static boolean legacy(String name) {
        int space = name.indexOf(' ');
        // The name must be exactly two non-empty words separated by a single space. For example,
        // "Grim Thorne" passes, but "Grim" and "Grim  Thorne" do not.
        if (space < 1 || space == name.length() - 1 || name.indexOf(' ', space + 1) != -1) return false;
        String first = name.substring(0, space);
        String last = name.substring(space + 1);
        boolean hasFirst = false;
        boolean hasLast = false;
        for (String option : LEGACY_FIRST) {
            if (option.equals(first)) {
                hasFirst = true;
                break;
            }
        }
        for (String option : LEGACY_LAST) {
            if (option.equals(last)) {
                hasLast = true;
                break;
            }
        }
        // Each word is checked on its own list, so mixed pairs not found in NAMES, such as "Ashen
        // Pik", also count as legacy.
        return hasFirst && hasLast;
    }

    public static void onJoin(Mob mob) {
        IdentityPatch.fix(mob);
    }

    private static void syncVampirismName(Mob mob, String name) {
        String type = mob.getClass().getName();
        // Only these two exact classes are handled, because the static NAME field is read from the
        // mob's own class.
        if (!type.equals("de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity")
            && !type.equals("de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity")) {
            return;
        }
        try {
            Field field = mob.getClass().getDeclaredField("NAME");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            EntityDataAccessor<String> accessor = (EntityDataAccessor<String>) field.get(null);
            mob.getEntityData().set(accessor, name);
        } catch (ReflectiveOperationException | SecurityException exception) {
            if (!nativeNameErrorLogged) {
                nativeNameErrorLogged = true;
                System.err.println("[VCO] Failed to synchronize native Vampirism advanced mob name: " + exception);
            }
        }
    }
}
