/*
 * Lowers a village's reputation when a player carrying a bad omen effect (the vanilla one or one
 * of three faction omens) enters the area of a totem held by a faction that omen may attack. Each
 * omen type keeps its own cycle in the player's tag: a random UUID plus a compound of village keys
 * already penalized, so each village is hit at most once per cycle. Player ticks look for a nearby
 * totem only after the player changes block or dimension. Effect added, removed and expired events
 * also run that check, then start or clear the cycle. beforeRaidSnapshot applies pending penalties
 * for players already inside a totem's area.
 */
package co.ralsaren.totem;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.util.TotemHelper;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class BadOmenReputation {
    /**
     * Base names of the cycle and visited tag keys; each omen type appends its own suffix so the
     * types never share a cycle.
     */
    private static final String CYCLE = "vco_bad_omen_cycle";
    private static final String VISITED = "vco_bad_omen_villages";
    /**
     * Weak keys let entries go away with the player object; the stored dimension and block decide
     * whether a tick counts as a move.
     */
    private static final Map<ServerPlayer, LastCheck> LAST_CHECK = new WeakHashMap<>();
    /**
     * Indexed by the amplifier after it is clamped to 0..4, so amplifier 2 displays as "III".
     */
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V"};

    /**
     * attackingFaction is the faction index whose omen this is; -1 marks the vanilla omen, which
     * may hit any faction's village.
     */
    private enum OmenType {
        VANILLA(MobEffects.BAD_OMEN, -1, ""),
        HUNTER(ModEffects.BAD_OMEN_HUNTER, 0, "_hunter"),
        VAMPIRE(ModEffects.BAD_OMEN_VAMPIRE, 1, "_vampire"),
        WEREWOLF(de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF, 2, "_werewolf");

        final Holder<MobEffect> effect;
        final int attackingFaction;
        final String suffix;

        OmenType(Holder<MobEffect> effect, int attackingFaction, String suffix) {
            this.effect = effect;
            this.attackingFaction = attackingFaction;
            this.suffix = suffix;
        }

        /**
         * Returns null for any effect that is not one of the four omens; every caller stops on
         * null.
         */
        static OmenType of(Holder<MobEffect> effect) {
            for (OmenType type : values()) if (type.effect.equals(effect)) return type;
            return null;
        }

        /**
         * Hunter omen (0) vs a faction 0 village gives false, vs faction 1 gives true; vanilla
         * (-1) vs faction 2 gives true; a village with no faction (negative) always gives false.
         */
        boolean canAttack(TotemBlockEntity totem) {
            int villageFaction = WarfareFactions.faction(totem.getControllingFaction());
            // Only faction-controlled villages lose reputation; a faction's own omen spares its villages.
            return villageFaction >= 0 && (attackingFaction < 0 || attackingFaction != villageFaction);
        }

        String cycleKey() { return CYCLE + suffix; }
        String visitedKey() { return VISITED + suffix; }
    }

    private record LastCheck(ResourceKey<Level> dimension, BlockPos pos) {}

    private BadOmenReputation() {}

    private static CompoundTag playerTag(ServerPlayer player) {
        return WarfareFactions.tag(player);
    }

    /**
     * Also replaces any existing visited compound with an empty one, so a new cycle forgets
     * earlier claims.
     */
    private static void startCycle(final CompoundTag tag, final OmenType type) {
        tag.putUUID(type.cycleKey(), UUID.randomUUID());
        tag.put(type.visitedKey(), new CompoundTag());
    }

    /**
     * Returns early when neither key is present, so the tag is left untouched.
     */
    private static void clearCycle(final CompoundTag tag, final OmenType type) {
        if (!tag.hasUUID(type.cycleKey()) && !tag.contains(type.visitedKey())) return;
        tag.remove(type.cycleKey());
        tag.remove(type.visitedKey());
    }

    private static void clearCycle(final ServerPlayer player, final OmenType type) {
        clearCycle(playerTag(player), type);
    }

    /**
     * Starts a cycle only when none exists, so the visited list of a running cycle survives across
     * ticks.
     */
    private static void ensureCycle(final ServerPlayer player, final OmenType type) {
        CompoundTag tag = playerTag(player);
        if (!tag.hasUUID(type.cycleKey())) startCycle(tag, type);
    }

    private static boolean claimVillage(final CompoundTag tag, final OmenType type, final String village) {
        // Start a cycle first if none exists, so every claim belongs to one.
        if (!tag.hasUUID(type.cycleKey())) startCycle(tag, type);
        // Repairs a visited entry that is missing or holds a non-compound tag before reading it.
        if (!tag.contains(type.visitedKey(), Tag.TAG_COMPOUND)) tag.put(type.visitedKey(), new CompoundTag());
        CompoundTag visited = tag.getCompound(type.visitedKey());
        // Returns true only the first time a village key is claimed in this cycle.
        if (visited.getBoolean(village)) return false;
        visited.putBoolean(village, true);
        return true;
    }

    /**
     * Maps amplifier to levels lost: 0-1 give 1, 2-3 give 2, 4 and anything clamped to 4 give 3;
     * e.g. Bad Omen III (amplifier 2) costs 2 levels.
     */
    private static int levels(int amplifier) {
        return switch (Math.clamp(amplifier, 0, 4)) {
            case 0, 1 -> 1;
            case 2, 3 -> 2;
            default -> 3;
        };
    }

    private static Component rankName(final VillageReputation.Rank rank) {
        return Component.translatable("vco.totem.reputation_" + rank.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Filters first, then claims the village, then lowers reputation; the claim is recorded even
     * when the decrease changes nothing.
     */
    private static void apply(final ServerPlayer player, final MobEffectInstance effect,
            final TotemBlockEntity totem) {
        OmenType type = OmenType.of(effect.getEffect());
        if (type == null || !(totem.getLevel() instanceof ServerLevel level)
                || !type.canAttack(totem) || !totem.getVillageArea().contains(player.position())) return;

        // Joins the dimension id with the packed totem position, so equal coordinates in different
        // dimensions count as different villages.
        String village = level.dimension().location() + "|" + totem.getBlockPos().asLong();
        if (!claimVillage(playerTag(player), type, village)) return;

        // Clamped again here because it also indexes ROMAN.
        int amplifier = Math.clamp(effect.getAmplifier(), 0, 4);
        VillageReputation.Change change = VillageReputation.decrease(level, totem.getBlockPos(), levels(amplifier));
        if (!change.changed()) return;

        player.displayClientMessage(Component.translatable("vco.reputation.decreased",
                rankName(change.before()), rankName(change.after())), false);
        // The count shown is the difference between the after and before rank ordinals.
        player.displayClientMessage(Component.translatable("vco.reputation.bad_omen_levels", ROMAN[amplifier],
                change.after().ordinal() - change.before().ordinal(), rankName(change.after())), false);
    }

    private static void checkPosition(final ServerPlayer player, final MobEffectInstance effect) {
        // Without a server level nothing runs; otherwise the omen is applied to whatever totem the
        // helper finds near the player's block.
        if (!(player.level() instanceof ServerLevel level)) return;
        TotemHelper.getTotemNearPos(level, player.blockPosition(), true)
                .ifPresent(totem -> apply(player, effect, totem));
    }

    /**
     * Runs every player tick at highest priority; cycles are kept in sync for all four types, but
     * the position check runs only on movement.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void playerTick(final PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        LastCheck last = LAST_CHECK.get(player);
        BlockPos current = player.blockPosition();
        // True on the first tick seen (no entry), after a dimension change, or after a block
        // change.
        boolean moved = last == null || !last.dimension().equals(player.level().dimension())
                || !last.pos().equals(current);
        // An immutable copy is stored so the cached position cannot change under the comparison.
        if (moved) LAST_CHECK.put(player, new LastCheck(player.level().dimension(), current.immutable()));

        for (OmenType type : OmenType.values()) {
            MobEffectInstance effect = player.getEffect(type.effect);
            if (effect == null) {
                // Effect gone: drop any cycle left over for it.
                clearCycle(player, type);
                continue;
            }
            ensureCycle(player, type);
            // Standing still never triggers a rescan, which keeps the totem lookup off most ticks.
            if (moved) checkPosition(player, effect);
        }
    }

    /**
     * Checks at once so a player who gains the omen while already inside a village is penalized
     * without moving.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void added(final MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        OmenType type = OmenType.of(event.getEffectInstance().getEffect());
        if (type == null) return;
        ensureCycle(player, type);
        checkPosition(player, event.getEffectInstance());
    }

    /**
     * Lowest priority plus the canceled check means it acts only on removals that actually go
     * ahead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void removed(final MobEffectEvent.Remove event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        OmenType type = OmenType.of(event.getEffect());
        if (type == null) return;
        MobEffectInstance effect = event.getEffectInstance();
        // Falls back to the player's current instance when the event carries none.
        if (effect == null) effect = player.getEffect(type.effect);
        // A final position check before the cycle is dropped.
        if (effect != null) checkPosition(player, effect);
        clearCycle(player, type);
    }

    /**
     * Same order as removal: apply any pending penalty, then clear the cycle.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void expired(final MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;
        OmenType type = OmenType.of(effect.getEffect());
        if (type == null) return;
        checkPosition(player, effect);
        clearCycle(player, type);
    }

    /** Applies pending omen penalties for every player inside the totem's village area. */
    public static void beforeRaidSnapshot(final TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level)) return;
        // Every player in the level is filtered by the village area; apply re-checks the area and
        // the claim, so a village already hit in this cycle is skipped.
        for (ServerPlayer player : level.players()) {
            if (!totem.getVillageArea().contains(player.position())) continue;
            for (OmenType type : OmenType.values()) {
                MobEffectInstance effect = player.getEffect(type.effect);
                if (effect != null) apply(player, effect, totem);
            }
        }
    }
}
