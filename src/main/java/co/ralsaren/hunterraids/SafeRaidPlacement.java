/*
 * Moves raid attackers that are buried well below the natural ground near a village back up to the
 * surface, reaching the game and Vampirism classes only through reflection. fix reads the totem's
 * level and village area, resolves the heightmap type and its getHeight method once, and then
 * walks every entity in the level. It keeps living, attacking capture entities that lie inside the
 * area plus margin and sit at least 16 blocks under the natural ground. For each of these,
 * findSafe searches outward in square rings for a usable column, and moveEntity places the entity
 * there. Any reflective failure skips that entity, or the whole call.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SafeRaidPlacement {
    /**
     * Horizontal slack, in blocks, added to every side of the village bounds, both when picking
     * entities to check and when picking columns to receive them.
     */
    private static final double MARGIN = 16.0D;
    /**
     * Largest ring distance findSafe tries; at 12 it covers a 25x25 square of up to 625 columns.
     */
    private static final int SEARCH_RADIUS = 12;
    private static final int UNDERGROUND_THRESHOLD = 3;
    /**
     * How many blocks below the heightmap height naturalGroundY scans for a natural block before
     * it gives up on a column.
     */
    private static final int NATURAL_SCAN_DEPTH = 40;
    /**
     * Compared against the lowercased registry key strings from blockId, so every entry must be a
     * lowercase "namespace:path" id.
     */
    private static final Set<String> NATURAL_GROUND = Set.of(
            "minecraft:grass_block",
            "minecraft:dirt",
            "minecraft:coarse_dirt",
            "minecraft:rooted_dirt",
            "minecraft:podzol",
            "minecraft:mycelium",
            "minecraft:dirt_path",
            "minecraft:farmland",
            "minecraft:mud",
            "minecraft:packed_mud",
            "minecraft:clay",
            "minecraft:stone",
            "minecraft:deepslate",
            "minecraft:tuff",
            "minecraft:calcite",
            "minecraft:granite",
            "minecraft:diorite",
            "minecraft:andesite",
            "minecraft:sand",
            "minecraft:red_sand",
            "minecraft:gravel",
            "minecraft:snow_block",
            "minecraft:terracotta"
    );

    private SafeRaidPlacement() {}

    /**
     * Each entity is handled inside its own try, so a failure on one entity does not stop the
     * rest; the outer catch covers failures in the shared lookups made before the loop.
     */
    public static void fix(Object totem, Object faction) {
        if (totem == null) {
            return;
        }

        try {
            Object level = invoke0(totem, "getLevel");
            Object villageArea = invoke0(totem, "getVillageArea");
            if (level == null || villageArea == null) {
                return;
            }

            Bounds bounds = bounds(villageArea);
            if (bounds == null) {
                return;
            }

            Class<?> captureEntityClass = Class.forName("de.teamlapen.vampirism.api.entity.IVillageCaptureEntity");
            Object blockingType = Class.forName("net.minecraft.world.level.levelgen.Heightmap$Types")
                    .getField("MOTION_BLOCKING_NO_LEAVES").get(null);
            Method getHeight = findHeight(level.getClass(), blockingType.getClass());
            if (getHeight == null) {
                return;
            }

            for (Object entity : allEntities(level)) {
                try {
                    if (!captureEntityClass.isInstance(entity)) continue;
                    if (!Boolean.TRUE.equals(tryInvoke0(entity, "isAttackingVillage"))) continue;
                    if (Boolean.TRUE.equals(tryInvoke0(entity, "isRemoved"))) continue;

                    Object alive = tryInvoke0(entity, "isAlive");
                    // isAlive only excludes on an explicit false, so a missing method (null) lets
                    // the entity through, while isAttackingVillage must be explicitly true.
                    if (alive instanceof Boolean aliveBool && !aliveBool) continue;

                    Object pos = tryInvoke0(entity, "blockPosition");
                    if (pos == null) continue;

                    int x = num(invoke0(pos, "getX"));
                    int y = num(invoke0(pos, "getY"));
                    int z = num(invoke0(pos, "getZ"));

                    // The test uses block coordinates plus MARGIN; for example, with minX 100 any
                    // x from 84 upward passes on that side.
                    if (!bounds.contains(x, z, MARGIN)) {
                        continue;
                    }

                    int groundY = naturalGroundY(level, getHeight, blockingType, x, z);
                    if (groundY == Integer.MIN_VALUE) {
                        continue;
                    }

                    // With groundY 64, spawnY is 65, so the check below moves an entity at y 48
                    // but leaves one at y 49.
                    int spawnY = groundY + 1;

                    // Only move entities that ended up far below the natural ground.
                    if (y >= spawnY - 16) {
                        continue;
                    }

                    // The search starts at the entity's own column, so an entity whose column
                    // qualifies stays at the same x and z and only changes height.
                    int[] fixed = findSafe(level, getHeight, blockingType, x, z, bounds);
                    if (fixed == null) {
                        continue;
                    }

                    moveEntity(entity, fixed[0], fixed[1], fixed[2]);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tests the center column, then for each radius r the perimeter of the (2r+1) square: the top
     * and bottom rows in pairs, then the left and right columns without the corners already tried.
     * The first match wins, so nearer rings take priority; for r = 1 the order is (-1,-1),
     * (-1,+1), (0,-1), (0,+1), (+1,-1), (+1,+1), (-1,0), (+1,0).
     */
    private static int[] findSafe(Object level, Method getHeight, Object blockingType,
                                  int centerX, int centerZ, Bounds bounds) {
        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            if (radius == 0) {
                int[] candidate = candidate(level, getHeight, blockingType, centerX, centerZ, bounds);
                if (candidate != null) return candidate;
                continue;
            }

            for (int x = -radius; x <= radius; x++) {
                int[] candidate = candidate(level, getHeight, blockingType, centerX + x, centerZ - radius, bounds);
                if (candidate != null) return candidate;

                candidate = candidate(level, getHeight, blockingType, centerX + x, centerZ + radius, bounds);
                if (candidate != null) return candidate;
            }

            for (int z = -radius + 1; z <= radius - 1; z++) {
                int[] candidate = candidate(level, getHeight, blockingType, centerX - radius, centerZ + z, bounds);
                if (candidate != null) return candidate;

                candidate = candidate(level, getHeight, blockingType, centerX + radius, centerZ + z, bounds);
                if (candidate != null) return candidate;
            }
        }

        return null;
    }

    /**
     * A column qualifies when it is inside the bounds plus margin and has natural, fluid-free
     * ground within the scan depth, with passable, fluid-free feet (ground+1) and head (ground+2)
     * blocks above it. The result is {x, feetY, z}, and any exception gives null.
     */
    private static int[] candidate(Object level, Method getHeight, Object blockingType,
                                   int x, int z, Bounds bounds) {
        try {
            if (!bounds.contains(x, z, MARGIN)) {
                return null;
            }

            int groundY = naturalGroundY(level, getHeight, blockingType, x, z);
            if (groundY == Integer.MIN_VALUE) {
                return null;
            }

            int y = groundY + 1;

            Object ground = blockState(level, x, groundY, z);
            if (!isNaturalGround(ground)) {
                return null;
            }

            if (!fluidEmpty(ground)) {
                return null;
            }

            Object feet = blockState(level, x, y, z);
            Object head = blockState(level, x, y + 1, z);

            if (!isPassableSpace(feet) || !isPassableSpace(head)) {
                return null;
            }

            if (!fluidEmpty(feet) || !fluidEmpty(head)) {
                return null;
            }

            return new int[]{x, y, z};
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scans down from one below the heightmap height to max(-64, height - 40) and returns the
     * first natural block, so trees, buildings and placed blocks above the ground are passed over.
     * For example, a height of 80 scans y 79 down to 40. Integer.MIN_VALUE is the sentinel for
     * both no match and failure.
     */
    private static int naturalGroundY(Object level, Method getHeight, Object blockingType, int x, int z) {
        try {
            int surface = ((Number) getHeight.invoke(level, blockingType, x, z)).intValue();
            int minY = Math.max(-64, surface - NATURAL_SCAN_DEPTH);

            for (int y = surface - 1; y >= minY; y--) {
                Object state = blockState(level, x, y, z);
                if (isNaturalGround(state)) {
                    return y;
                }
            }

            return Integer.MIN_VALUE;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private static boolean isNaturalGround(Object state) {
        if (state == null) return false;

        String id = blockId(state);
        if (id == null) return false;

        // The suffix rule below accepts any vanilla id ending in _terracotta.
        if (NATURAL_GROUND.contains(id)) return true;

        // Covers colored and glazed terracottas.
        return id.startsWith("minecraft:") && id.endsWith("_terracotta");
    }

    /**
     * Air counts only when isAir explicitly returns true; otherwise only the listed snow layer,
     * grass, fern, dead bush and flower ids pass, plus any id from any namespace ending in
     * _flower.
     */
    private static boolean isPassableSpace(Object state) {
        if (state == null) return false;

        Object result = tryInvoke0(state, "isAir");
        if (Boolean.TRUE.equals(result)) return true;

        String id = blockId(state);
        if (id == null) return false;

        return id.equals("minecraft:snow")
                || id.equals("minecraft:short_grass")
                || id.equals("minecraft:tall_grass")
                || id.equals("minecraft:fern")
                || id.equals("minecraft:large_fern")
                || id.equals("minecraft:dead_bush")
                || id.endsWith("_flower")
                || id.equals("minecraft:dandelion")
                || id.equals("minecraft:poppy")
                || id.equals("minecraft:blue_orchid")
                || id.equals("minecraft:allium")
                || id.equals("minecraft:azure_bluet")
                || id.equals("minecraft:oxeye_daisy")
                || id.equals("minecraft:cornflower")
                || id.equals("minecraft:lily_of_the_valley");
    }

    /**
     * Missing methods and non-Boolean answers count as empty, so this rejects a block only when
     * isEmpty explicitly returns false.
     */
    private static boolean fluidEmpty(Object state) {
        try {
            Object fluidState = tryInvoke0(state, "getFluidState");
            if (fluidState == null) return true;

            Object empty = tryInvoke0(fluidState, "isEmpty");
            return !(empty instanceof Boolean b) || b;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Looks up BuiltInRegistries.BLOCK on each call and uses the first public one-argument getKey
     * that accepts the block, returning its lowercased toString, such as "minecraft:stone".
     * Returns null when nothing matches or on any error.
     */
    private static String blockId(Object state) {
        try {
            Object block = tryInvoke0(state, "getBlock");
            if (block == null) return null;

            Class<?> builtInRegistries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object blockRegistry = builtInRegistries.getField("BLOCK").get(null);

            for (Method method : blockRegistry.getClass().getMethods()) {
                if (!method.getName().equals("getKey")) continue;
                if (method.getParameterCount() != 1) continue;
                if (!method.getParameterTypes()[0].isInstance(block)
                        && !method.getParameterTypes()[0].isAssignableFrom(block.getClass())) continue;

                Object key = method.invoke(blockRegistry, block);
                if (key != null) {
                    return key.toString().toLowerCase(Locale.ROOT);
                }
            }

            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Adding 0.5 centers the entity on the block in x and z, with its feet at y. Zeroing the
     * motion afterwards stops leftover velocity from carrying it off the chosen spot. Each step is
     * skipped when no matching method exists.
     */
    private static void moveEntity(Object entity, int x, int y, int z) throws Exception {
        Method setPos = findNumeric3(entity.getClass(), "setPos");
        if (setPos != null) {
            setPos.invoke(entity, x + 0.5D, y, z + 0.5D);
        }

        Method delta = findNumeric3(entity.getClass(), "setDeltaMovement");
        if (delta != null) {
            delta.invoke(entity, 0.0d, 0.0d, 0.0d);
        }
    }

    /**
     * Returns the first public method with this name whose three parameters are all numeric;
     * getMethods has no fixed order, so no one overload is preferred.
     */
    private static Method findNumeric3(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) continue;
            if (method.getParameterCount() != 3) continue;

            Class<?>[] params = method.getParameterTypes();

            if (isNumeric(params[0]) && isNumeric(params[1]) && isNumeric(params[2])) {
                return method;
            }
        }

        return null;
    }

    private static boolean isNumeric(Class<?> type) {
        return type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || Number.class.isAssignableFrom(type);
    }

    /**
     * Builds a new BlockPos through its public (int, int, int) constructor and calls the first
     * one-argument getBlockState that accepts it; returns null when none does.
     */
    private static Object blockState(Object level, int x, int y, int z) throws Exception {
        Class<?> blockPosClass = Class.forName("net.minecraft.core.BlockPos");
        Constructor<?> constructor = blockPosClass.getConstructor(int.class, int.class, int.class);
        Object pos = constructor.newInstance(x, y, z);

        for (Method method : level.getClass().getMethods()) {
            if (!method.getName().equals("getBlockState")) continue;
            if (method.getParameterCount() != 1) continue;

            if (method.getParameterTypes()[0].isInstance(pos)
                    || method.getParameterTypes()[0].isAssignableFrom(blockPosClass)) {
                return method.invoke(level, pos);
            }
        }

        return null;
    }

    /**
     * Accepts a method whose first parameter is compatible with the heightmap type in either
     * direction and whose other two are int or Integer; callers pass x and z as boxed ints.
     */
    private static Method findHeight(Class<?> levelClass, Class<?> blockingTypeClass) {
        for (Method method : levelClass.getMethods()) {
            if (!method.getName().equals("getHeight")) continue;
            if (method.getParameterCount() != 3) continue;

            Class<?>[] params = method.getParameterTypes();

            if (!params[0].isAssignableFrom(blockingTypeClass)
                    && !blockingTypeClass.isAssignableFrom(params[0])) continue;

            if (params[1] != int.class && params[1] != Integer.class) continue;
            if (params[2] != int.class && params[2] != Integer.class) continue;

            return method;
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private static Iterable<Object> allEntities(Object level) throws Exception {
        Object out = invoke0(level, "getAllEntities");
        return out instanceof Iterable<?> iterable ? (Iterable<Object>) iterable : List.of();
    }

    /**
     * Any failure reading the four fields gives null, which makes fix return without touching
     * entities.
     */
    private static Bounds bounds(Object villageArea) {
        try {
            return new Bounds(
                    fieldDouble(villageArea, "minX"),
                    fieldDouble(villageArea, "minZ"),
                    fieldDouble(villageArea, "maxX"),
                    fieldDouble(villageArea, "maxZ")
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries a public field first, inherited ones included; failing that, it tries a field declared
     * on the runtime class itself (not its superclasses) and makes it accessible.
     */
    private static double fieldDouble(Object target, String name) throws Exception {
        Field field;
        try {
            field = target.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
        }

        return ((Number) field.get(target)).doubleValue();
    }

    /**
     * Finds only public no-argument methods; lookup and invocation exceptions go to the caller.
     */
    private static Object invoke0(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        return method.invoke(target);
    }

    /**
     * Returns null on any failure, so callers cannot tell a missing method from a method that
     * returned null.
     */
    private static Object tryInvoke0(Object target, String name) {
        try {
            return invoke0(target, name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * After widening by the margin, all four edges count as inside.
     */
    private record Bounds(double minX, double minZ, double maxX, double maxZ) {
        boolean contains(double x, double z, double margin) {
            return x >= minX - margin && x <= maxX + margin && z >= minZ - margin && z <= maxZ + margin;
        }
    }
}
