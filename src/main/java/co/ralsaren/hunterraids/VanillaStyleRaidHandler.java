/*
 * Runs a capture at a Vampirism totem as five timed waves, checked once every 20 game ticks from
 * each server player's tick. onEntityTick finds the totem near the player and keeps one State per
 * totem in STATES. It waits FIRST_DELAY ticks before wave one, then before each later wave waits
 * until the tagged raiders of earlier waves have stayed gone for BETWEEN_WAVES ticks. Each wave
 * snapshots entity UUIDs, spawns through the totem's capture method, and tags entities absent from
 * the snapshot with the raid key and wave number, which countMarkedRaiders reads back on later
 * checks. Game objects are reached through reflection helpers that match methods by name and
 * parameter count, with some lookups cached in static fields.
 */
package co.ralsaren.hunterraids;

import co.ralsaren.endgame.RaidEndgame;
import co.ralsaren.totem.VillageReputation;
import co.ralsaren.warfare.WarfareRaids;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.werewolves.api.WReference;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Drives totem takeovers as waves, checked from player entity ticks.
 *
 * Each wave keys off previously spawned VCO raiders via persistent data, not raw totem.raiders().
 * Newly spawned capture entities are tagged with vco_raid_aggressor after each wave.
 */
@EventBusSubscriber(modid = "vco_hunter_raids")
public final class VanillaStyleRaidHandler {

    /**
     * Raid progress per totem, keyed by "<dimension id>:<packed block pos>" so the same position
     * in different dimensions gets separate entries, and the key outlasts a restart.
     */
    private static final Map<String, State> STATES = new ConcurrentHashMap<>();
    /**
     * Base raider count for waves 1 to 5, indexed by wave minus one; wave 5 also gets one extra
     * raider when the size is computed.
     */
    private static final int[] BASE = {2, 3, 4, 5, 7};
    /**
     * Ticks from the State's start to wave one; since checks run every 20 ticks, wave one spawns
     * on the first check at least 100 ticks after the start.
     */
    private static final long FIRST_DELAY = 100L;
    /**
     * Ticks that the tagged raiders must stay gone before the next wave spawns.
     */
    private static final long BETWEEN_WAVES = 200L;

