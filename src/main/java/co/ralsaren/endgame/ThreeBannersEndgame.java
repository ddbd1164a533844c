/*
 * After a won raid, grants criteria of the vco_hunter_raids:three_banners advancement, reaching
 * the totem, ledger, server, players and the Vampirism faction registry only through reflection.
 * The capturing faction's ID path picks a criterion (werewolf, vampire or hunter). That criterion
 * goes to each eligible online player in the totem's level within 128 blocks of its centre. If the
 * player's own faction criterion differs, it is granted too. Helpers find a public method by name
 * and argument compatibility and invoke it.
 */
package co.ralsaren.endgame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public final class ThreeBannersEndgame {
    private static final String NS = "vco_hunter_raids";
    private static final String ADV = "three_banners";

    /**
     * Squared distances are compared, so no square root is needed; 128 squared is 16384.
     */
    private static final double MAX_DISTANCE_SQR = 128.0 * 128.0;

    private ThreeBannersEndgame() {
    }

    public static void record(Object totemObj, Object ledgerObj, boolean won) {
        // Losses and null inputs return before any reflection runs.
        if (!won || totemObj == null || ledgerObj == null) return;

        try {
            Object factionObj = call(totemObj, "getCapturingFaction");
            String criterion = criterionFromFaction(factionObj);
            if (criterion == null) return;

            Object levelObj = call(totemObj, "getLevel");
            if (levelObj == null) return;

            Object server = call(levelObj, "getServer");
            if (server == null) return;

            Object playerList = call(server, "getPlayerList");
            if (playerList == null) return;

            Object posObj = call(totemObj, "getBlockPos");
            // Adding 0.5 measures from the block's centre: a totem at x = 10 gives tx = 10.5.
            double tx = ((Number) call(posObj, "getX")).doubleValue() + 0.5D;
            double ty = ((Number) call(posObj, "getY")).doubleValue() + 0.5D;
            double tz = ((Number) call(posObj, "getZ")).doubleValue() + 0.5D;

            // getField finds only public fields, so the ledger's eligible field must stay public.
            Field eligibleField = ledgerObj.getClass().getField("eligible");
            Object eligibleObj = eligibleField.get(ledgerObj);

            // A value that is not Iterable ends the whole award without output.
            if (!(eligibleObj instanceof Iterable<?> eligible)) return;

            for (Object raw : eligible) {
                if (!(raw instanceof UUID uuid)) continue;

                Object player = call(playerList, "getPlayer", uuid);
                if (player == null) continue;

                // Tylko gracze w tym samym wymiarze i w promieniu 128 bloków od totemu.
                Object playerLevel = call(player, "level");
                // This compares by identity, so the player must be in the same level object as the
                // totem.
                if (playerLevel != levelObj) continue;

                Object distanceObj = call(player, "distanceToSqr", tx, ty, tz);
                // Only larger distances are skipped, so a player exactly 128 blocks away (16384)
                // still qualifies.
                if (!(distanceObj instanceof Number distance) || distance.doubleValue() > MAX_DISTANCE_SQR) {
                    continue;
                }

                award(server, player, criterion);

                // Dodatkowo nadaj kryterium odpowiadające frakcji samego gracza.
                String playerCriterion = playerFactionCriterion(player);
                if (playerCriterion != null && !playerCriterion.equals(criterion)) {
                    award(server, player, playerCriterion);
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable stops awarding for the remaining players on any missing method,
            // failed cast or exception from an invoked call, but never passes the error to the
            // caller.
            System.err.println("[VCO] Three Banners tracking failed: " + ex);
        }
    }

    /**
     * Returns null on any failure, including absent Vampirism classes, so the player's own faction
     * is simply not awarded.
     */
    private static String playerFactionCriterion(Object player) {
        try {
            Class<?> api = Class.forName("de.teamlapen.vampirism.api.VampirismAPI");
            Object registry = callStatic(api, "factionRegistry");
            if (registry == null) return null;

            Object faction = call(registry, "getFaction", player);
            return criterionFromFaction(faction);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String criterionFromFaction(Object factionObj) throws Exception {
        if (factionObj == null) return null;

        Object idObj = call(factionObj, "getID");
        if (idObj == null) return null;

        Object pathObj = call(idObj, "getPath");
        String path = pathObj == null ? null : String.valueOf(pathObj);

        return criterion(path);
    }

    /**
     * The checks match substrings in order, so a path containing both "vampire" and "hunter" maps
     * to vampire. Other paths give null, which makes record return early.
     */
    private static String criterion(String path) {
        if (path == null) return null;

        String lower = path.toLowerCase(Locale.ROOT);

        if (lower.contains("werewolf")) return "werewolf";
        if (lower.contains("vampire")) return "vampire";
        if (lower.contains("hunter")) return "hunter";

        return null;
    }

    private static void award(Object server, Object player, String criterion) throws Exception {
        Object advancements = call(server, "getAdvancements");
        Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
        // The advancement is looked up again for each award, and an unknown id returns without
        // granting anything.
        Object id = callStatic(rl, "fromNamespaceAndPath", NS, ADV);
        Object advancement = call(advancements, "get", id);
        if (advancement == null) return;

        Object progress = call(player, "getAdvancements");
        call(progress, "award", advancement, criterion);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // A null target gives null instead of throwing; a missing method throws
        // NoSuchMethodException.
        if (target == null) return null;

        Method method = find(target.getClass(), name, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }

        return method.invoke(target, args);
    }

    private static Object callStatic(Class<?> target, String name, Object... args) throws Exception {
        Method method = find(target, name, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getName() + "." + name);
        }

        return method.invoke(null, args);
    }

    private static Method find(Class<?> type, String name, Object[] args) {
        // Public methods, inherited ones included, are searched, and the first compatible one in
        // getMethods order is used. That order is unspecified, so overloads that accept the same
        // arguments may resolve either way.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) continue;
            if (method.getParameterCount() != args.length) continue;

            Class<?>[] parameterTypes = method.getParameterTypes();
            boolean compatible = true;

            for (int i = 0; i < parameterTypes.length; i++) {
                if (!compatible(parameterTypes[i], args[i])) {
                    compatible = false;
                    break;
                }
            }

            if (compatible) return method;
        }

        return null;
    }

    private static boolean compatible(Class<?> parameterType, Object arg) {
        // null fits only reference parameters.
        if (arg == null) return !parameterType.isPrimitive();

        Class<?> argType = arg.getClass();

        if (!parameterType.isPrimitive()) {
            return parameterType.isAssignableFrom(argType);
        }

        // Boxed arguments fit primitives by widening. A Byte fits byte, short or int; a Short fits
        // short or int; any Number fits long, float or double. The Double coordinates passed to
        // distanceToSqr therefore match double parameters.
        return parameterType == boolean.class && argType == Boolean.class
                || parameterType == byte.class && argType == Byte.class
                || parameterType == short.class && (argType == Short.class || argType == Byte.class)
                || parameterType == int.class && (argType == Integer.class || argType == Short.class || argType == Byte.class)
                || parameterType == long.class && Number.class.isAssignableFrom(argType)
                || parameterType == float.class && Number.class.isAssignableFrom(argType)
                || parameterType == double.class && Number.class.isAssignableFrom(argType)
                || parameterType == char.class && argType == Character.class;
    }
}
