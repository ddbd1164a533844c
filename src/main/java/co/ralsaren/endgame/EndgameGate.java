/*
 * Decides whether a player may receive the endgame advancements. A player is ready only if they
 * are not a spectator, their server is present, all 11 listed "vco_hunter_raids" advancements are
 * done, and every loaded advancement in the "vco_hunter_raids" or "vco_hunter_patrols" namespace
 * is done, except the endgame ones. unlock and complete grant criteria only when this check
 * passes.
 */
package co.ralsaren.endgame;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class EndgameGate {
    /**
     * Checked by exact id in the "vco_hunter_raids" namespace. If one of these advancements is not
     * loaded, done returns false, so the player is never ready.
     */
    public static final String[] PREVIOUS = {"root", "wandering_patrol", "voluntary_exile", "great_killing", "village_control", "village_defender", "village_failure", "village_knight", "village_prince", "village_raider", "genghis_khan"};

    public static boolean ready(ServerPlayer player) {
        if (player.isSpectator() || player.getServer() == null) return false;
        for (String id : PREVIOUS) if (!done(player, "vco_hunter_raids", id)) return false;
        for (AdvancementHolder advancement : player.getServer().getAdvancements().getAllAdvancements()) {
            String namespace = advancement.id().getNamespace();
            if (!namespace.equals("vco_hunter_raids") && !namespace.equals("vco_hunter_patrols")) continue;
            // For example, one unfinished advancement in "vco_hunter_patrols" makes the player not
            // ready.
            if (!isEndgame(advancement.id()) && !player.getAdvancements().getOrStartProgress(advancement).isDone()) return false;
        }
        return true;
    }

    /** Endgame advancements, which are not required by the ready check. */
    private static boolean isEndgame(ResourceLocation id) {
        // This path is excluded in any namespace, while the other paths below are excluded only
        // under "vco_hunter_raids".
        if (id.getPath().equals("one_man_not_warrior")) return true;
        return id.getNamespace().equals("vco_hunter_raids") && (
                id.getPath().equals("endgame_unlocked")
                || id.getPath().equals("one_man_army")
                || id.getPath().equals("wanted")
                || EndgameIds.matches(id.getPath(), "three_banners"));
    }

    private static boolean done(ServerPlayer player, String namespace, String path) {
        AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath(namespace, path));
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    public static void unlock(ServerPlayer player) {
        if (ready(player)) award(player, "endgame_unlocked", "all_previous");
    }

    public static void complete(ServerPlayer player, String endgameAdvancement) {
        if (ready(player)) {
            // Grants "endgame_unlocked" before the requested advancement is awarded.
            unlock(player);
            award(player, endgameAdvancement, "completed");
        }
    }

    private static void award(ServerPlayer player, String path, String criterion) {
        AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", path));
        // An advancement that is not loaded is skipped without error.
        if (advancement != null) player.getAdvancements().award(advancement, criterion);
    }
}