    /**
     * Resolved on first use from the declared methods of the first totem class seen, then reused
     * for every later totem.
     */
    private static Method spawnCaptureEntity;
    /**
     * Handle to the totem's badOmenLevel field, resolved and made accessible by getBadOmenLevel on
     * first use.
     */
    private static Field badOmenLevel;
    /**
     * Resolved by setBossTitle from the totem class on first use and reused afterwards.
     */
    private static Field captureInfo;
    /**
     * First public one-argument setName found on the captureInfo object's class, cached by
     * setBossTitle.
     */
    private static Method bossSetName;
    /**
     * Failure texts already printed; this set is never cleared, so each distinct message is logged
     * only once while the server process runs.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private VanillaStyleRaidHandler() {
    }

    /** The keys outlast the level, so a world loaded next does not take up this one's raids. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        STATES.clear();
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        try {
            // The class-name checks keep only server players on server levels, so other entities
            // return here before any totem lookup.
            Object entity = invoke0(event, "getEntity");
            if (entity == null || !entity.getClass().getName().equals("net.minecraft.server.level.ServerPlayer")) {
                return;
            }
            Object level = invoke0(entity, "level");
            if (level == null || !level.getClass().getName().equals("net.minecraft.server.level.ServerLevel")) {
                return;
            }
            long gameTime = ((Number) invoke0(level, "getGameTime")).longValue();
            // Several players near one totem can each run this on the same tick; after the first
            // run advances the wave and resets clearSince, a second run only reaches the
            // clear-timer checks and returns without spawning.
            if (gameTime % 20L != 0L) {
                return;
            }
            Object playerPos = invoke0(entity, "blockPosition");
            // callTotemNear returns null when TotemHelper has no matching method, which the
            // instanceof check below also rejects.
            Object totemResult = callTotemNear(level, playerPos);
            if (!(totemResult instanceof Optional<?>)) {
                return;
            }
            Optional<?> optionalTotem = (Optional<?>) totemResult;
            if (optionalTotem.isEmpty()) {
                return;
            }
            Object totem = optionalTotem.get();
            Object faction = invoke0(totem, "getCapturingFaction");
            // Runs before the faction check below, so RaidProgressFix also sees totems that have
            // no capturing faction.
            RaidProgressFix.clearIfNoFaction(totem, faction);
            boolean badOmen = faction != null && Boolean.TRUE.equals(invoke0(totem, "isRaidTriggeredByBadOmen"));
            // For example, dimension "minecraft:overworld" and packed position 123 give the key
            // "minecraft:overworld:123".
            String key = invoke0(invoke0(level, "dimension"), "location") + ":" + invoke0(invoke0(totem, "getBlockPos"), "asLong");
            Object huntFaction = staticField("de.teamlapen.vampirism.api.VReference", "HUNTER_FACTION");
            Object vampFaction = staticField("de.teamlapen.vampirism.api.VReference", "VAMPIRE_FACTION");
            // A null faction also returns here, so only hunter, vampire and werewolf captures are
            // run as waves.
            if (faction != huntFaction && faction != vampFaction && faction != WReference.WEREWOLF_FACTION) {
                return;
            }

            RaidSurfaceFix.fix(totem, faction);
            State state = STATES.get(key);
            // A missing State, or one left by a different capturing faction, is replaced by a
            // fresh State at wave 0, which RaidProgressFix.restore receives before it is stored
            // and before the title and start message use its wave.
            if (state == null || state.faction != faction) {
                state = new State(faction, gameTime);
                RaidProgressFix.restore(state, totem);
                STATES.put(key, state);
                setBossTitle(totem, faction, state.wave);
                notifyPlayers(totem, "\u00a76[VCO] \u041d\u0430\u0431\u0435\u0433 \u043d\u0430\u0447\u0430\u043b\u0441\u044f. \u041f\u0435\u0440\u0432\u0430\u044f \u0432\u043e\u043b\u043d\u0430 \u043f\u0440\u0438\u0431\u043b\u0438\u0436\u0430\u0435\u0442\u0441\u044f...");
            }

            // With all five waves spawned, no more spawning happens; each check only hands the
            // totem to RaidSurfaceFix.
            if (state.wave >= 5) {
                RaidSurfaceFix.fix(totem, faction);
                RaidSurfaceFix.finishIfClear(totem, gameTime);
                return;
            }

            // Failures while advancing a wave are silently skipped until the next check.
            try {
                // Counts entities not removed whose persistent data holds the aggressor flag and
                // this key, across every earlier wave.
                int current = countMarkedRaiders(level, key);
                if (state.wave == 0) {
                    if (gameTime - state.startTick < FIRST_DELAY) {
                        return;
                    }
                } else {
                    // A tagged raider still alive cancels the clear timer, so the wait restarts
                    // from the next check that finds none.
                    if (current > 0) {
                        state.clearSince = -1L;
                        return;
                    }
                    // The first empty check only records the time; for example, clear at tick 1000
                    // means the next wave comes on the check at tick 1200.
                    if (state.clearSince < 0L) {
                        state.clearSince = gameTime;
                        return;
                    }
                    if (gameTime - state.clearSince < BETWEEN_WAVES) {
                        return;
                    }
                }

                int nextWave = state.wave + 1;
                int badOmenLevelValue = getBadOmenLevel(totem);
                int base = BASE[nextWave - 1];
                // Integer division gives bad omen level L a bonus of L/2: levels 1 to 5 give 0, 1,
                // 1, 2, 2; wave 5 at level 5 gives 7 + 2 + 1 = 10.
                int bonus = Math.max(0, (badOmenLevelValue - 1 + 1) / 2);
                int size = base + bonus + (nextWave == 5 ? 1 : 0);
                // Only when the totem and level are the concrete types does VillageReputation get
                // to rescale the computed size.
                if (totem instanceof TotemBlockEntity tile && level instanceof ServerLevel serverLevel) {
                    size = VillageReputation.waveSize(VillageReputation.snapshot(serverLevel, tile.getBlockPos()), size);
                }

                // Every entity absent from this snapshot when markNewRaiders runs is tagged as
                // part of the wave, whether or not the totem spawned it.
                Set<UUID> before = snapshotEntityIds(level);
                int spawned = spawnWave(totem, faction, size);
                RaidSurfaceFix.fix(totem, faction);
                markNewRaiders(level, before, key, nextWave);
                // The wave advances even when fewer raiders, or none, were spawned; with none
                // tagged, the next wave follows after the clear wait.
                state.wave = nextWave;
                RaidProgressFix.save(totem, nextWave);
                state.clearSince = -1L;
                setBossTitle(totem, faction, state.wave);
                // Any faction other than hunter gets the second label here, which
                // WerewolfRaidUiSupport.factionLabel may then replace.
                String factionName = faction == huntFaction ? "\u041e\u0445\u043e\u0442\u043d\u0438\u043a\u0438" : "\u0412\u0430\u043c\u043f\u0438\u0440\u044b";
                factionName = WerewolfRaidUiSupport.factionLabel(faction, factionName);
                // The message carries the wave as N/5 and the number of spawn calls that
                // succeeded.
                notifyPlayers(totem, "\u00a76[VCO] " + factionName + " \u2014 \u0432\u043e\u043b\u043d\u0430 " + nextWave + "/5 (" + spawned + ")");
            } catch (Throwable ignored) {
                return;
            }
        } catch (Throwable error) {
            // Errors thrown inside a reflectively invoked method arrive wrapped in
            // InvocationTargetException, so its cause is reported instead.
            Throwable cause = error instanceof InvocationTargetException && error.getCause() != null ? error.getCause() : error;
            String message = cause.toString();
            // Set.add returns false for a text already reported, which suppresses repeats.
            if (REPORTED.add(message)) {
                System.err.println("[VCO] Raid entry failed: " + cause);
                cause.printStackTrace();
            }
        }
    }

    /**
     * Uses the first public static getTotemNearPos with three parameters, passing the level, the
     * position and true; invocation errors propagate to the caller.
     */
    private static Object callTotemNear(Object level, Object pos) throws Exception {
        Class<?> helper = Class.forName("de.teamlapen.vampirism.util.TotemHelper");
        for (Method method : helper.getMethods()) {
            if (method.getName().equals("getTotemNearPos")
                    && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 3) {
                return method.invoke(null, level, pos, true);
            }
        }
        return null;
    }

