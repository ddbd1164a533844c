/*
 * Maps Vampirism and Werewolves factions to the small integer codes used across the warfare
 * package: 0 for hunter, 1 for vampire, 2 for werewolf, and -1 for anything else. It also reads
 * the patrol and raid flags stored in an entity's persistent data, links each faction to its lunar
 * event, and gives the official village banner for each code.
 */
package co.ralsaren.warfare;

import co.ralsaren.lunar.LunarCycle;
import co.ralsaren.lunar.LunarEvents;
import co.ralsaren.patch.VcoPatchHooks;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.werewolves.api.WReference;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

public final class WarfareFactions {
    /**
     * Each name sits at its faction code's index, and the names also form the NBT keys and
     * advancement criteria.
     */
    public static final String[] NAMES = {"hunter", "vampire", "werewolf"};

    public static CompoundTag tag(Entity entity) {
        // Flags go into persistent data, so they are saved with the entity.
        return ((IEntityExtension) entity).getPersistentData();
    }

    public static int faction(IFaction<?> faction) {
        // Factions are compared by identity with the API singletons.
        if (faction == VReference.HUNTER_FACTION) return 0;
        if (faction == VReference.VAMPIRE_FACTION) return 1;
        if (faction == WReference.WEREWOLF_FACTION) return 2;
        return -1;
    }

    public static int faction(Entity entity) {
        return VcoPatchHooks.faction(entity);
    }

    public static boolean leader(Entity entity) {
        for (String name : NAMES) {
            if (tag(entity).getBoolean("vco_" + name + "_patrol_leader")) return true;
        }
        return false;
    }

    public static boolean patrol(Entity entity) {
        for (String name : NAMES) {
            // A patrol member is any mob marked as a leader or an escort of any faction.
            if (tag(entity).getBoolean("vco_" + name + "_patrol_leader") || tag(entity).getBoolean("vco_" + name + "_patrol_escort")) return true;
        }
        return false;
    }

    public static boolean managed(Entity entity) {
        return patrol(entity) || tag(entity).getBoolean("vco_raid_aggressor");
    }

    /**
     * Each faction is boosted only during its own lunar event. For example, a vampire during the
     * Great Hunt gets false.
     */
    public static boolean lunar(ServerLevel level, int faction) {
        LunarCycle.Event event = LunarEvents.active(level);
        return (faction == 0 && event == LunarCycle.Event.GREAT_HUNT)
            || (faction == 1 && event == LunarCycle.Event.BLOOD_HUNT)
            || (faction == 2 && event == LunarCycle.Event.WOLF_MOON);
    }

    public static ItemStack banner(ServerLevel level, int faction) {
        return switch (faction) {
            case 0 -> VReference.HUNTER_FACTION.getVillageData().getBanner(level.registryAccess());
            case 1 -> VReference.VAMPIRE_FACTION.getVillageData().getBanner(level.registryAccess());
            case 2 -> WReference.WEREWOLF_FACTION.getVillageData().getBanner(level.registryAccess());
            // Codes outside 0 to 2 give an empty stack, which no real banner matches.
            default -> ItemStack.EMPTY;
        };
    }
}
