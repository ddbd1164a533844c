/*
 * Tracks server players who start using golden garlic on a cleansing altar, and converts one
 * garlic when that use completes. onRightClick stores the player's level and the clicked altar
 * position in ACTIVE, keyed by player. finishUse takes that record and converts only if the level
 * matches, the player is within six blocks and the altar is still there. releaseUse discards the
 * record. Every game call goes through Reflect, and any failure leaves the stack untouched.
 */
package co.ralsaren.items;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflective handling of the golden garlic to holy garlic transformation at a cleansing altar.
 */
public final class HolyGarlicProcess {
    /**
     * Holds one entry per player from the right click until the use finishes or is released. A new
     * click overwrites the earlier entry.
     */
    private static final Map<String, State> ACTIVE = new ConcurrentHashMap<>();

    private HolyGarlicProcess() {
    }

    public static void onRightClick(Object event) {
        try {
            Object hand = Reflect.call(event, "getHand");
            // Compares the hand by its string form, so any hand whose name contains MAIN_HAND
            // passes.
            if (!String.valueOf(hand).contains("MAIN_HAND")) return;
            Object level = Reflect.call(event, "getLevel");
            Object pos = Reflect.call(event, "getPos");
            if (!isCleansingAltar(level, pos)) return;

            Object player = Reflect.call(event, "getEntity");
            Object stack = Reflect.call(player, "getItemInHand", hand);
            // An empty or unreadable stack gives "" from idOfStack and stops here.
            if (!"vco_hunter_patrols:golden_garlic".equals(VcoItems.idOfStack(stack))) return;

            Reflect.callQuiet(player, "startUsingItem", hand);
            // Only server players are recorded, so a client-side event starts the animation but
            // stores no entry.
            if (player != null && player.getClass().getName().equals("net.minecraft.server.level.ServerPlayer"))
                ACTIVE.put(Reflect.uuid(player), new State(level, pos));
            // Cancelling stops the altar's own interaction. The result is CONSUME, or SUCCESS if
            // CONSUME cannot be read.
            Reflect.callQuiet(event, "setCanceled", Boolean.TRUE);
            try {
                Object result = Reflect.field("net.minecraft.world.InteractionResult", "CONSUME");
                Reflect.callQuiet(event, "setCancellationResult", result);
            } catch (Throwable ignored) {
                try {
                    Object result = Reflect.field("net.minecraft.world.InteractionResult", "SUCCESS");
                    Reflect.callQuiet(event, "setCancellationResult", result);
                } catch (Throwable ignored2) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void onEntityTickEvent(Object event) {
    }

    public static Object finishUse(Object stack, Object level, Object player) {
        try {
            if (player == null || !player.getClass().getName().equals("net.minecraft.server.level.ServerPlayer"))
                return stack;
            String playerId = Reflect.uuid(player);
            State state = ACTIVE.remove(playerId);
            // Compares level instances, so a player who changed dimension since the click gets no
            // conversion.
            if (state == null || state.level != level) return stack;
            if (!"vco_hunter_patrols:golden_garlic".equals(VcoItems.idOfStack(stack))) return stack;
            Object playerPos = Reflect.call(player, "blockPosition");
            // 36 is six blocks squared, measured from the player's block position. For an altar at
            // (0,64,0), a player at (3,64,4) gives 9+0+16=25 and passes, while (5,64,4) gives 41
            // and is rejected.
            if (distanceSq(playerPos, state.pos) > 36.0D || !isCleansingAltar(level, state.pos)) return stack;
            Object result = VcoItems.newStack("vco_hunter_patrols", "holy_garlic");
            if (result == null) return stack;

            int count = ((Number) Reflect.call(stack, "getCount")).intValue();
            // With a single garlic, the returned holy garlic stack replaces it in the hand.
            if (count <= 1) return result;
            // With a larger stack, one garlic is removed and holy garlic goes to the inventory. It
            // is dropped at the player if addItem does not return true.
            Reflect.call(stack, "shrink", 1);
            Object added = Reflect.callQuiet(player, "addItem", result);
            if (!(added instanceof Boolean) || !((Boolean) added).booleanValue())
                Reflect.callQuiet(player, "drop", result, Boolean.FALSE);
            return stack;
        } catch (Throwable ignored) {
            return stack;
        }
    }

    public static void releaseUse(Object stack, Object level, Object player, int remaining) {
        try {
            // Removing the entry means a later completed use without a new altar click cannot
            // convert.
            if (player != null) ACTIVE.remove(Reflect.uuid(player));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks the block's registry id against three ids first. Otherwise the lowercased class name
     * must contain "churchaltar", or "altar" together with "clean" or "church". Any failure gives
     * false.
     */
    private static boolean isCleansingAltar(Object level, Object pos) {
        try {
            Object state = Reflect.call(level, "getBlockState", pos);
            Object block = Reflect.call(state, "getBlock");
            Object registry = Reflect.field("net.minecraft.core.registries.BuiltInRegistries", "BLOCK");
            String key = String.valueOf(Reflect.call(registry, "getKey", block)).toLowerCase(Locale.ROOT);
            if (key.equals("vampirism:church_altar") || key.equals("vampirism:altar_cleansing")
                    || key.equals("vampirism:altar_of_cleansing"))
                return true;
            String name = block.getClass().getName().toLowerCase(Locale.ROOT);
            return name.contains("churchaltar")
                    || (name.contains("altar") && (name.contains("clean") || name.contains("church")));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Squared Euclidean distance between two positions, read through getX, getY and getZ, with the
     * squares summed as long.
     */
    private static double distanceSq(Object first, Object second) throws Exception {
        int ax = ((Number) Reflect.call(first, "getX")).intValue();
        int ay = ((Number) Reflect.call(first, "getY")).intValue();
        int az = ((Number) Reflect.call(first, "getZ")).intValue();
        int bx = ((Number) Reflect.call(second, "getX")).intValue();
        int by = ((Number) Reflect.call(second, "getY")).intValue();
        int bz = ((Number) Reflect.call(second, "getZ")).intValue();
        long dx = ax - bx;
        long dy = ay - by;
        long dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Level and altar position captured at the right click.
     */
    private record State(Object level, Object pos) {
    }
}