    /**
     * Calls the totem's one-argument spawnCaptureEntity once per unit of amount and returns how
     * many calls succeeded before the first that throws. Returns 0 when the method is missing.
     */
    private static int spawnCaptureEntities(Object totem, Object faction, int amount) {
        int spawned = 0;
        try {
            if (spawnCaptureEntity == null) {
                // Only methods declared on the totem's own class are searched, not its
                // superclasses.
                for (Method method : totem.getClass().getDeclaredMethods()) {
                    if (method.getName().equals("spawnCaptureEntity") && method.getParameterCount() == 1) {
                        method.setAccessible(true);
                        spawnCaptureEntity = method;
                        break;
                    }
                }
            }
            if (spawnCaptureEntity == null) {
                return 0;
            }
            for (int i = 0; i < amount; i++) {
                spawnCaptureEntity.invoke(totem, faction);
                spawned++;
            }
            return spawned;
        } catch (Throwable ignored) {
            return spawned;
        }
    }

    /**
     * A failure partway returns the UUIDs gathered so far; an empty level gives an empty set.
     */
    private static Set<UUID> snapshotEntityIds(Object level) {
        Set<UUID> ids = new HashSet<>();
        try {
            for (Object entity : allEntities(level)) {
                Object uuid = invoke0(entity, "getUUID");
                if (uuid instanceof UUID) {
                    ids.add((UUID) uuid);
                }
            }
        } catch (Throwable ignored) {
        }
        return ids;
    }

    /**
     * Entities with a UUID missing from before get the flag, key and wave; RaidEndgame and
     * WarfareRaids then receive the same snapshot even if tagging failed.
     */
    private static void markNewRaiders(Object level, Set<UUID> before, String key, int wave) {
        try {
            for (Object entity : allEntities(level)) {
                Object uuid = invoke0(entity, "getUUID");
                if (!(uuid instanceof UUID) || before.contains(uuid)) {
                    continue;
                }
                Object data = invoke0(entity, "getPersistentData");
                if (data != null) {
                    invoke(data, "putBoolean", new Class<?>[] {String.class, boolean.class}, "vco_raid_aggressor", true);
                    invoke(data, "putString", new Class<?>[] {String.class, String.class}, "vco_raid_key", key);
                    invoke(data, "putInt", new Class<?>[] {String.class, int.class}, "vco_raid_wave", wave);
                }
            }
        } catch (Throwable ignored) {
        }
        RaidEndgame.wave(level, before, key, wave);
        WarfareRaids.afterWave(level, before, key, wave);
    }

    /**
     * Any failure while scanning returns the count reached so far.
     */
    private static int countMarkedRaiders(Object level, String key) {
        int count = 0;
        try {
            for (Object entity : allEntities(level)) {
                Object data = invoke0(entity, "getPersistentData");
                if (data == null) {
                    continue;
                }
                Object aggressor = invoke(data, "getBoolean", new Class<?>[] {String.class}, "vco_raid_aggressor");
                Object raidKey = invoke(data, "getString", new Class<?>[] {String.class}, "vco_raid_key");
                if (Boolean.TRUE.equals(aggressor) && key.equals(String.valueOf(raidKey)) && !Boolean.TRUE.equals(invoke0(entity, "isRemoved"))) {
                    count++;
                }
            }
        } catch (Throwable ignored) {
        }
        return count;
    }

    /**
     * Falls back to an empty list when getAllEntities is missing, fails, or returns something
     * other than an Iterable, so callers loop zero times.
     */
    private static Iterable<?> allEntities(Object level) throws Exception {
        try {
            Object result = invoke0(level, "getAllEntities");
            if (result instanceof Iterable<?>) {
                return (Iterable<?>) result;
            }
        } catch (Throwable ignored) {
        }
        return List.of();
    }

