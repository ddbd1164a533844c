/*
 * Handles per-tick entity events and bell interactions through reflection alone, so every game and
 * add-on class is looked up by name at run time and nearly every failure is swallowed. On each
 * entity tick it clears expired glow and team markers and burns daylight-exposed werewolf patrol
 * members, and for server players it rolls a chance to spawn a hunter, vampire or werewolf patrol.
 * Ringing a bell during a raid makes nearby raid aggressors glow and puts nearby village defenders
 * on a green scoreboard team. Expiry game times and the previous team name go into each entity's
 * persistent data, and the tick path later reads them to undo the marking.
 */
package co.ralsaren.runtimefix;

import co.ralsaren.lunar.LunarPatrols;
import co.ralsaren.warfare.WarfarePatrols;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

public final class RuntimeFixHelper {
    /**
     * These keys and the team name are shared by the bell handler and the tick cleanup.
     * GREEN_UNTIL and GLOW_UNTIL hold absolute game times, OLD_TEAM holds the team name to return
     * to, and DAYBURN_START holds the game time at which daylight exposure began.
     */
    private static final String GREEN_TEAM = "vco_raid_defenders";
    private static final String GREEN_UNTIL = "vco_bell_green_until";
    private static final String GLOW_UNTIL = "vco_bell_glow_until";
    private static final String OLD_TEAM = "vco_bell_old_team";
    private static final String DAYBURN_START = "vco_dayburn_start";

    private RuntimeFixHelper() {
    }

