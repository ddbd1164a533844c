/*
 * Runs a totem upgrade that widens a fog-vision zone around village totems, calling every game and
 * mod class through reflection. handleAction checks the requesting player, the totem and the
 * stored village tag, takes iron and gold, and raises the village's FogVisionBlocks count by one;
 * syncExtra copies that count into bits 6 to 11 of slot 25 of a data container. On every tenth
 * call, serverTick computes a packed state for each online player with playerState, and sends it
 * through FogVisionNetwork only when it differs from the last value recorded in LAST_SENT. The
 * invoke, invokeStatic, find and matches helpers resolve methods by name and argument types at run
 * time.
 */
package co.ralsaren.totem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FogVisionSupport {

    /**
     * Integer key in each village tag that holds the bought extra blocks; all three public paths
     * read it.
     */
    public static final String KEY = "FogVisionBlocks";
    /**
     * handleAction handles only this action code; any other code returns -1.
     */
    public static final int ACTION_BUY = 38;
    /**
     * Upper bound of the count; clamp caps read values to 0..32, and 32 still fits the six bits
     * used in both packed layouts.
     */
    public static final int MAX_BLOCKS = 32;
    /**
     * Ingots of each kind removed per purchase; both amounts must be available before either is
     * taken.
     */
    public static final int COST_IRON = 4;
    public static final int COST_GOLD = 4;

    /**
     * Last state sent to each player, keyed by UUID text. Only serverTick touches it, and it drops
     * players no longer listed, so a rejoining player gets a fresh send.
     */
    private static final Map<String, Integer> LAST_SENT = new HashMap<>();

    /**
     * Counts serverTick calls; it is reset to 0 whenever the work runs, so the work happens on
     * every tenth call.
     */
    private static int tickCounter;

    private FogVisionSupport() {
    }

    /**
     * Tries to buy one more fog-vision block for the totem at pos. Returns -1 when action is not
     * ACTION_BUY, 1 after a purchase, and 0 when a check fails or a reflective call throws. The
     * checks run in this order: tier at least 5; a faction-1 TotemBlockEntity at pos that the
     * player is authorized for; a village tag whose Level6CoreFaction is 1 and SpecialProtection
     * is 7; a count below MAX_BLOCKS; then enough ingots.
     */
    public static int handleAction(
            Object player,
            Object pos,
            int action
    ) {

        if (action != ACTION_BUY) {
            return -1;
        }

        try {

            // The tier comes from TotemExtraSupport.tier(player, pos); tier 4, for example,
            // returns 0 here with no message.
            final int tier =
                    ((Number) invokeStatic(
                            "co.ralsaren.totem.TotemExtraSupport",
                            "tier",
                            player,
                            pos
                    )).intValue();

            if (tier < 5) {
                return 0;
            }

            final Object level =
                    invoke(player, "serverLevel");

            // invoke throws on a null level, and the catch turns that into 0.
            final Object totem =
                    invoke(level, "getBlockEntity", pos);

            // The class name is compared as an exact string, so subclasses of TotemBlockEntity are
            // rejected too.
            if (
                    totem == null
                            || !"de.teamlapen.vampirism.blockentity.TotemBlockEntity"
                            .equals(totem.getClass().getName())
            ) {
                return 0;
            }

            if (!authorized(player, totem)) {
                return 0;
            }

            final int faction =
                    factionOfTotem(totem);

            if (faction != 1) {
                return 0;
            }

            final Object store =
                    invokeStatic(
                            "co.ralsaren.totem.TotemStore",
                            "get",
                            level
                    );

            // The village tag is looked up by the totem position packed into a long, the same key
            // form that playerState parses back with BlockPos.of.
            final long packed =
                    ((Number) invoke(pos, "asLong")).longValue();

            final Object tag =
                    invoke(store, "village", packed);

            if (!hasMatchingCore(tag, 1)) {
                return 0;
            }

            if (
                    ((Number) invoke(
                            tag,
                            "getInt",
                            "SpecialProtection"
                    )).intValue()
                            != 7
            ) {
                return 0;
            }

            // The stored value is clamped to 0..32, so a stored 40 reads as 32 and hits the max
            // message.
            final int current =
                    clamp(
                            ((Number) invoke(
                                    tag,
                                    "getInt",
                                    KEY
                            )).intValue()
                    );

            if (current >= MAX_BLOCKS) {
                message(
                        player,
                        "vco.totem.fog_vision_max"
                );
                return 0;
            }

            final Object iron =
                    staticField(
                            "net.minecraft.world.item.Items",
                            "IRON_INGOT"
                    );

            final Object gold =
                    staticField(
                            "net.minecraft.world.item.Items",
                            "GOLD_INGOT"
                    );

            // Both counts are checked before anything is removed, so a player with 4 iron but 3
            // gold loses nothing and gets the not-enough message.
            if (
                    available(player, iron) < COST_IRON
                            || available(player, gold) < COST_GOLD
            ) {
                message(
                        player,
                        "vco.totem.fog_vision_not_enough"
                );
                return 0;
            }

            remove(player, iron, COST_IRON);
            remove(player, gold, COST_GOLD);

            // next is at most 32, because current is below 32 at this point.
            final int next = current + 1;

            invoke(tag, "putInt", KEY, next);
            // Marks the store dirty so the changed tag is saved with the level.
            invoke(store, "setDirty");

            // play and message swallow their own errors, so a failure in either cannot turn a
            // finished purchase into 0.
            play(level, pos);

            message(
                    player,
                    "vco.totem.fog_vision_upgraded",
                    next
            );

            return 1;

        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Writes the totem's fog count into bits 6 to 11 of container slot 25 and keeps the other bits
     * of that slot. The count stays 0 when pos holds no faction-1 TotemBlockEntity or the village
     * tag lacks a matching core; unlike handleAction, this path does not check SpecialProtection.
     * If any reflective call throws, slot 25 is left unchanged.
     */
    public static void syncExtra(
            Object player,
            Object pos,
            Object container
    ) {

        try {

            final int baseExtra =
                    ((Number) invoke(
                            container,
                            "get",
                            25
                    )).intValue();

            int fog = 0;

            final Object level =
                    invoke(player, "serverLevel");

            final Object totem =
                    invoke(level, "getBlockEntity", pos);

            if (
                    totem != null
                            && "de.teamlapen.vampirism.blockentity.TotemBlockEntity"
                            .equals(totem.getClass().getName())
            ) {

                final int faction =
                        factionOfTotem(totem);

                if (faction == 1) {

                    final Object store =
                            invokeStatic(
                                    "co.ralsaren.totem.TotemStore",
                                    "get",
                                    level
                            );

                    final long packed =
                            ((Number) invoke(
                                    pos,
                                    "asLong"
                            )).longValue();

                    final Object tag =
                            invoke(store, "village", packed);

                    if (hasMatchingCore(tag, 1)) {
                        fog = clamp(
                                ((Number) invoke(
                                        tag,
                                        "getInt",
                                        KEY
                                )).intValue()
                        );
                    }
                }
            }

            // Clears bits 6..11 with ~0xFC0 and ors in the count. For example, base 0x1005 with
            // fog 3 gives 0x1005 | 0xC0 = 0x10C5.
            invoke(
                    container,
                    "set",
                    25,
                    (baseExtra & ~0xFC0)
                            | ((fog & 0x3F) << 6)
            );

        } catch (Throwable ignored) {
        }
    }

    /**
     * FogVisionServerEvents calls this on every server tick. The work runs on every tenth call and
     * pushes each online player's playerState through FogVisionNetwork.send only when that state
     * is new or changed.
     */
    public static void serverTick(Object server) {

        try {

            // The counter grows before any reflective call, so a pass that throws still counts
            // toward the next ten.
            tickCounter++;

            if (tickCounter < 10) {
                return;
            }

            tickCounter = 0;

            final Object playerList =
                    invoke(server, "getPlayerList");

            final Object players =
                    invoke(playerList, "getPlayers");

            // A result that is not Iterable ends the pass; the counter is already reset, so the
            // next try comes ten calls later.
            if (!(players instanceof Iterable<?> iterable)) {
                return;
            }

            final Set<String> online =
                    new HashSet<>();

            for (Object player : iterable) {

                final String id =
                        String.valueOf(
                                invoke(player, "getUUID")
                        );

                online.add(id);

                final int state =
                        playerState(player);

                final Integer previous =
                        LAST_SENT.get(id);

                // previous == state unboxes previous, and the null check before it stops that from
                // throwing on a player's first pass.
                if (
                        previous != null
                                && previous == state
                ) {
                    continue;
                }

                LAST_SENT.put(id, state);

                FogVisionNetwork.send(
                        player,
                        state
                );
            }

            // Forgets players who are not online now, so LAST_SENT does not grow and a returning
            // player is sent their state again. An exception earlier in the loop skips this step
            // for that pass.
            LAST_SENT.keySet()
                    .retainAll(online);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Packs a player's fog-vision state. Bits 0..5 hold the block count of the chosen village, bit
     * 6 (64) marks that a zone was found, bit 7 (128) that the player is inside the village area
     * itself, and bit 8 (256) that VcoPatchHooks.faction returns 1 for the player. Returns 0 when
     * no zone contains the player or anything throws. A village is a candidate only if its tag has
     * a matching core and SpecialProtection 7, and a faction-1 TotemBlockEntity stands at its key
     * position.
     */
    private static int playerState(Object player) {

        try {

            final boolean vampireDefender =
                    ((Number) invokeStatic(
                            "co.ralsaren.patch.VcoPatchHooks",
                            "faction",
                            player
                    )).intValue() == 1;

            final Object level =
                    invoke(player, "serverLevel");

            final Object store =
                    invokeStatic(
                            "co.ralsaren.totem.TotemStore",
                            "get",
                            level
                    );

            // Reads the store's villages field directly, searching superclasses as well, so that
            // every village key can be iterated.
            final Field villagesField =
                    findField(
                            store.getClass(),
                            "villages"
                    );

            villagesField.setAccessible(true);

            final Object villages =
                    villagesField.get(store);

            final Object keys =
                    invoke(villages, "getAllKeys");

            if (!(keys instanceof Iterable<?> iterable)) {
                return 0;
            }

            final double x =
                    ((Number) invoke(player, "getX")).doubleValue();

            final double y =
                    ((Number) invoke(player, "getY")).doubleValue();

            final double z =
                    ((Number) invoke(player, "getZ")).doubleValue();

            int bestBlocks = -1;
            boolean bestInside = false;

            for (Object key : iterable) {

                final String keyText =
                        String.valueOf(key);

                // Keys are packed block positions written as decimal text; any key that does not
                // parse is skipped.
                final long packed;

                try {
                    packed =
                            Long.parseLong(keyText);
                } catch (NumberFormatException ignored) {
                    continue;
                }

                final Object tag =
                        invoke(
                                villages,
                                "getCompound",
                                keyText
                        );

                if (
                        !hasMatchingCore(tag, 1)
                                || ((Number) invoke(
                                tag,
                                "getInt",
                                "SpecialProtection"
                        )).intValue()
                                != 7
                ) {
                    continue;
                }

                final int blocks =
                        clamp(
                                ((Number) invoke(
                                        tag,
                                        "getInt",
                                        KEY
                                )).intValue()
                        );

                final Object centralPos =
                        invokeStatic(
                                "net.minecraft.core.BlockPos",
                                "of",
                                packed
                        );

                final Object totem =
                        invoke(
                                level,
                                "getBlockEntity",
                                centralPos
                        );

                if (
                        totem == null
                                || !"de.teamlapen.vampirism.blockentity.TotemBlockEntity"
                                .equals(totem.getClass().getName())
                                || factionOfTotem(totem) != 1
                ) {
                    continue;
                }

                final Object area =
                        invoke(totem, "getVillageArea");

                // inside tests the bare village area; the test that admits a candidate uses the
                // extended zone below.
                final boolean inside =
                        Boolean.TRUE.equals(
                                invoke(
                                        area,
                                        "contains",
                                        x,
                                        y,
                                        z
                                )
                        );

                // With 0 blocks the zone is the bare area; otherwise the area is grown by blocks
                // in each direction, so 3 adds 3 to every face.
                final Object zone =
                        blocks > 0
                                ? invoke(
                                area,
                                "inflate",
                                (double) blocks
                        )
                                : area;

                final boolean insideExtended =
                        Boolean.TRUE.equals(
                                invoke(
                                        zone,
                                        "contains",
                                        x,
                                        y,
                                        z
                                )
                        );

                if (!insideExtended) {
                    continue;
                }

                // The first candidate is taken. A later one replaces it if it is inside the area
                // when the best is not, or if it matches the best's insideness and has more
                // blocks. So an inside match beats any outside match, and ties keep the earlier
                // village.
                if (
                        bestBlocks < 0
                                || inside && !bestInside
                                || inside == bestInside
                                && blocks > bestBlocks
                ) {

                    bestBlocks = blocks;
                    bestInside = inside;
                }
            }

            if (bestBlocks < 0) {
                return 0;
            }

            // Example: 5 blocks, inside, with faction 1, packs to 5 | 64 | 128 | 256 = 453. Bit 64
            // keeps a found zone of 0 blocks distinct from 0, which means none.
            int packed =
                    (bestBlocks & 0x3F) | 64;

            if (bestInside) {
                packed |= 128;
            }

            if (vampireDefender) {
                packed |= 256;
            }

            return packed;

        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Limits a stored count to 0..MAX_BLOCKS; -3 becomes 0 and 40 becomes 32.
     */
    private static int clamp(int value) {

        return Math.max(
                0,
                Math.min(
                        MAX_BLOCKS,
                        value
                )
        );
    }

    /**
     * True only when the tag contains Level6CoreFaction and that value equals faction. The
     * contains check stops a missing key, which getInt reads as 0, from matching a faction of 0.
     */
    private static boolean hasMatchingCore(
            Object tag,
            int faction
    ) throws Throwable {

        if (!Boolean.TRUE.equals(
                invoke(
                        tag,
                        "contains",
                        "Level6CoreFaction"
                )
        )) {
            return false;
        }

        return ((Number) invoke(
                tag,
                "getInt",
                "Level6CoreFaction"
        )).intValue()
                == faction;
    }

    /**
     * Calls the static TotemService.authorized with two arguments; only a Boolean true result
     * counts as allowed.
     */
    private static boolean authorized(
            Object player,
            Object totem
    ) throws Throwable {

        final Class<?> service =
                Class.forName(
                        "co.ralsaren.totem.TotemService"
                );

        final Method method =
                declared(
                        service,
                        "authorized",
                        2
                );

        return Boolean.TRUE.equals(
                method.invoke(
                        null,
                        player,
                        totem
                )
        );
    }

    /**
     * Calls the static TotemExtraSupport.factionOfTotem on the block entity and returns its number
     * as an int.
     */
    private static int factionOfTotem(
            Object totem
    ) throws Throwable {

        final Class<?> support =
                Class.forName(
                        "co.ralsaren.totem.TotemExtraSupport"
                );

        final Method method =
                declared(
                        support,
                        "factionOfTotem",
                        1
                );

        return ((Number) method.invoke(
                null,
                totem
        )).intValue();
    }

    /**
     * Returns how many of item the player has, as counted by TotemService.available.
     */
    private static int available(
            Object player,
            Object item
    ) throws Throwable {

        final Class<?> service =
                Class.forName(
                        "co.ralsaren.totem.TotemService"
                );

        final Method method =
                declared(
                        service,
                        "available",
                        2
                );

        return ((Number) method.invoke(
                null,
                player,
                item
        )).intValue();
    }

    /**
     * Takes count of item from the player through TotemService.remove; errors propagate to
     * handleAction's catch.
     */
    private static void remove(
            Object player,
            Object item,
            int count
    ) throws Throwable {

        final Class<?> service =
                Class.forName(
                        "co.ralsaren.totem.TotemService"
                );

        final Method method =
                declared(
                        service,
                        "remove",
                        3
                );

        method.invoke(
                null,
                player,
                item,
                count
        );
    }

    /**
     * Runs TotemExtraSupport.play at the totem; errors are swallowed so the effect cannot fail a
     * purchase.
     */
    private static void play(
            Object level,
            Object pos
    ) {

        try {

            final Class<?> support =
                    Class.forName(
                            "co.ralsaren.totem.TotemExtraSupport"
                    );

            final Method method =
                    declared(
                            support,
                            "play",
                            2
                    );

            method.invoke(
                    null,
                    level,
                    pos
            );

        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds Component.translatable(key, parameters) and passes it to displayClientMessage with
     * true; any failure just drops the message.
     */
    private static void message(
            Object player,
            String key,
            Object... parameters
    ) {

        try {

            final Class<?> component =
                    Class.forName(
                            "net.minecraft.network.chat.Component"
                    );

            // translatable is looked up with an Object[] parameter, and parameters is passed as
            // that single array argument.
            final Object value =
                    component
                            .getMethod(
                                    "translatable",
                                    String.class,
                                    Object[].class
                            )
                            .invoke(
                                    null,
                                    key,
                                    parameters
                            );

            invoke(
                    player,
                    "displayClientMessage",
                    value,
                    Boolean.TRUE
            );

        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads a public static field by class name and field name, such as Items.IRON_INGOT.
     */
    private static Object staticField(
            String owner,
            String fieldName
    ) throws Throwable {

        return Class.forName(owner)
                .getField(fieldName)
                .get(null);
    }

    /**
     * Finds a static method by name and parameter count alone, walking up the superclasses and
     * including non-public methods. Parameter types are not compared, so the first same-named
     * static method with that count is used.
     */
    private static Method declared(
            Class<?> owner,
            String name,
            int parameterCount
    ) throws NoSuchMethodException {

        Class<?> type = owner;

        while (type != null) {

            for (Method method : type.getDeclaredMethods()) {

                if (
                        method.getName().equals(name)
                                && method.getParameterCount()
                                == parameterCount
                                && Modifier.isStatic(
                                method.getModifiers()
                        )
                ) {

                    method.setAccessible(true);

                    return method;
                }
            }

            type = type.getSuperclass();
        }

        throw new NoSuchMethodException(name);
    }

    /**
     * Walks up from owner to find a declared field of any visibility, and throws
     * NoSuchFieldException once the walk passes Object and reaches null.
     */
    private static Field findField(
            Class<?> owner,
            String name
    ) throws NoSuchFieldException {

        Class<?> type = owner;

        while (type != null) {

            try {
                return type.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }

            type = type.getSuperclass();
        }

        throw new NoSuchFieldException(name);
    }

    /**
     * Loads owner by name and calls a static method that find chooses from the runtime types of
     * parameters.
     */
    private static Object invokeStatic(
            String owner,
            String method,
            Object... parameters
    ) throws Throwable {

        final Class<?> type =
                Class.forName(owner);

        final Method target =
                find(
                        type,
                        method,
                        true,
                        parameters
                );

        target.setAccessible(true);

        return target.invoke(
                null,
                parameters
        );
    }

    /**
     * Calls an instance method that find chooses from the target's runtime class and the argument
     * types. A null target throws NullPointerException carrying the method name, so each caller's
     * chain of calls fails into its catch.
     */
    private static Object invoke(
            Object target,
            String method,
            Object... parameters
    ) throws Throwable {

        if (target == null) {
            throw new NullPointerException(method);
        }

        final Method resolved =
                find(
                        target.getClass(),
                        method,
                        false,
                        parameters
                );

        resolved.setAccessible(true);

        return resolved.invoke(
                target,
                parameters
        );
    }

    /**
     * Returns the first method with the given name, argument count, static-ness and fitting
     * argument types. It searches the declared methods of type and each superclass first, which
     * reaches non-public methods, then the public methods from getMethods, which also cover
     * interface methods. Throws NoSuchMethodException naming the class and method when neither
     * pass finds one.
     */
    private static Method find(
            Class<?> type,
            String name,
            boolean staticMethod,
            Object[] parameters
    ) throws NoSuchMethodException {

        Class<?> current = type;

        while (current != null) {

            for (Method method :
                    current.getDeclaredMethods()) {

                if (
                        !method.getName().equals(name)
                                || method.getParameterCount()
                                != parameters.length
                                || staticMethod
                                != Modifier.isStatic(
                                method.getModifiers()
                        )
                ) {
                    continue;
                }

                if (
                        !matches(
                                method,
                                parameters
                        )
                ) {
                    continue;
                }

                return method;
            }

            current = current.getSuperclass();
        }

        for (Method method : type.getMethods()) {

            if (
                    !method.getName().equals(name)
                            || method.getParameterCount()
                            != parameters.length
                            || staticMethod
                            != Modifier.isStatic(
                            method.getModifiers()
                    )
            ) {
                continue;
            }

            if (
                    matches(
                            method,
                            parameters
                    )
            ) {
                return method;
            }
        }

        throw new NoSuchMethodException(
                type.getName()
                        + "."
                        + name
        );
    }

    /**
     * A method fits when every non-null argument is an instance of its parameter type, with
     * primitives boxed by wrap. For example, an Integer 25 fits an int parameter, and a null
     * argument fits any type.
     */
    private static boolean matches(
            Method method,
            Object[] parameters
    ) {

        final Class<?>[] types =
                method.getParameterTypes();

        for (int i = 0;
             i < types.length;
             i++) {

            if (
                    parameters[i] != null
                            && !wrap(types[i])
                            .isInstance(
                                    parameters[i]
                            )
            ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps a primitive class to its box class and returns any other class unchanged, since
     * isInstance never holds for a primitive class.
     */
    private static Class<?> wrap(
            Class<?> type
    ) {

        if (!type.isPrimitive()) {
            return type;
        }

        if (type == int.class) {
            return Integer.class;
        }

        if (type == long.class) {
            return Long.class;
        }

        if (type == boolean.class) {
            return Boolean.class;
        }

        if (type == double.class) {
            return Double.class;
        }

        if (type == float.class) {
            return Float.class;
        }

        if (type == short.class) {
            return Short.class;
        }

        if (type == byte.class) {
            return Byte.class;
        }

        if (type == char.class) {
            return Character.class;
        }

        // Only void remains at this point, and it is returned as it is.
        return type;
    }
}