    /**
     * Clamped to 1..5, so a stored 7 reads as 5 and 0 reads as 1; any lookup failure also gives 1.
     */
    private static int getBadOmenLevel(Object totem) {
        try {
            if (badOmenLevel == null) {
                badOmenLevel = totem.getClass().getDeclaredField("badOmenLevel");
                badOmenLevel.setAccessible(true);
            }
            return Math.max(1, Math.min(5, badOmenLevel.getInt(totem)));
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * WerewolfRaidUiSupport gets the first chance; otherwise the title is set on the totem's
     * captureInfo, with a hunter or other prefix, one suffix for wave 0 or below, and "N/5" for
     * later waves.
     */
    private static void setBossTitle(Object totem, Object faction, int wave) {
        if (WerewolfRaidUiSupport.trySetBossTitle(totem, faction, wave)) {
            return;
        }
        try {
            if (captureInfo == null) {
                captureInfo = totem.getClass().getDeclaredField("captureInfo");
                captureInfo.setAccessible(true);
            }
            Object info = captureInfo.get(totem);
            if (info == null) {
                return;
            }
            if (bossSetName == null) {
                for (Method method : info.getClass().getMethods()) {
                    if (method.getName().equals("setName") && method.getParameterCount() == 1) {
                        bossSetName = method;
                        break;
                    }
                }
            }
            if (bossSetName == null) {
                return;
            }
            Object hunterFaction = staticField("de.teamlapen.vampirism.api.VReference", "HUNTER_FACTION");
            String title = (faction == hunterFaction ? "\u041e\u0445\u043e\u0442\u043d\u0438\u0447\u0438\u0439 \u0440\u0435\u0439\u0434" : "\u0412\u0430\u043c\u043f\u0438\u0440\u0441\u043a\u0438\u0439 \u0440\u0435\u0439\u0434")
                    + (wave <= 0 ? " \u2022 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430" : " \u2022 \u0412\u043e\u043b\u043d\u0430 " + wave + "/5");
            Object component = literalComponent(title);
            bossSetName.invoke(info, component);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends through the first public one-argument notifyNearbyPlayers; without one, or on any
     * failure, nothing is sent.
     */
    private static void notifyPlayers(Object totem, String text) {
        try {
            Object component = literalComponent(text);
            for (Method method : totem.getClass().getMethods()) {
                if (method.getName().equals("notifyNearbyPlayers") && method.getParameterCount() == 1) {
                    method.invoke(totem, component);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object literalComponent(String raw) throws Exception {
        return BossTitleColor.apply(
                VcoLocalization.componentFromLegacy(raw),
                raw);
    }

    /**
     * Reads a public static field, so null is passed as the instance.
     */
    private static Object staticField(String className, String field) throws Exception {
        return Class.forName(className).getField(field).get(null);
    }

    /**
     * Takes the first zero-argument method with this name up the class chain, so private and
     * inherited methods are found too.
     */
    private static Object invoke0(Object target, String name) throws Exception {
        Method method = find(target.getClass(), name, 0);
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Tries the exact public signature first; if absent, falls back to the first method with that
     * name and argument count up the class chain, rethrowing the original exception when none
     * matches.
     */
    private static Object invoke(Object target, String name, Class<?>[] parameterTypes, Object... args) throws Exception {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            return method.invoke(target, args);
        } catch (NoSuchMethodException ignored) {
            Method method = find(target.getClass(), name, args.length);
            if (method == null) {
                throw ignored;
            }
            method.setAccessible(true);
            return method.invoke(target, args);
        }
    }

    /**
     * Searches the given class before its superclasses; within one class, getDeclaredMethods has
     * no fixed order, so overloads with equal counts may match either.
     */
    private static Method find(Class<?> type, String name, int arguments) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == arguments) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Wave 0 means no wave has spawned yet; clearSince of -1 means no clear period is being timed.
     */
    private static final class State {

        final Object faction;
        final long startTick;
        int wave;
        long clearSince;

        State(Object faction, long startTick) {
            this.faction = faction;
            this.startTick = startTick;
            this.wave = 0;
            this.clearSince = -1L;
        }
    }

    /**
     * WarfareRaids.end runs whether spawning returns or throws, so each begin is paired with one
     * end.
     */
    private static int spawnWave(Object totem, Object faction, int amount) {
        WarfareRaids.begin(totem);
        try {
            int spawned = spawnCaptureEntities(totem, faction, amount);
            WarfareRaids.end();
            return spawned;
        } catch (Throwable t) {
            WarfareRaids.end();
            throw t;
        }
    }
}
