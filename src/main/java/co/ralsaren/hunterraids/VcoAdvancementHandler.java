/*
 * Awards this mod's advancements from server player ticks, checked once every 20 game ticks.
 * Tagged patrol leaders within 32 blocks trigger the patrol advancement. For the totem near the
 * player, LAST_CONTROL holds the last controlling faction seen, so a change while the player stays
 * at the same totem counts as a capture or a loss. ACTIVE_RAID records the player's and the
 * controlling faction when a bad-omen raid is first seen, and compares them with the controller
 * once the raid flag clears to award defence, capture or loss. Factions are compared by ID
 * strings, and failures are swallowed, so a failed check has no effect.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Tracks patrol and village advancement paths by watching nearby totems from player ticks. */
@EventBusSubscriber(modid = "vco_hunter_raids")
public final class VcoAdvancementHandler {

    /**
     * Per player, the bad-omen raid being watched; the entry stays until that same totem is seen
     * without the raid flag, even if the player walks away.
     */
    private static final Map<UUID, RaidState> ACTIVE_RAID = new ConcurrentHashMap<>();
    /**
     * Per player, the controlling faction last seen at the totem near them; dropped when no totem
     * is near.
     */
    private static final Map<UUID, ControlState> LAST_CONTROL = new ConcurrentHashMap<>();

    private VcoAdvancementHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        try {
            Object entity = invoke0(event, "getEntity");
            if (entity == null || !entity.getClass().getName().equals("net.minecraft.server.level.ServerPlayer")) return;
            Object level = invoke0(entity, "level");
            long gameTime = ((Number) invoke0(level, "getGameTime")).longValue();
            if (gameTime % 20L != 0L) return;
            UUID playerId = (UUID) invoke0(entity, "getUUID");

            // Checked before the totem lookup, so patrol awards happen even away from any village.
            if (nearPatrol(entity, level, 32.0D)) {
                award(entity, "root", "root");
                award(entity, "wandering_patrol", "meet_patrol");
            }

            Object result = callTotemNear(level, invoke0(entity, "blockPosition"));
            // Also covers a null result when TotemHelper has no matching method.
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) {
                LAST_CONTROL.remove(playerId);
                return;
            }
            Object totem = optional.get();
            String key = String.valueOf(invoke0(invoke0(totem, "getBlockPos"), "asLong"));
            String controlling = factionId(invoke0(totem, "getControllingFaction"));
            String capturing = factionId(invoke0(totem, "getCapturingFaction"));
            String playerFaction = playerFactionId(entity);
            boolean badOmen = capturing != null && Boolean.TRUE.equals(invoke0(totem, "isRaidTriggeredByBadOmen"));

            ControlState previous = LAST_CONTROL.get(playerId);
            // Seeing a totem first, or a different one, only records control; for example, control
            // changing from null to hunter while a hunter player stays at the same totem gives the
            // capture award.
            if (previous == null || !previous.totemKey.equals(key)) {
                LAST_CONTROL.put(playerId, new ControlState(key, controlling));
            } else if (!same(previous.controlFaction, controlling)) {
                LAST_CONTROL.put(playerId, new ControlState(key, controlling));
                // No award when the player has no faction or the totem lost its controller.
                if (playerFaction != null && controlling != null) {
                    award(entity, "root", "root");
                    if (controlling.equals(playerFaction)) {
                        award(entity, "village_control", "capture_village");
                        VcoCaptureProgress.recordCaptureAndAward(entity, key);
                    } else {
                        award(entity, "village_failure", "lose_village");
                    }
                }
            }

