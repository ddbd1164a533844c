/*
 * Handles the extra totem menu actions 34 to 37, which choose a per-village protection, packs the
 * stored core faction and protection into data slot 25 when the menu syncs, and applies that
 * protection while a bad-omen raid ticks. The village state is a compound from TotemStore keyed by
 * the totem's packed position, and setDirty follows every write to it. All game calls go through
 * invoke and invokeStatic, which look methods up by name and by the runtime types of the
 * arguments. Failures are swallowed and become 0, -1 or a no-op. FogVisionSupport gets the first
 * try at each action and runs on every sync path.
 */
package co.ralsaren.totem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public final class TotemExtraSupport {
    /**
     * Key of the faction id stored as the village core; hasMatchingCore and validProtection
     * compare it with the totem's current faction.
     */
    private static final String CORE_KEY = "Level6CoreFaction";
    private static final String PROTECTION_KEY = "SpecialProtection";
    /**
     * Protection codes 5 to 8 must stay consecutive, because syncExtra maps them to the 3-bit
     * field values 1 to 4 with protection - GARLIC + 1.
     */
    private static final int GARLIC = 5;
    private static final int ACONITE = 6;
    private static final int VAMPIRE_PROTECTION = 7;
    private static final int WEREWOLF_FEAR = 8;

    private TotemExtraSupport() {
    }

    /**
     * Returns -1 when the id is not handled here, 0 when the action is refused or changes nothing,
     * and 1 when a new protection was stored. For example, id 36 on a faction 1 totem at tier 5 or
     * above, with a matching core and stored value 0, writes 7, plays the sound and returns 1.
     */
    public static int handleExtraAction(Object player, Object pos, int id) {
        int handled = FogVisionSupport.handleAction(player, pos, id);
        if (handled != -1) return handled;
        // Ids outside 34 to 37 are passed back unhandled so the caller can try other handlers.
        if (id < 34 || id > 37) return -1;

        try {
            // Protections need tier 5 or higher; a failed tier lookup reads as 0 and is refused
            // here.
            if (tier(player, pos) < 5) return 0;
            Object level = invoke(player, "serverLevel");
            Object blockEntity = invoke(level, "getBlockEntity", pos);
            // The exact class name is compared, so a subclass of the totem block entity is refused
            // too.
            if (blockEntity == null || !blockEntity.getClass().getName().equals("de.teamlapen.vampirism.blockentity.TotemBlockEntity"))
                return 0;
            if (!authorized(player, blockEntity)) return 0;

            // Each protection belongs to one faction id (0, 1 or 2). The -1 returned on a failed
            // lookup never equals a required id, so the action is refused.
            int faction = factionOfTotem(blockEntity);
            int protection;
            int required;
            switch (id) {
                case 34 -> {
                    protection = GARLIC;
                    required = 0;
                }
                case 35 -> {
                    protection = ACONITE;
                    required = 0;
                }
                case 36 -> {
                    protection = VAMPIRE_PROTECTION;
                    required = 1;
                }
                case 37 -> {
                    protection = WEREWOLF_FEAR;
                    required = 2;
                }
                default -> {
                    return -1;
                }
            }
            if (faction != required) return 0;

            Object storage = invokeStatic("co.ralsaren.totem.TotemStore", "get", level);
            long key = ((Number) invoke(pos, "asLong")).longValue();
            Object village = invoke(storage, "village", key);
            // The village must already hold a core for this same faction; a missing core key
            // counts as no match.
            if (!hasMatchingCore(village, faction)) return 0;
            int current = ((Number) invoke(village, "getInt", PROTECTION_KEY)).intValue();
            // Choosing the protection that is already active returns 0 and does not mark the store
            // dirty or play the sound.
            if (current == protection) return 0;
            invoke(village, "putInt", PROTECTION_KEY, protection);
            invoke(storage, "setDirty");
            play(level, pos);
            return 1;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Reads the totem level through TotemSix.level. Any failure gives 0, which every caller treats
     * as below tier 5.
     */
    public static int tier(Object player, Object pos) {
        try {
            return ((Number) invokeStatic("co.ralsaren.totem.TotemSix", "level", player, pos)).intValue();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Only successful actions play a sound. Id 10 plays only if the tier rose above oldLevel. Ids
     * 34 to 37 are left out because handleExtraAction already plays the sound when it succeeds.
     */
    public static void afterAction(Object player, Object pos, int id, int oldLevel, boolean success) {
        if (!success) return;
        try {
            if (id == 10) {
                int newLevel = tier(player, pos);
                if (newLevel > oldLevel) play(invoke(player, "serverLevel"), pos);
                return;
            }
            if (id >= 30 && id <= 55 && (id < 34 || id > 37)) play(invoke(player, "serverLevel"), pos);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Slot 25 layout: bit 0 is kept from the existing value, bits 1 and 2 hold the core (0 none, 1
     * to 3 for factions 0 to 2), and bits 3 to 5 hold the protection (0 none, 1 to 4 for codes 5
     * to 8). For example, bit 0 set, core 1 and protection 7 give 1 | 2 << 1 | 3 << 3 = 29.
     */
    public static void syncExtra(Object player, Object pos, Object data) {
        int flags;
        Object level;
        Object blockEntity;
        try {
            // Keeping only bit 0 clears the stale core and protection bits before they are
            // rebuilt.
            flags = ((Number) invoke(data, "get", 25)).intValue() & 1;
            level = invoke(player, "serverLevel");
            blockEntity = invoke(level, "getBlockEntity", pos);
            // For anything other than a totem, only bit 0 is written back, so no core or
            // protection shows.
            if (blockEntity == null || !blockEntity.getClass().getName().equals("de.teamlapen.vampirism.blockentity.TotemBlockEntity")) {
                invoke(data, "set", 25, flags);
                FogVisionSupport.syncExtra(player, pos, data);
                return;
            }
        } catch (Throwable ignored) {
            // If the early lookups fail, slot 25 is left as it was, but the fog-vision sync still
            // runs.
            FogVisionSupport.syncExtra(player, pos, data);
            return;
        }

        try {
            int faction = factionOfTotem(blockEntity);
            Object storage = invokeStatic("co.ralsaren.totem.TotemStore", "get", level);
            long id = ((Number) invoke(pos, "asLong")).longValue();
            Object village = invoke(storage, "village", id);

            int core = -1;
            boolean hasCore = (Boolean) invoke(village, "contains", CORE_KEY);
            if (hasCore) {
                core = ((Number) invoke(village, "getInt", CORE_KEY)).intValue();
                // When the stored core no longer equals the totem's faction, both the core and its
                // protection are dropped. core becomes -1, so coreField encodes 0.
                if (core != faction) {
                    invoke(village, "remove", CORE_KEY);
                    invoke(village, "remove", PROTECTION_KEY);
                    invoke(storage, "setDirty");
                    core = -1;
                }
            }

            int protection = ((Number) invoke(village, "getInt", PROTECTION_KEY)).intValue();
            // A protection that no longer fits the faction and core is removed. The store is
            // marked dirty only if something non-zero was actually there.
            if (!validProtection(protection, faction, core)) {
                if (protection != 0) {
                    invoke(village, "remove", PROTECTION_KEY);
                    invoke(storage, "setDirty");
                }
                protection = 0;
            }

            int protectionField = protection >= 5 && protection <= 8 ? protection - GARLIC + 1 : 0;
            int coreField = core >= 0 && core <= 2 ? core + 1 : 0;
            flags |= coreField << 1;
            flags |= protectionField << 3;
            invoke(data, "set", 25, flags);
        } catch (Throwable ignored) {
        }
        FogVisionSupport.syncExtra(player, pos, data);
    }

    /**
     * With no core (-1) or a core that differs from the faction, only 0 is valid. Otherwise
     * faction 0 allows garlic or aconite, faction 1 vampire protection and faction 2 werewolf
     * fear. raidTick passes the faction as the core, having already checked hasMatchingCore.
     */
    private static boolean validProtection(int protection, int faction, int core) {
        if (core != faction || core < 0) return protection == 0;
        if (faction == 0) return protection == 0 || protection == GARLIC || protection == ACONITE;
        if (faction == 1) return protection == 0 || protection == VAMPIRE_PROTECTION;
        if (faction == 2) return protection == 0 || protection == WEREWOLF_FEAR;
        return protection == 0;
    }

    /**
     * Acts only on a server level, for a raid triggered by bad omen that has a capturing faction,
     * at a village whose stored "Tier" is at least 5 and whose core matches the faction.
     * factionOfTotem is applied to the raid object itself and reads its controlling faction.
     */
    public static void raidTick(Object raid) {
        try {
            Object level = invoke(raid, "getLevel");
            if (level == null || !level.getClass().getName().equals("net.minecraft.server.level.ServerLevel")) return;
            Object capturing = invoke(raid, "getCapturingFaction");
            // Boolean.TRUE.equals also treats a null result as not triggered by bad omen.
            if (capturing == null || !Boolean.TRUE.equals(invoke(raid, "isRaidTriggeredByBadOmen"))) return;
            Object pos = invoke(raid, "getBlockPos");
            Object storage = invokeStatic("co.ralsaren.totem.TotemStore", "get", level);
            long id = ((Number) invoke(pos, "asLong")).longValue();
            Object village = invoke(storage, "village", id);
            int totemTier = ((Number) invoke(village, "getInt", "Tier")).intValue();
            if (totemTier < 5) return;
            int faction = factionOfTotem(raid);
            if (!hasMatchingCore(village, faction)) return;
            int protection = ((Number) invoke(village, "getInt", PROTECTION_KEY)).intValue();
            // A stored 0 means no protection was chosen, so nothing is applied.
            if (!validProtection(protection, faction, faction) || protection == 0) return;

            if (faction == 0 && (protection == GARLIC || protection == ACONITE)) {
                applyHunterProtection(level, village, protection);
            } else if (faction == 1 && protection == VAMPIRE_PROTECTION) {
                // The boolean chooses vampire fear for faction 1 and the other kind of fear for
                // faction 2.
                applyFearToAggressors(level, raid, id, true);
            } else if (faction == 2 && protection == WEREWOLF_FEAR) {
                applyFearToAggressors(level, raid, id, false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each key of the village's "Guards" compound is read as an entity UUID. Entities that are not
     * found or not alive are skipped, and each key has its own catch, so one bad entry does not
     * stop the loop.
     */
    private static void applyHunterProtection(Object level, Object village, int kind) {
        try {
            Object guards = invoke(village, "getCompound", "Guards");
            Object keys = invoke(guards, "getAllKeys");
            if (!(keys instanceof Iterable<?> iterable)) return;
            for (Object key : iterable) {
                try {
                    // A key that is not UUID text makes fromString throw, which the inner catch
                    // absorbs.
                    UUID uuid = UUID.fromString(String.valueOf(key));
                    Object entity = invoke(level, "getEntity", uuid);
                    if (!alive(entity)) continue;
                    markHunterProtection(entity, kind);
                    cleanse(entity, kind);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Targets only Mob entities inside the raid's village area that carry the aggressor flag in
     * their warfare tag.
     */
    private static void applyFearToAggressors(Object level, Object raid, long id, boolean vampireFear) {
        try {
            // This key must match the "vco_raid_key" tag written on aggressors, i.e. the dimension
            // id plus the packed position, so mobs from raids elsewhere are left alone.
            String key = invoke(invoke(level, "dimension"), "location") + ":" + id;
            Object area = invoke(raid, "getVillageArea");
            Class<?> mob = Class.forName("net.minecraft.world.entity.Mob");
            Object entities = invoke(level, "getEntitiesOfClass", mob, area);
            if (!(entities instanceof Iterable<?> iterable)) return;
            for (Object entity : iterable) {
                try {
                    if (!alive(entity)) continue;
                    Object tag = invokeStatic("co.ralsaren.warfare.WarfareFactions", "tag", entity);
                    if (!(Boolean) invoke(tag, "getBoolean", "vco_raid_aggressor")) continue;
                    String raidKey = String.valueOf(invoke(tag, "getString", "vco_raid_key"));
                    if (!key.equals(raidKey)) continue;
                    invokeStatic("co.ralsaren.effects.FearEffects", "applyFear", entity, vampireFear, 0, 60);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null, a failed call or a non-Boolean result all count as not alive.
     */
    private static boolean alive(Object entity) {
        if (entity == null) return false;
        try {
            Object result = invoke(entity, "isAlive");
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasMatchingCore(Object village, int faction) {
        try {
            // contains is checked first because getInt returns 0 for a missing key, which would
            // otherwise look like a faction 0 core.
            if (!(Boolean) invoke(village, "contains", CORE_KEY)) return false;
            return ((Number) invoke(village, "getInt", CORE_KEY)).intValue() == faction;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Maps the controlling faction through WarfareFactions.faction to an int id. Any failure gives
     * -1, which matches no faction.
     */
    private static int factionOfTotem(Object totem) {
        try {
            Object holder = invoke(totem, "getControllingFaction");
            Object id = invokeStatic("co.ralsaren.warfare.WarfareFactions", "faction", holder);
            return ((Number) id).intValue();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static void markHunterProtection(Object entity, int kind) {
        try {
            Object tag = invokeStatic("co.ralsaren.warfare.WarfareFactions", "tag", entity);
            // Both flags are written each time, so switching kind turns the other flag off.
            invoke(tag, "putBoolean", "vco_garlic_protection", kind == GARLIC);
            invoke(tag, "putBoolean", "vco_aconite_protection", kind == ACONITE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes active effects whose registry id matches the protection kind. The collection is
     * copied first because removeEffect changes the entity's effects while the loop runs, and that
     * collection may be the live one.
     */
    private static void cleanse(Object entity, int kind) {
        try {
            Object active = invoke(entity, "getActiveEffects");
            if (!(active instanceof Collection<?> effects)) return;
            ArrayList<Object> copy = new ArrayList<>(effects);
            for (Object instance : copy) {
                try {
                    Object holder = invoke(instance, "getEffect");
                    Object effect = invoke(holder, "value");
                    String id = registryKey("MOB_EFFECT", effect).toLowerCase(Locale.ROOT);
                    // Matching is by substring of the lower-cased registry id: garlic for GARLIC,
                    // and aconite, aconit or wolfsbane for any other kind.
                    boolean matches = kind == GARLIC
                            ? id.contains("garlic")
                            : id.contains("aconite") || id.contains("aconit") || id.contains("wolfsbane");
                    if (matches) invoke(entity, "removeEffect", holder);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the named static registry field of BuiltInRegistries and turns the entry's key into
     * its namespace:path text. An unregistered entry gives "null", which matches no substring.
     */
    private static String registryKey(String registryField, Object entry) throws Throwable {
        Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
        Object registry = registries.getField(registryField).get(null);
        Object key = invoke(registry, "getKey", entry);
        return String.valueOf(key);
    }

    /**
     * Calls the first two-parameter method named authorized that TotemService declares, private
     * ones included. A missing method, a failure or any result other than TRUE denies access.
     */
    private static boolean authorized(Object player, Object blockEntity) {
        try {
            Class<?> service = Class.forName("co.ralsaren.totem.TotemService");
            for (Method method : service.getDeclaredMethods()) {
                if (method.getName().equals("authorized") && method.getParameterCount() == 2) {
                    method.setAccessible(true);
                    Object result = method.invoke(null, player, blockEntity);
                    return Boolean.TRUE.equals(result);
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void play(Object level, Object pos) {
        try {
            Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
            Object id;
            // parse is tried first; when that method does not exist, fromNamespaceAndPath builds
            // the same id.
            try {
                id = rl.getMethod("parse", String.class).invoke(null, "minecraft:block.beacon.power_select");
            } catch (NoSuchMethodException ignored) {
                id = rl.getMethod("fromNamespaceAndPath", String.class, String.class)
                        .invoke(null, "minecraft", "block.beacon.power_select");
            }
            Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object registry = registries.getField("SOUND_EVENT").get(null);
            Object sound = invoke(registry, "get", id);
            Class<? extends Enum> sourceClass = Class.forName("net.minecraft.sounds.SoundSource").asSubclass(Enum.class);
            Object source = Enum.valueOf(sourceClass, "BLOCKS");

            // Picks a public six-parameter playSound whose second parameter accepts the position
            // type, and calls it with no player, block sounds, volume 1 and pitch 1.
            for (Method method : level.getClass().getMethods()) {
                if (!method.getName().equals("playSound") || method.getParameterCount() != 6) continue;
                Class<?>[] parameters = method.getParameterTypes();
                if (!parameters[1].isAssignableFrom(pos.getClass())) continue;
                try {
                    method.invoke(level, null, pos, sound, source, 1.0F, 1.0F);
                    return;
                } catch (IllegalArgumentException ignored) {
                    // Try next compatible overload.
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unwraps InvocationTargetException so callers get the exception thrown by the target method
     * itself.
     */
    private static Object invokeStatic(String className, String name, Object... args) throws Throwable {
        Class<?> clazz = Class.forName(className);
        Method method = find(clazz, name, true, args);
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException error) {
            throw error.getCause();
        }
    }

    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        Method method = find(target.getClass(), name, false, args);
        method.setAccessible(true);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException error) {
            throw error.getCause();
        }
    }

    /**
     * Walks the superclass chain, including private declared methods, and returns the first method
     * whose name, static-ness, parameter count and argument types fit. A null argument fits any
     * parameter, and primitive parameters are boxed through wrap, so an Integer fits int but not
     * long. Interfaces are not searched.
     */
    private static Method find(Class<?> clazz, String name, boolean staticOnly, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) != staticOnly)
                    continue;
                if (method.getParameterCount() != args.length) continue;
                Class<?>[] parameters = method.getParameterTypes();
                boolean compatible = true;
                for (int i = 0; i < parameters.length; i++) {
                    Object argument = args[i];
                    if (argument == null) continue;
                    Class<?> expected = wrap(parameters[i]);
                    if (!expected.isAssignableFrom(argument.getClass())) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name + "/" + args.length);
    }

    /**
     * Maps each primitive type to its wrapper so the boxed arguments passed by reflection can be
     * compared. Reference types and void come back unchanged.
     */
    private static Class<?> wrap(Class<?> primitive) {
        if (!primitive.isPrimitive()) return primitive;
        if (primitive == Integer.TYPE) return Integer.class;
        if (primitive == Long.TYPE) return Long.class;
        if (primitive == Boolean.TYPE) return Boolean.class;
        if (primitive == Float.TYPE) return Float.class;
        if (primitive == Double.TYPE) return Double.class;
        if (primitive == Byte.TYPE) return Byte.class;
        if (primitive == Short.TYPE) return Short.class;
        if (primitive == Character.TYPE) return Character.class;
        return primitive;
    }
}
