/*
 * Reflectively drives faction patrol behaviour in three ways. A player tick hook now and then
 * spawns a patrol at the edge of a nearby village. A promotion step marks freshly spawned
 * same-faction mobs near a leader as elite escorts, giving them the leader's head item and a
 * hidden permanent omen effect. A death hook raises the killing player's omen level when such an
 * elite dies. Game and mod types are reached by name through reflection, and each public entry
 * point swallows any Throwable, so a failure simply does nothing. The persistent flags written
 * during promotion are what the death hook later reads.
 */
package co.ralsaren.hunterpatrols;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class EliteVillageHelper {

    /**
     * Keys for boolean flags in the entity's persistent data: promotion writes both elite and
     * escort keys, and the death hook reads only the elite ones.
     */
    private static final String HUNTER_ELITE = "vco_hunter_patrol_elite_escort";
    private static final String VAMPIRE_ELITE = "vco_vampire_patrol_elite_escort";
    private static final String HUNTER_ESCORT = "vco_hunter_patrol_escort";
    private static final String VAMPIRE_ESCORT = "vco_vampire_patrol_escort";
    /**
     * 2 * 60 * 1000 = 120000, passed as the duration of the omen effect given to a killing player.
     */
    private static final int PLAYER_OMEN_DURATION = 2 * 60 * 1000;
    /**
     * Duration given to promoted bodyguards, so their omen effectively never runs out.
     */
    private static final int LEADER_OMEN_DURATION = Integer.MAX_VALUE;
    /**
     * Upper bound on the killer's omen amplifier; repeated elite kills stop raising it here.
     */
    private static final int MAX_OMEN_AMPLIFIER = 4;
    private static final float VILLAGE_PATROL_CHANCE = 1.0F;

    private EliteVillageHelper() {
    }

    /**
     * Expects an event exposing getEntity(). The filters run from cheapest to most expensive, so
     * the village search only runs after the tick, raid, dimension, difficulty and random checks
     * pass.
     */
    public static void tryVillagePatrol(Object entityTickEvent) {
        try {
            Object player = callNoArg(entityTickEvent, "getEntity");
            if (player == null || !isInstance("net.minecraft.server.level.ServerPlayer", player)) {
                return;
            }

            // Only checked once every 600 ticks per player.
            int ticks = getIntField(player, "tickCount");
            // Passes only when the remainder is 300, so tick counts 300, 900 and 1500 qualify,
            // while 600 (remainder 0) and any non-positive count do not.
            if (ticks <= 0 || ticks % 600 != 300) {
                return;
            }
            if (PatrolRaidGate.isRaidActivePlayer(player)) {
                return;
            }

            Object level = callNoArg(player, "level");
            if (level == null || !isInstance("net.minecraft.server.level.ServerLevel", level)
                    || !isOverworld(level) || isPeaceful(level)) {
                return;
            }

            Object random = callNoArg(player, "getRandom");
            // A roll of 0.001 or more aborts, so roughly one qualifying check in a thousand goes
            // on to search for a village.
            if (random == null || nextFloat(random) >= 0.001F) {
                return;
            }

            Object playerPos = callNoArg(player, "blockPosition");
            Object villageCenter = findNearbyVillage(level, playerPos);
            if (villageCenter == null) {
                return;
            }

            Object spawnPos = findVillageEdgeTarget(level, villageCenter, random);
            if (spawnPos == null) {
                return;
            }

            // Daytime patrols are always hunters; at night nextInt(2) == 0 picks vampires, giving
            // about an even split.
            boolean vampirePatrol = !isDay(level) && nextInt(random, 2) == 0;
            spawnPatrolAt(level, player, spawnPos, vampirePatrol);
        } catch (Throwable ignored) {
            // Patrol spawning is best effort; any reflection failure is ignored.
        }
    }

    public static void maybePromoteEscorts(Object level, Object leader, boolean hunter) {
        try {
            if (level == null || leader == null) {
                return;
            }

            String requiredClass = hunter
                    ? "de.teamlapen.vampirism.entity.hunter.BasicHunterEntity"
                    : "de.teamlapen.vampirism.entity.vampire.BasicVampireEntity";
            // Raw list of nearby entities that may become bodyguards; it is sorted by distance to
            // the leader before any are chosen.
            ArrayList candidates = new ArrayList();
            Object entities = callNoArg(level, "getAllEntities");
            if (!(entities instanceof Iterable)) {
                return;
            }

            for (Object entity : (Iterable) entities) {
                // 49.0 is 7 squared, so only entities within 7 blocks of the leader count, and
                // they must also report persistence required.
                if (entity == null || !isInstance(requiredClass, entity) || distanceToSqr(entity, leader) > 49.0D
                        || !isPersistenceRequired(entity)) {
                    continue;
                }
                try {
                    // Limits promotion to entities at most 5 ticks old, i.e. the escorts spawned
                    // with this leader; if tickCount cannot be read, the entity is still accepted.
                    if (getIntField(entity, "tickCount") <= 5) {
                        candidates.add(entity);
                    }
                } catch (Throwable ignored) {
                    candidates.add(entity);
                }
            }

            // Nearest first, so the promoted bodyguards are the ones closest to the leader.
            Collections.sort(candidates, new Comparator() {
                public int compare(Object left, Object right) {
                    return Double.compare(distanceToSqr(left, leader), distanceToSqr(right, leader));
                }
            });

            int bodyguardCount;
            float bodyguardChance;
            // Five or more candidates promote the nearest 5, three or four promote the nearest 3,
            // and fewer promote none. For example, 4 candidates give bodyguardCount 3.
            if (candidates.size() >= 5) {
                bodyguardCount = 5;
                bodyguardChance = PatrolChanceSupport.fullBannerChance(level, leader, hunter);
            } else if (candidates.size() >= 3) {
                bodyguardCount = 3;
                bodyguardChance = PatrolChanceSupport.fullBannerChance(level, leader, hunter);
            } else {
                return;
            }

            Object random = callNoArg(leader, "getRandom");
            // Promotion happens only when the leader's roll is below the chance returned by
            // PatrolChanceSupport.
            if (random == null || nextFloat(random) >= bodyguardChance) {
                return;
            }

            // The leader's head item is copied once here, and each bodyguard then gets its own
            // copy below, so no two entities share one stack instance.
            Object banner = getHeadItemCopy(leader);
            String eliteFlag = hunter ? HUNTER_ELITE : VAMPIRE_ELITE;
            String escortFlag = hunter ? HUNTER_ESCORT : VAMPIRE_ESCORT;
            for (int i = 0; i < bodyguardCount; i++) {
                Object bodyguard = candidates.get(i);
                putBooleanPersistent(bodyguard, escortFlag, true);
                putBooleanPersistent(bodyguard, eliteFlag, true);
                if (banner != null) {
                    setHeadItem(bodyguard, copyItemStack(banner));
                }
                // Elite escorts carry a permanent, hidden faction omen.
                addFactionOmen(bodyguard, hunter,
                        LEADER_OMEN_DURATION, 0, false, false, true);
            }
        } catch (Throwable ignored) {
            // Promotion is best effort; any reflection failure is ignored.
        }
    }

    public static void handleEliteEscortDeath(Object livingDeathEvent) {
        try {
            Object victim = callNoArg(livingDeathEvent, "getEntity");
            if (victim == null) {
                return;
            }

            // If both flags were set, hunterElite is true and the hunter omen is the one raised.
            boolean hunterElite = getBooleanPersistent(victim, HUNTER_ELITE);
            boolean vampireElite = getBooleanPersistent(victim, VAMPIRE_ELITE);
            if (!hunterElite && !vampireElite) {
                return;
            }

            Object source = callNoArg(livingDeathEvent, "getSource");
            Object killer = source == null ? null : callNoArg(source, "getEntity");
            if (killer == null || !isInstance("net.minecraft.server.level.ServerPlayer", killer)) {
                return;
            }
            increasePlayerOmen(killer, hunterElite);
        } catch (Throwable ignored) {
            // Any reflection failure is ignored.
        }
    }

    /**
     * Raises the faction omen by one step per elite kill. With no current effect the amplifier is
     * 0; a current amplifier of 2 becomes 3; 4 stays at 4. The duration is reset to
     * PLAYER_OMEN_DURATION on each kill.
     */
    private static void increasePlayerOmen(Object player, boolean hunter) throws Exception {
        Object effect = getEffectHolder(hunter);
        if (effect == null) {
            return;
        }

        Object current = invokeBest(player, "getEffect", effect);
        int amplifier = 0;
        if (current != null) {
            amplifier = Math.min(((Number) callNoArg(current, "getAmplifier")).intValue() + 1,
                    MAX_OMEN_AMPLIFIER);
        }

        addFactionOmen(player, hunter,
                PLAYER_OMEN_DURATION, amplifier, false, true, true);
    }

    /**
     * Resolves the handler's methods by name and parameter count only and invokes them with a null
     * receiver, so they must be static. The order matters: spawn the patrol, move it onto the
     * surface at spawnPos, then make the leader and its escorts.
     */
    private static void spawnPatrolAt(Object level, Object player, Object spawnPos, boolean vampirePatrol)
            throws Exception {
        Class handler = Class.forName("co.ralsaren.hunterpatrols.HunterPatrolHandler");
        String spawnName = vampirePatrol ? "spawnAdvancedVampireNear" : "spawnAdvancedHunterNear";
        String leaderName = vampirePatrol ? "makeVampireLeaderAndSpawnEscorts" : "makeHunterLeaderAndSpawnEscorts";
        Method spawn = findMethodByNameAndCount(handler, spawnName, 2);
        Method moveToSurface = findMethodByNameAndCount(handler, "moveToSurface", 2);
        Method makeLeader = findMethodByNameAndCount(handler, leaderName, 3);
        if (spawn == null || moveToSurface == null || makeLeader == null) {
            return;
        }
        spawn.setAccessible(true);
        moveToSurface.setAccessible(true);
        makeLeader.setAccessible(true);

        // A null result means nothing was spawned, and the later steps are skipped.
        Object patrol = spawn.invoke(null, level, player);
        if (patrol == null) {
            return;
        }
        moveToSurface.invoke(null, patrol, spawnPos);
        makeLeader.invoke(null, level, player, patrol);
    }

    /**
     * Probes a 17 by 17 grid at 8-block steps spanning ±64 on x and z at the player's height (289
     * isVillage calls) and returns the hit closest to the player. For example, dx = 8 and dz = -16
     * gives distance2 = 320. The strict comparison keeps the first hit found on ties.
     */
    private static Object findNearbyVillage(Object level, Object center) throws Exception {
        Object bestPos = null;
        int bestDistance2 = Integer.MAX_VALUE;
        for (int dx = -64; dx <= 64; dx += 8) {
            for (int dz = -64; dz <= 64; dz += 8) {
                Object pos = offset(center, dx, 0, dz);
                Object result = invokeBest(level, "isVillage", pos);
                if (Boolean.TRUE.equals(result)) {
                    int distance2 = dx * dx + dz * dz;
                    if (distance2 < bestDistance2) {
                        bestDistance2 = distance2;
                        bestPos = pos;
                    }
                }
            }
        }
        return bestPos;
    }

    /**
     * Tries up to 24 random points on a ring 30 to 35 blocks from the village centre. For example,
     * angle 0 with radius 32.4 rounds to dx = 32, dz = 0. Each point is dropped to the heightmap
     * surface, and the first dry landing is returned; null is returned after 24 failures.
     */
    private static Object findVillageEdgeTarget(Object level, Object villageCenter, Object random) throws Exception {
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = nextDouble(random) * Math.PI * 2.0D;
            double radius = 30.0D + nextDouble(random) * 5.0D;
            int dx = (int) Math.round(Math.cos(angle) * radius);
            int dz = (int) Math.round(Math.sin(angle) * radius);
            Object candidate = offset(villageCenter, dx, 0, dz);
            Object landing = heightmapPos(level, candidate);
            if (landing != null && isDry(level, landing)) {
                return landing;
            }
        }
        return null;
    }

    /**
     * Uses the MOTION_BLOCKING_NO_LEAVES heightmap, so the landing sits on the top non-leaf solid
     * or fluid surface at that column.
     */
    private static Object heightmapPos(Object level, Object pos) throws Exception {
        Class types = Class.forName("net.minecraft.world.level.levelgen.Heightmap$Types");
        Object heightmap = types.getField("MOTION_BLOCKING_NO_LEAVES").get(null);
        Method getter = findMethodByNameAndCount(level.getClass(), "getHeightmapPos", 2);
        if (getter == null) {
            return null;
        }
        getter.setAccessible(true);
        return getter.invoke(level, heightmap, pos);
    }

    /**
     * A position is dry when both it and the block below have empty fluid states. If the level
     * exposes no one-argument getFluidState, every position counts as dry.
     */
    private static boolean isDry(Object level, Object pos) throws Exception {
        Method getFluidState = findMethodByNameAndCount(level.getClass(), "getFluidState", 1);
        if (getFluidState == null) {
            return true;
        }
        Object fluidState = getFluidState.invoke(level, pos);
        if (fluidState != null && !Boolean.TRUE.equals(callNoArg(fluidState, "isEmpty"))) {
            return false;
        }
        Object below = callNoArg(pos, "below");
        Object belowFluid = getFluidState.invoke(level, below);
        return belowFluid == null || Boolean.TRUE.equals(callNoArg(belowFluid, "isEmpty"));
    }

    private static boolean isOverworld(Object level) throws Exception {
        Class levelClass = Class.forName("net.minecraft.world.level.Level");
        Object overworld = levelClass.getField("OVERWORLD").get(null);
        Object dimension = callNoArg(level, "dimension");
        return overworld != null && overworld.equals(dimension);
    }

    private static boolean isPeaceful(Object level) throws Exception {
        Object difficulty = callNoArg(level, "getDifficulty");
        // Compares the difficulty's string form, so the check depends on its toString returning
        // the constant name.
        return difficulty != null && "PEACEFUL".equals(String.valueOf(difficulty));
    }

    private static boolean isDay(Object level) throws Exception {
        return Boolean.TRUE.equals(callNoArg(level, "isDay"));
    }

    /**
     * Picks the first public six-parameter MobEffectInstance constructor whose second and third
     * parameters are int. Arguments are passed in the order effect, duration, amplifier, ambient,
     * visible, showIcon. If no such constructor exists, nothing is applied.
     */
    private static void addFactionOmen(Object entity, boolean hunter, int duration, int amplifier,
            boolean ambient, boolean visible, boolean showIcon) throws Exception {
        Object effect = getEffectHolder(hunter);
        if (effect == null) {
            return;
        }
        Class instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
        Constructor chosen = null;
        Constructor[] constructors = instanceClass.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Class[] parameters = constructors[i].getParameterTypes();
            if (parameters.length == 6 && parameters[1] == Integer.TYPE && parameters[2] == Integer.TYPE) {
                chosen = constructors[i];
                break;
            }
        }
        if (chosen == null) {
            return;
        }
        Object instance = chosen.newInstance(effect, duration, amplifier, ambient, visible, showIcon);
        invokeBest(entity, "addEffect", instance);
    }

    /**
     * Reads a public static field; a null value makes callers return without applying any effect.
     */
    private static Object getEffectHolder(boolean hunter) throws Exception {
        Class effects = Class.forName("de.teamlapen.vampirism.core.ModEffects");
        String field = hunter ? "BAD_OMEN_HUNTER" : "BAD_OMEN_VAMPIRE";
        return effects.getField(field).get(null);
    }

    private static Object getHeadItemCopy(Object entity) throws Exception {
        Class equipmentSlotClass = Class.forName("net.minecraft.world.entity.EquipmentSlot");
        Object head = equipmentSlotClass.getField("HEAD").get(null);
        Object stack = invokeBest(entity, "getItemBySlot", head);
        return stack == null ? null : copyItemStack(stack);
    }

    /**
     * Falls back to the original stack if copy() returns null.
     */
    private static Object copyItemStack(Object stack) throws Exception {
        Object copy = callNoArg(stack, "copy");
        return copy == null ? stack : copy;
    }

    private static void setHeadItem(Object entity, Object stack) throws Exception {
        Class equipmentSlotClass = Class.forName("net.minecraft.world.entity.EquipmentSlot");
        Object head = equipmentSlotClass.getField("HEAD").get(null);
        invokeBest(entity, "setItemSlot", head, stack);
    }

    /**
     * Returns true when the call fails, so entities that cannot answer are still treated as
     * persistent and remain candidates.
     */
    private static boolean isPersistenceRequired(Object entity) {
        try {
            Object value = callNoArg(entity, "isPersistenceRequired");
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Failure or a non-numeric result gives Double.MAX_VALUE, which keeps the entity outside the
     * 7-block range and sorts it last.
     */
    private static double distanceToSqr(Object self, Object other) {
        try {
            Object value = invokeBest(self, "distanceToSqr", other);
            return value instanceof Number ? ((Number) value).doubleValue() : Double.MAX_VALUE;
        } catch (Throwable ignored) {
            return Double.MAX_VALUE;
        }
    }

    /**
     * A missing key reads as false through getBoolean, so unflagged entities are ignored by the
     * death hook.
     */
    private static boolean getBooleanPersistent(Object entity, String key) throws Exception {
        Object tag = callNoArg(entity, "getPersistentData");
        Object value = invokeBest(tag, "getBoolean", key);
        return Boolean.TRUE.equals(value);
    }

    private static void putBooleanPersistent(Object entity, String key, boolean value) throws Exception {
        Object tag = callNoArg(entity, "getPersistentData");
        invokeBest(tag, "putBoolean", key, value);
    }

    private static Object offset(Object blockPos, int dx, int dy, int dz) throws Exception {
        return invokeBest(blockPos, "offset", dx, dy, dz);
    }

    private static float nextFloat(Object random) throws Exception {
        return ((Number) callNoArg(random, "nextFloat")).floatValue();
    }

    private static double nextDouble(Object random) throws Exception {
        return ((Number) callNoArg(random, "nextDouble")).doubleValue();
    }

    private static int nextInt(Object random, int bound) throws Exception {
        // The bound is boxed as Integer so primitiveMatches accepts it for an int parameter.
        return ((Number) invokeBest(random, "nextInt", Integer.valueOf(bound))).intValue();
    }

    /**
     * Walks up the superclass chain, so a field declared on any ancestor is found.
     * NoSuchFieldException is thrown only after reaching Object without a match.
     */
    private static int getIntField(Object object, String fieldName) throws Exception {
        Class clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(object);
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * An unloadable class yields false rather than an exception, so callers simply skip the
     * object.
     */
    private static boolean isInstance(String className, Object object) {
        try {
            return Class.forName(className).isInstance(object);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object callNoArg(Object target, String name) throws Exception {
        return invokeBest(target, name);
    }

    /**
     * A null target returns null without a call, which lets chained lookups on a missing object
     * fall through to the callers' null checks. No matching method throws NoSuchMethodException.
     */
    private static Object invokeBest(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findCompatibleMethod(target.getClass(), name, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * A method matches on name and argument count, and each non-null argument must either be the
     * exact wrapper of a primitive parameter or be assignable to an object parameter; null
     * arguments match any parameter. The class and its superclasses are searched first, in
     * declaration order, then the interfaces of the starting class (recursively, including their
     * superinterfaces). Interfaces of superclasses are not searched.
     */
    private static Method findCompatibleMethod(Class clazz, String name, Object[] args) {
        Class search = clazz;
        while (search != null) {
            Method[] methods = search.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                    continue;
                }
                Class[] parameters = method.getParameterTypes();
                boolean compatible = true;
                for (int index = 0; index < parameters.length; index++) {
                    if (args[index] == null) {
                        continue;
                    }
                    Class actual = args[index].getClass();
                    if (parameters[index].isPrimitive()) {
                        if (!primitiveMatches(parameters[index], actual)) {
                            compatible = false;
                            break;
                        }
                    } else if (!parameters[index].isAssignableFrom(actual)) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) {
                    return method;
                }
            }
            search = search.getSuperclass();
        }

        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Method method = findCompatibleMethod(interfaces[i], name, args);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * Exact wrapper matches only, with no widening, so an Integer argument does not match a long
     * or double parameter.
     */
    private static boolean primitiveMatches(Class primitive, Class wrapper) {
        return (primitive == Integer.TYPE && wrapper == Integer.class)
                || (primitive == Boolean.TYPE && wrapper == Boolean.class)
                || (primitive == Float.TYPE && wrapper == Float.class)
                || (primitive == Double.TYPE && wrapper == Double.class)
                || (primitive == Long.TYPE && wrapper == Long.class)
                || (primitive == Short.TYPE && wrapper == Short.class)
                || (primitive == Byte.TYPE && wrapper == Byte.class)
                || (primitive == Character.TYPE && wrapper == Character.class);
    }

    /**
     * Returns the first method with this name and parameter count, starting at the given class and
     * moving up. Parameter types are not checked, so overloads with equal counts are ambiguous and
     * the first one found wins.
     */
    private static Method findMethodByNameAndCount(Class clazz, String name, int parameterCount) {
        Class search = clazz;
        while (search != null) {
            Method[] methods = search.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterCount() == parameterCount) {
                    return methods[i];
                }
            }
            search = search.getSuperclass();
        }
        return null;
    }
}