    /**
     * Entry point for an entity tick event; main selects the 200-tick patrol interval instead of
     * 1800. The lunar support hook runs first and outside the try, so its failures are not caught
     * here. Glow cleanup and day burn run for every entity, but patrol attempts run only for
     * objects whose exact runtime class is ServerPlayer.
     */
    public static void onEntityTick(Object event, boolean main) {
        LunarGameplaySupport.onEntityTickEvent(event);
        try {
            try {
                // The village patrol hook is optional: if its class is absent or the call fails,
                // the rest of the tick still runs.
                invokeStatic(Class.forName("co.ralsaren.hunterpatrols.EliteVillageHelper"), "tryVillagePatrol", event);
            } catch (Throwable ignored) {
            }
            Object entity = invoke(event, "getEntity");
            if (entity == null) return;
            cleanupBellGlow(entity);
            handleWerewolfDayBurn(entity);
            if (!isClass(entity, "net.minecraft.server.level.ServerPlayer")) return;

            handlePatrolAttempt(entity, main);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs on a block interaction event. The bed hook is called for every interaction, while the
     * bell logic needs a server player, an active raid, a server level and a block whose class
     * name ends in BellBlock.
     */
    public static void onBellInteract(Object eventObj) {
        LunarGameplaySupport.handleBedInteract(eventObj);
        try {
            Object player = invoke(eventObj, "getEntity");
            if (!isClass(player, "net.minecraft.server.level.ServerPlayer")) return;
            if (!isRaidActive(player)) return;
            Object level = invoke(player, "level");
            if (!isClass(level, "net.minecraft.server.level.ServerLevel")) return;
            Object pos = invoke(eventObj, "getPos");
            Object state = invoke(level, "getBlockState", pos);
            Object block = invoke(state, "getBlock");
            if (block == null || !block.getClass().getName().endsWith("BellBlock")) return;
            // Both glow and green expiries are set 200 ticks past this game time. For example,
            // ringing at 12000 gives an expiry of 12200, which cleanupBellGlow compares against.
            long now = ((Number) invoke(level, "getGameTime")).longValue();
            Object entities = invoke(level, "getAllEntities");
            if (!(entities instanceof Iterable<?> entityIterable)) return;
            Object scoreboard = invoke(level, "getScoreboard");
            // May be null if the team cannot be found or created; aggressors are still handled,
            // but defenders then only glow.
            Object greenTeam = ensureGreenTeam(scoreboard);
            for (Object candidate : entityIterable) {
                if (candidate == null || candidate == player) continue;
                if (!isAlive(candidate)) continue;
                double distance;
                try {
                    // An entity whose distance cannot be read is skipped rather than ending the
                    // whole scan.
                    distance = ((Number) invoke(candidate, "distanceToSqr", player)).doubleValue();
                } catch (Throwable ignored) {
                    continue;
                }
                // Squared distances are compared, so the radius is 64 blocks without taking a
                // square root.
                if (distance > 64.0D * 64.0D) continue;
                Object tag = persistentData(candidate);
                if (tag == null) continue;
                // An aggressor that was earlier marked as a defender is taken off the green team
                // before it is made to glow. If it still has a green expiry its old team is
                // restored; otherwise it is removed only if it is actually on the green team.
                boolean enemy = getBoolean(tag, "vco_raid_aggressor");
                if (enemy) {
                    try {
                        long until = getLong(tag, GREEN_UNTIL);
                        if (until > 0L) {
                            restoreTeam(scoreboard, candidate, tag);
                            removeTag(tag, GREEN_UNTIL);
                        } else {
                            removeFromGreenTeamIfPresent(scoreboard, greenTeam, candidate, tag);
                        }
                    } catch (Throwable ignored) {
                    }
                    tryInvoke(candidate, "setGlowingTag", true);
                    putLong(tag, GLOW_UNTIL, now + 200L);
                    continue;
                }
                // Only defenders of the ringing player's village are marked; other non-aggressors
                // are left untouched.
                if (!FactionAwareSupport.isVillageDefenderForPlayer(candidate, player)) continue;
                tryInvoke(candidate, "setGlowingTag", true);
                putLong(tag, GREEN_UNTIL, now + 200L);
                // Without a team the defender still glows, and the green expiry still clears that
                // glow later.
                if (greenTeam == null) continue;
                putOnGreenTeam(scoreboard, greenTeam, candidate, tag);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rolls for a patrol only on ticks that are a positive multiple of the interval, and only
     * outside raids, in the overworld and above peaceful difficulty. For example, with main true a
     * tickCount of 400 qualifies and 401 does not.
     */
    private static void normalPatrolAttempt(Object player, boolean main) throws Exception {
        int tick = intField(player, "tickCount");
        int interval = main ? 200 : 1800;
        if (tick <= 0 || tick % interval != 0) return;
        if (isRaidActive(player)) return;
        Object level = invoke(player, "level");
        if (!isClass(level, "net.minecraft.server.level.ServerLevel")) return;
        Object dimension = invoke(level, "dimension");
        Object overworld = staticField("net.minecraft.world.level.Level", "OVERWORLD");
        if (!Objects.equals(overworld, dimension)) return;
        Object difficulty = invoke(level, "getDifficulty");
        // Difficulty is compared by enum constant name, so no game enum class needs to be loaded.
        if (difficulty instanceof Enum<?> enumDifficulty && "PEACEFUL".equals(enumDifficulty.name())) return;
        Object random = invoke(player, "getRandom");
        boolean day = Boolean.TRUE.equals(invoke(level, "isDay"));
        float chance;
        // Daytime and ordinary nights give a 5% chance; night in a vampire or werewolf forest
        // biome gives 10%. A missing add-on biome class makes isBiome return false, which falls
        // back to 5%.
        if (day) chance = 0.05F;
        else {
            boolean forest = isBiome(level, player, "de.teamlapen.vampirism.core.ModBiomes", "VAMPIRE_FOREST") || isBiome(level, player, "de.teamlapen.werewolves.core.ModBiomes", "WEREWOLF_FOREST");
            chance = forest ? 0.10F : 0.05F;
        }
        if (((Number) invoke(random, "nextFloat")).floatValue() >= chance) return;
        // By day only hunters spawn. At night nextInt(3) picks hunter, vampire or werewolf with
        // equal odds, and the value 2 reaches the default branch.
        int type = day ? 0 : ((Number) invoke(random, "nextInt", 3)).intValue();
        switch (type) {
            case 0 -> spawnHunter(level, player, random);
            case 1 -> spawnVampire(level, player, random);
            default -> spawnWerewolf(level, player, random);
        }
    }

    /**
     * Stops silently if no target position is found or the leader cannot be spawned. The leader is
     * moved to the surface at the target before the handler creates its escorts.
     */
    private static void spawnHunter(Object level, Object origin, Object random) throws Exception {
        Class<?> handlerClass = Class.forName("co.ralsaren.hunterpatrols.HunterPatrolHandler");
        Object target = invokeStatic(handlerClass, "findTarget", level, origin, random);
        if (target == null) return;
        Object leader = invokeStatic(handlerClass, "spawnAdvancedHunterNear", level, origin);
        if (leader == null) return;
        invokeStatic(handlerClass, "moveToSurface", leader, target);
        invokeStatic(handlerClass, "makeHunterLeaderAndSpawnEscorts", level, origin, leader);
    }

    /**
     * Same sequence as spawnHunter, using the vampire leader and escort methods.
     */
    private static void spawnVampire(Object level, Object origin, Object random) throws Exception {
        Class<?> handlerClass = Class.forName("co.ralsaren.hunterpatrols.HunterPatrolHandler");
        Object target = invokeStatic(handlerClass, "findTarget", level, origin, random);
        if (target == null) return;
        Object leader = invokeStatic(handlerClass, "spawnAdvancedVampireNear", level, origin);
        if (leader == null) return;
        invokeStatic(handlerClass, "moveToSurface", leader, target);
        invokeStatic(handlerClass, "makeVampireLeaderAndSpawnEscorts", level, origin, leader);
    }

    /**
     * Builds the werewolf leader here rather than in the handler. It is created at the target with
     * the PATROL spawn type, placed, given a banner in its head slot, tagged as patrol leader and
     * made persistent before it is added to the level. Then 3 escorts are spawned, or 5 on a 15%
     * roll.
     */
    private static void spawnWerewolfPatrol(Object level, Object origin, Object random) throws Exception {
        Class<?> handlerClass = Class.forName("co.ralsaren.hunterpatrols.WerewolfPatrolHandler");
        Object target = invokeStatic(handlerClass, "findTarget", level, origin, random);
        if (target == null) return;
        Object factory = invoke(staticField("co.ralsaren.werewolves.AdvancedWerewolfRegistry", "ADVANCED_WEREWOLF"), "get");
        // The null argument can only match a non-primitive parameter, because compatible rejects
        // null for primitives.
        Object leader = invoke(factory, "create", level, null, target, staticField("net.minecraft.world.entity.MobSpawnType", "PATROL"), false, false);
        if (leader == null) return;
        invokeStatic(handlerClass, "placeAndFinalize", level, leader, target);
        Object head = staticField("net.minecraft.world.entity.EquipmentSlot", "HEAD");
        Object banner = invokeStatic(Class.forName("de.teamlapen.werewolves.util.WerewolfVillageData"), "createBanner", invoke(level, "registryAccess"));
        invoke(leader, "setItemSlot", head, banner);
        Object leaderTag = persistentData(leader);
        // handleWerewolfDayBurn checks this flag to make the leader burn in daylight.
        putBoolean(leaderTag, "vco_werewolf_patrol_leader", true);
        tryInvoke(leader, "setPersistenceRequired");
        try {
            Object effectType = staticField("de.teamlapen.werewolves.core.ModEffects", "BAD_OMEN_WEREWOLF");
            // Uses Integer.MAX_VALUE as the duration and amplifier 0; if the effect or its
            // constructor is unavailable, the leader spawns without it.
            Object effect = newMobEffectInstance(effectType, Integer.MAX_VALUE, 0, false, false, true);
            if (effect != null) invoke(leader, "addEffect", effect);
        } catch (Throwable ignored) {
        }
        // The leader is added only after its equipment, tags and effect are set, so it enters the
        // level fully configured.
        invoke(level, "addFreshEntity", leader);
        int escortCount = ((Number) invoke(random, "nextFloat")).floatValue() < 0.15F ? 5 : 3;
        boolean forest = isBiome(level, origin, "de.teamlapen.werewolves.core.ModBiomes", "WEREWOLF_FOREST");
        // PatrolChanceSupport supplies the full-banner chance based on whether the origin is in a
        // werewolf forest. A single roll then decides it for every escort in this patrol.
        float bannerChance = ((Number) invokeStatic(Class.forName("co.ralsaren.hunterpatrols.PatrolChanceSupport"), "werewolfFullBannerChance", forest)).floatValue();
        boolean fullBanner = ((Number) invoke(random, "nextFloat")).floatValue() < bannerChance;
        for (int i = 0; i < escortCount; i++) {
            invokeStatic(handlerClass, "spawnEscort", level, target, random, fullBanner);
        }
    }

    /**
     * Burns patrol werewolves, flagged as leader or escort, while it is day outside a werewolf
     * forest. The exposure start is reset as soon as that no longer holds.
     */
    private static void handleWerewolfDayBurn(Object entity) {
        try {
            Object tag = persistentData(entity);
            if (tag == null) return;
            boolean patrol = getBoolean(tag, "vco_werewolf_patrol_leader") || getBoolean(tag, "vco_werewolf_patrol_escort");
            if (!patrol) return;
            Object level = invoke(entity, "level");
            if (!isClass(level, "net.minecraft.server.level.ServerLevel")) return;
            long now = ((Number) invoke(level, "getGameTime")).longValue();
            boolean day = Boolean.TRUE.equals(invoke(level, "isDay"))
                    && !isBiome(level, entity, "de.teamlapen.werewolves.core.ModBiomes", "WEREWOLF_FOREST");
            if (!day) {
                removeTag(tag, DAYBURN_START);
                return;
            }
            long start = getLong(tag, DAYBURN_START);
            // A zero start marks the first daylight tick; getLong returns 0 both for an absent key
            // and on failure.
            if (start <= 0L) {
                putLong(tag, DAYBURN_START, now);
                start = now;
            }
            // Ignition is renewed for two seconds on each tick of exposure.
            tryInvoke(entity, "igniteForSeconds", 2.0F);
            // After 300 ticks of daylight the patrol werewolf is killed outright
            if (now - start >= 300L) {
                // If hurting fails, for example because the damage source cannot be obtained, the
                // entity is discarded instead. Exposure that starts at 6000 reaches this point at
                // 6300.
                try {
                    Object damageSources = invoke(level, "damageSources");
                    Object source = invoke(damageSources, "onFire");
                    invoke(entity, "hurt", source, 1000.0F);
                } catch (Throwable ignored) {
                    tryInvoke(entity, "discard");
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks both expiry markers on every tick, where a value of 0 means the marker is not set.
     * Once game time reaches GREEN_UNTIL the glow stops and the old team is restored; once it
     * reaches GLOW_UNTIL the aggressor glow stops.
     */
    private static void cleanupBellGlow(Object entity) {
        try {
            Object tag = persistentData(entity);
            if (tag == null) return;
            Object level = invoke(entity, "level");
            if (!isClass(level, "net.minecraft.server.level.ServerLevel")) return;
            long now = ((Number) invoke(level, "getGameTime")).longValue();
            long green = getLong(tag, GREEN_UNTIL);
            if (green > 0L && now >= green) {
                tryInvoke(entity, "setGlowingTag", false);
                Object scoreboard = invoke(level, "getScoreboard");
                restoreTeam(scoreboard, entity, tag);
                removeTag(tag, GREEN_UNTIL);
            }
            long glow = getLong(tag, GLOW_UNTIL);
            if (glow > 0L && now >= glow) {
                tryInvoke(entity, "setGlowingTag", false);
                removeTag(tag, GLOW_UNTIL);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isVillageDefenderCandidate(Object entity) {
        return FactionAwareSupport.isVillageDefender(entity);
    }

    /**
     * Tries two lookup method names before creating the team, since either lookup may be absent or
     * return null. The green colour is applied on each call, and any failure yields null.
     */
    private static Object ensureGreenTeam(Object scoreboard) {
        try {
            Object team = tryInvoke(scoreboard, "getPlayerTeam", GREEN_TEAM);
            if (team == null) team = tryInvoke(scoreboard, "getTeam", GREEN_TEAM);
            if (team == null) team = invoke(scoreboard, "addPlayerTeam", GREEN_TEAM);
            Object green = staticField("net.minecraft.ChatFormatting", "GREEN");
            tryInvoke(team, "setColor", green);
            return team;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Records where the entity came from before moving it; an empty OLD_TEAM string means it had
     * no team. If it is already on the green team, the stored value is left unchanged, so a second
     * ring does not overwrite the real previous team.
     */
    private static void putOnGreenTeam(Object scoreboard, Object greenTeam, Object entity, Object tag) {
        try {
            String name = String.valueOf(invoke(entity, "getScoreboardName"));
            Object oldTeam = tryInvoke(scoreboard, "getPlayersTeam", name);
            if (oldTeam == null) oldTeam = tryInvoke(scoreboard, "getPlayerTeam", name);
            if (oldTeam == null || oldTeam == greenTeam) {
                if (oldTeam == null) putString(tag, OLD_TEAM, "");
            } else {
                Object oldName = tryInvoke(oldTeam, "getName");
                if (oldName != null) putString(tag, OLD_TEAM, String.valueOf(oldName));
            }
            invoke(scoreboard, "addPlayerToTeam", name, greenTeam);
        } catch (Throwable ignored) {
        }
    }

    private static void removeFromGreenTeamIfPresent(Object scoreboard, Object greenTeam, Object entity, Object tag) {
        try {
            if (scoreboard == null || greenTeam == null || entity == null) return;
            String name = String.valueOf(invoke(entity, "getScoreboardName"));
            Object current = tryInvoke(scoreboard, "getPlayersTeam", name);
            if (current == null) current = tryInvoke(scoreboard, "getPlayerTeam", name);
            // Leaves the entity alone unless it is on the green team, matched either by identity
            // or by team name.
            if (current != greenTeam && !(current != null && GREEN_TEAM.equals(String.valueOf(tryInvoke(current, "getName"))))) return;
            tryInvoke(scoreboard, "removePlayerFromTeam", name, current);
            // An empty stored name means there was no previous team, so the entity stays teamless.
            String oldName = getString(tag, OLD_TEAM);
            if (oldName != null && !oldName.isEmpty()) {
                Object old = tryInvoke(scoreboard, "getPlayerTeam", oldName);
                if (old == null) old = tryInvoke(scoreboard, "getTeam", oldName);
                if (old != null) tryInvoke(scoreboard, "addPlayerToTeam", name, old);
            }
            removeTag(tag, OLD_TEAM);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the entity off the team it is found on and rejoins the team named in OLD_TEAM. The key
     * is then cleared so each stored value is restored once.
     */
    private static void restoreTeam(Object scoreboard, Object entity, Object tag) {
        try {
            String name = String.valueOf(invoke(entity, "getScoreboardName"));
            Object current = tryInvoke(scoreboard, "getPlayersTeam", name);
            if (current == null) current = tryInvoke(scoreboard, "getPlayerTeam", GREEN_TEAM);
            if (current != null) tryInvoke(scoreboard, "removePlayerFromTeam", name, current);
            String oldName = getString(tag, OLD_TEAM);
            if (oldName != null && !oldName.isEmpty()) {
                Object old = tryInvoke(scoreboard, "getPlayerTeam", oldName);
                if (old == null) old = tryInvoke(scoreboard, "getTeam", oldName);
                if (old != null) tryInvoke(scoreboard, "addPlayerToTeam", name, old);
            }
            removeTag(tag, OLD_TEAM);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any failure, including an absent gate class, counts as no raid.
     */
    private static boolean isRaidActive(Object player) {
        try {
            Object result = invokeStatic(Class.forName("co.ralsaren.hunterpatrols.PatrolRaidGate"), "isRaidActivePlayer", player);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isBiome(Object level, Object entity, String biomeClass, String key) {
        try {
            Object pos = invoke(entity, "blockPosition");
            Object biome = invoke(level, "getBiome", pos);
            Object wanted = staticField(biomeClass, key);
            return Boolean.TRUE.equals(invoke(biome, "is", wanted));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reports alive when the check fails, so such entities are still considered by the bell scan.
     */
    private static boolean isAlive(Object entity) {
        try {
            return Boolean.TRUE.equals(invoke(entity, "isAlive"));
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Tries each public six-argument constructor in turn and returns the first that accepts the
     * arguments, or null when none does.
     */
    private static Object newMobEffectInstance(Object effectType, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        try {
            Class<?> mobEffectInstanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            for (Constructor<?> ctor : mobEffectInstanceClass.getConstructors()) {
                if (ctor.getParameterCount() != 6) continue;
                try {
                    return ctor.newInstance(effectType, duration, amplifier, ambient, visible, showIcon);
                } catch (Throwable ignored) {
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns null on failure; callers treat a null tag as nothing to do.
     */
    private static Object persistentData(Object entity) {
        try {
            return invoke(entity, "getPersistentData");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The tag getters return false, 0 or an empty string on failure, which callers read the same
     * as an absent key.
     */
    private static boolean getBoolean(Object tag, String key) {
        try {
            return Boolean.TRUE.equals(invoke(tag, "getBoolean", key));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static long getLong(Object tag, String key) {
        try {
            return ((Number) invoke(tag, "getLong", key)).longValue();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static String getString(Object tag, String key) {
        try {
            return String.valueOf(invoke(tag, "getString", key));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The tag writers are best effort and do nothing when the tag is null or the call fails.
     */
    private static void putBoolean(Object tag, String key, boolean value) {
        try {
            invoke(tag, "putBoolean", key, value);
        } catch (Throwable ignored) {
        }
    }

    private static void putLong(Object tag, String key, long value) {
        try {
            invoke(tag, "putLong", key, value);
        } catch (Throwable ignored) {
        }
    }

    private static void putString(Object tag, String key, String value) {
        try {
            invoke(tag, "putString", key, value);
        } catch (Throwable ignored) {
        }
    }

    private static void removeTag(Object tag, String key) {
        try {
            invoke(tag, "remove", key);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the named field from the instance's class or a superclass, bypassing access checks;
     * throws if the field is missing or not numeric.
     */
    private static int intField(Object instance, String name) throws Exception {
        Field field = findField(instance.getClass(), name);
        field.setAccessible(true);
        return ((Number) field.get(instance)).intValue();
    }

    /**
     * Reads a static field, searching declared fields up the class chain before public ones.
     */
    private static Object staticField(String className, String fieldName) throws Exception {
        Class<?> clazz = Class.forName(className);
        Field field = findField(clazz, fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Unlike tryInvoke, invoke and invokeStatic throw when no method matches, and the message
     * names the class, method and argument count.
     */
    private static Object invokeStatic(Class<?> clazz, String name, Object... args) throws Exception {
        Method method = findMethod(clazz, name, args);
        if (method == null) throw new NoSuchMethodException(clazz.getName() + '.' + name + '/' + args.length);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object invoke(Object instance, String name, Object... args) throws Exception {
        if (instance == null) throw new NullPointerException(name);
        Method method = findMethod(instance.getClass(), name, args);
        if (method == null) throw new NoSuchMethodException(instance.getClass().getName() + '.' + name + '/' + args.length);
        method.setAccessible(true);
        return method.invoke(instance, args);
    }

    /**
     * Turns any failure, including a null instance or no matching method, into null, so a null
     * result cannot be told apart from a real null return.
     */
    private static Object tryInvoke(Object instance, String name, Object... args) {
        try {
            return invoke(instance, name, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches declared methods from the class up through its superclasses first, so private and
     * inherited non-public methods are found, and then falls back to public methods, which include
     * interface defaults. The first method matching name, argument count and argument types wins,
     * so overloads are chosen by declaration order.
     */
    private static Method findMethod(Class<?> clazz, String name, Object[] args) {
        Class<?> current = clazz;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length || !compatible(method.getParameterTypes(), args)) continue;
                try {
                    method.setAccessible(true);
                } catch (RuntimeException ignored) {
                }
                return method;
            }
            current = current.getSuperclass();
        }
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length && compatible(method.getParameterTypes(), args)) return method;
        }
        return null;
    }

    /**
     * Walks the superclass chain. The final getField call also covers public interface constants
     * and throws NoSuchFieldException if nothing matches.
     */
    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return clazz.getField(name);
    }

    /**
     * A null argument fits any reference parameter but no primitive one. Otherwise the argument's
     * class must be assignable to the parameter type, with primitives compared as their wrappers,
     * so an Integer fits int.
     */
    private static boolean compatible(Class<?>[] parameters, Object[] args) {
        for (int i = 0; i < parameters.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                if (parameters[i].isPrimitive()) return false;
                continue;
            }
            Class<?> expected = wrap(parameters[i]);
            if (!expected.isAssignableFrom(arg.getClass())) return false;
        }
        return true;
    }

    /**
     * Maps each primitive to its wrapper; void has no case and is returned unchanged.
     */
    private static Class<?> wrap(Class<?> clazz) {
        if (!clazz.isPrimitive()) return clazz;
        if (clazz == boolean.class) return Boolean.class;
        if (clazz == byte.class) return Byte.class;
        if (clazz == short.class) return Short.class;
        if (clazz == int.class) return Integer.class;
        if (clazz == long.class) return Long.class;
        if (clazz == float.class) return Float.class;
        if (clazz == double.class) return Double.class;
        if (clazz == char.class) return Character.class;
        return clazz;
    }

    /**
     * Matches the exact class name only, so subclasses of the named class do not qualify.
     */
    private static boolean isClass(Object obj, String className) {
        return obj != null && obj.getClass().getName().equals(className);
    }

    /**
     * The lunar patrol handler gets the first chance; the normal roll happens only when it returns
     * false.
     */
    private static void handlePatrolAttempt(Object player, boolean main) throws Exception {
        if (LunarPatrols.handle(player, main)) return;
        normalPatrolAttempt(player, main);
    }

    /**
     * Wraps the werewolf patrol in begin and end calls. On any failure abort is called and the
     * error is rethrown, so each begin is followed by either end or abort.
     */
    private static void spawnWerewolf(Object level, Object origin, Object random) throws Exception {
        WarfarePatrols.begin();
        try {
            spawnWerewolfPatrol(level, origin, random);
            WarfarePatrols.end(null);
        } catch (Throwable throwable) {
            WarfarePatrols.abort();
            throw throwable;
        }
    }
}