            RaidState raidState = ACTIVE_RAID.get(playerId);
            // While the raid flag is set, only the first sighting at a totem is recorded, and
            // every check returns here before the end-of-raid logic.
            if (badOmen) {
                if (raidState == null || !raidState.totemKey.equals(key)) {
                    ACTIVE_RAID.put(playerId, new RaidState(key, playerFaction, controlling));
                }
                return;
            }
            // The raid counts as ended only at the recorded totem; for example, a vampire player
            // with vampire control before and after defends, a hunter player with vampire control
            // before and hunter control after captures.
            if (raidState != null && raidState.totemKey.equals(key)) {
                ACTIVE_RAID.remove(playerId);
                award(entity, "root", "root");
                // Defence needs a player faction that controlled the totem both before and after
                // the raid.
                boolean defended = raidState.playerFaction != null
                        && raidState.playerFaction.equals(raidState.initialControlFaction)
                        && raidState.playerFaction.equals(controlling);
                if (defended) {
                    award(entity, "village_defender", "defend_village");
                    // Each defence grants at most one further criterion in each chain, from raid_1
                    // up to raid_10 or raid_25.
                    awardNext(entity, "village_knight", "raid_", 10);
                    awardNext(entity, "village_prince", "raid_", 25);
                } else if (raidState.playerFaction != null && controlling != null) {
                    if (controlling.equals(raidState.playerFaction)
                            && !same(raidState.initialControlFaction, controlling)) {
                        award(entity, "village_control", "capture_village");
                    } else if (raidState.playerFaction.equals(raidState.initialControlFaction)
                            && !controlling.equals(raidState.playerFaction)) {
                        award(entity, "village_failure", "lose_village");
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean same(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Tries each public static one-argument get until one returns a non-null handler; null when no
     * handler is found or anything fails.
     */
    private static String playerFactionId(Object player) {
        try {
            Class<?> handlerClass = Class.forName("de.teamlapen.vampirism.entity.factions.FactionPlayerHandler");
            Object handler = null;
            for (Method method : handlerClass.getMethods()) {
                if (method.getName().equals("get")
                        && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1) {
                    try {
                        handler = method.invoke(null, player);
                        if (handler != null) break;
                    } catch (Throwable ignored) {}
                }
            }
            if (handler == null) return null;
            return factionId(invoke0(handler, "getCurrentFaction"));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the ID's toString; null for a null faction, a null ID, or a failed call.
     */
    private static String factionId(Object faction) {
        if (faction == null) return null;
        try {
            Object id = invoke0(faction, "getID");
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Stops at the first criterion for which award returns true; if none does, nothing is granted.
     */
    private static void awardNext(Object player, String base, String prefix, int max) {
        for (int i = 1; i <= max; i++) {
            if (award(player, base, prefix + i)) return;
        }
    }

    /**
     * Compares squared distances, so radius 32 gives 1024: offsets 20, 10 and 20 give 400 + 100 +
     * 400 = 900, which is within range.
     */
    private static boolean nearPatrol(Object player, Object level, double radius) {
        try {
            double px = num(invoke0(player, "getX"));
            double py = num(invoke0(player, "getY"));
            double pz = num(invoke0(player, "getZ"));
            double r2 = radius * radius;
            for (Object entity : allEntities(level)) {
                Object data = invoke0(entity, "getPersistentData");
                if (data == null) continue;
                boolean leader = Boolean.TRUE.equals(invoke(data, "getBoolean", new Class<?>[]{String.class}, "vco_hunter_patrol_leader"))
                        || Boolean.TRUE.equals(invoke(data, "getBoolean", new Class<?>[]{String.class}, "vco_vampire_patrol_leader"))
                        || PatrolAdvancementSupport.isWerewolfLeaderTag(data);
                if (!leader) continue;
                double dx = num(invoke0(entity, "getX")) - px;
                double dy = num(invoke0(entity, "getY")) - py;
                double dz = num(invoke0(entity, "getZ")) - pz;
                if (dx * dx + dy * dy + dz * dz <= r2) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Builds vco_hunter_raids:id with fromNamespaceAndPath, falling back to parse, then uses the
     * first one-argument get that returns the advancement and the first two-argument award that
     * does not throw. Returns true when award returns true or a non-Boolean value, and false on a
     * missing server, advancement or usable award method.
     */
    private static boolean award(Object player, String id, String criterion) {
        try {
            Object server = invoke0(player, "getServer");
            if (server == null) return false;
            Object manager = invoke0(server, "getAdvancements");
            Class<?> rlClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Object rl;
            try {
                rl = rlClass.getMethod("fromNamespaceAndPath", String.class, String.class).invoke(null, "vco_hunter_raids", id);
            } catch (Throwable ignored) {
                rl = rlClass.getMethod("parse", String.class).invoke(null, "vco_hunter_raids:" + id);
            }
            Object advancement = null;
            for (Method method : manager.getClass().getMethods()) {
                if (method.getName().equals("get") && method.getParameterCount() == 1) {
                    try {
                        advancement = method.invoke(manager, rl);
                        if (advancement != null) break;
                    } catch (Throwable ignored) {}
                }
            }
            if (advancement == null) return false;
            Object advancements = invoke0(player, "getAdvancements");
            for (Method method : advancements.getClass().getMethods()) {
                if (method.getName().equals("award") && method.getParameterCount() == 2) {
                    try {
                        Object result = method.invoke(advancements, advancement, criterion);
                        return !(result instanceof Boolean) || Boolean.TRUE.equals(result);
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * First public static getTotemNearPos with three parameters, called with the level, position
     * and true; null when none exists.
     */
    private static Object callTotemNear(Object level, Object pos) throws Exception {
        Class<?> helper = Class.forName("de.teamlapen.vampirism.util.TotemHelper");
        for (Method method : helper.getMethods()) {
            if (method.getName().equals("getTotemNearPos") && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 3) {
                return method.invoke(null, level, pos, true);
            }
        }
        return null;
    }

    /**
     * An empty list means callers see no entities when the level call fails or returns a
     * non-Iterable.
     */
    private static Iterable<?> allEntities(Object level) throws Exception {
        try {
            Object result = invoke0(level, "getAllEntities");
            if (result instanceof Iterable<?> iterable) return iterable;
        } catch (Throwable ignored) {}
        return List.of();
    }

    /**
     * A null or non-Number value throws here, which the callers' catch blocks absorb.
     */
    private static double num(Object value) { return ((Number) value).doubleValue(); }

    /**
     * First zero-argument match up the class chain, made accessible before each call.
     */
    private static Object invoke0(Object target, String method) throws Exception {
        Method found = find(target.getClass(), method, 0);
        if (found == null) throw new NoSuchMethodException(method);
        found.setAccessible(true);
        return found.invoke(target);
    }

    /**
     * Exact public signature first, then the first method with that name and argument count up the
     * class chain.
     */
    private static Object invoke(Object target, String method, Class<?>[] types, Object... args) throws Exception {
        try { return target.getClass().getMethod(method, types).invoke(target, args); }
        catch (NoSuchMethodException ignored) {
            Method found = find(target.getClass(), method, args.length);
            if (found == null) throw ignored;
            found.setAccessible(true);
            return found.invoke(target, args);
        }
    }

    /**
     * Subclass methods are searched before superclass methods.
     */
    private static Method find(Class<?> type, String method, int count) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method entry : current.getDeclaredMethods()) {
                if (entry.getName().equals(method) && entry.getParameterCount() == count) return entry;
            }
        }
        return null;
    }

    /**
     * Faction IDs captured when the raid is first seen; either may be null.
     */
    private static final class RaidState {
        final String totemKey;
        final String playerFaction;
        final String initialControlFaction;
        RaidState(String totemKey, String playerFaction, String initialControlFaction) {
            this.totemKey = totemKey; this.playerFaction = playerFaction; this.initialControlFaction = initialControlFaction;
        }
    }

    /**
     * Totem key and controlling faction ID last seen by one player; the faction may be null.
     */
    private static final class ControlState {
        final String totemKey;
        final String controlFaction;
        ControlState(String totemKey, String controlFaction) {
            this.totemKey = totemKey; this.controlFaction = controlFaction;
        }
    }
}
