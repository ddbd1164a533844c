/*
 * Steers occupation raids on a village totem toward warfare units, in two phases. While a wave
 * spawns, begin stores a per-thread Wave for the totem from the raid handler's state, choose turns
 * each spawn pick into a hunter, vampire or werewolf type that may be advanced, and end clears the
 * Wave. Afterwards, afterWave finds the mobs tagged with that raid key and wave, promotes a
 * commander and elites, and gives one recruit a banner. Village reputation rank adjusts the
 * advanced, banner and commander odds and bonuses, and the clear and reconcile methods strip raid
 * tags and modifiers once a raid is over.
 */
package co.ralsaren.warfare;

import co.ralsaren.totem.VillageReputation;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEntities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Thin bridge from VCO 0.4's occupation-raid sequence to the warfare-specific
 * elite/banner-bearer rules.
 */
public final class WarfareRaids {
    /**
     * Holds the wave being spawned on the current thread; only calls made between begin and end on
     * that same thread see it.
     */
    private static final ThreadLocal<Wave> WAVE = new ThreadLocal<>();
    /**
     * Fixed ids let reputationCommander detect an existing bonus and let clearReputationModifiers
     * remove it.
     */
    private static final ResourceLocation REPUTATION_HEALTH = ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "reputation_commander_health");
    private static final ResourceLocation REPUTATION_DAMAGE = ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "reputation_commander_damage");

    public static void begin(Object totem) {
        if (!(totem instanceof TotemBlockEntity tbe)) {
            return;
        }
        try {
            // Reads the raid handler's private static STATES map by reflection; a missing class or
            // field becomes an IllegalStateException rather than a silent no-op.
            Class<?> handler = Class.forName("co.ralsaren.hunterraids.VanillaStyleRaidHandler");
            Field states = handler.getDeclaredField("STATES");
            states.setAccessible(true);
            // The key must match the one the raid handler builds: dimension id, a colon, then the
            // packed block position. reconcileRaidMobOnJoin and reputation parse the same
            // format.
            String key = tbe.getLevel().dimension().location() + ":" + tbe.getBlockPos().asLong();
            Object state = ((Map<?, ?>) states.get(null)).get(key);
            // With no raid state for this totem WAVE stays unset, so choose returns the vanilla
            // choice unchanged.
            if (state == null) {
                return;
            }
            Field wave = state.getClass().getDeclaredField("wave");
            wave.setAccessible(true);
            // The wave number is the handler's stored wave counter plus one; the one-element array
            // is the per-wave spawn counter, held in an array because record fields cannot be
            // reassigned.
            WAVE.set(new Wave(tbe, wave.getInt(state) + 1, new int[1]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("VCO 0.4 wave hook cannot read existing raid state", e);
        }
    }

    /**
     * Pairs with begin; without it the Wave stays attached to the thread.
     */
    public static void end() {
        WAVE.remove();
    }

    /**
     * Returns vanillaChoice untouched unless a Wave for this exact totem instance is active and
     * the faction maps to a non-negative kind; only then is a spawn index consumed.
     */
    public static Optional<EntityType<? extends Mob>> choose(Object totem, IFaction<?> faction, Optional<EntityType<? extends Mob>> vanillaChoice) {
        Wave wave = WAVE.get();
        if (wave == null || wave.totem() != totem) {
            return vanillaChoice;
        }
        int kind = WarfareFactions.faction(faction);
        if (kind < 0) {
            return vanillaChoice;
        }
        // Post-increment: the first spawn of a wave sees index 0, the next 1, and so on.
        int index = wave.index()[0]++;
        ServerLevel level = (ServerLevel) wave.totem().getLevel();
        VillageReputation.Rank reputation = VillageReputation.snapshot(level, wave.totem().getBlockPos());
        // The first spawn of wave 5 is always advanced; any other spawn rolls against the wave's
        // base chance adjusted by reputation, for example base 0.30 in wave 3 and 0.0 in waves 1,
        // 2 or above 5.
        boolean advanced = wave.number() == 5 && index == 0
                || level.random.nextDouble() < VillageReputation.advancedChance(reputation, WarfareRules.advancedChance(wave.number()));
        // Kind 0 yields hunters, 1 vampires, and any other non-negative kind werewolves.
        EntityType<? extends Mob> type = switch (kind) {
            case 0 -> advanced
                    ? ModEntities.ADVANCED_HUNTER.get()
                    : ModEntities.HUNTER.get();
            case 1 -> advanced
                    ? ModEntities.ADVANCED_VAMPIRE.get()
                    : ModEntities.VAMPIRE.get();
            default -> advanced
                    ? AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get()
                    : de.teamlapen.werewolves.core.ModEntities.WEREWOLF_SURVIVALIST.get();
        };
        return Optional.of(type);
    }

    /**
     * Runs after a wave has spawned; mobs whose UUID is in committed are skipped, and key uses the
     * same dimension and packed position format as begin.
     */
    public static void afterWave(Object level, Set<UUID> committed, String key, int wave) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        ArrayList<Mob> recruits = new ArrayList<>();
        for (Entity entity : server.getAllEntities()) {
            // Scans every entity the level holds, so the cost grows with the entity count.
            if (!(entity instanceof Mob mob) || committed.contains(entity.getUUID())) {
                continue;
            }
            CompoundTag data = WarfareFactions.tag(mob);
            // A recruit must carry the aggressor flag, this raid's key and this wave number, and
            // belong to a warfare faction.
            if (data.getBoolean("vco_raid_aggressor")
                    && key.equals(data.getString("vco_raid_key"))
                    && data.getInt("vco_raid_wave") == wave
                    && WarfareFactions.faction(mob) >= 0) {
                recruits.add(mob);
            }
        }
        if (recruits.isEmpty()) {
            return;
        }
        VillageReputation.Rank reputation = reputation(server, key);
        // Only wave 5 has a commander, the recruit with the highest max health; orElseThrow cannot
        // fire because the list is not empty here.
        Mob commander = wave == 5 ? recruits.stream()
                .max(Comparator.comparingDouble(LivingEntity::getMaxHealth))
                .orElseThrow() : null;
        for (Mob recruit : recruits) {
            if (recruit == commander) {
                WarfareUnits.elite(recruit, true);
                reputationCommander(recruit, reputation);
            } else if (wave == 4 || wave == 5 && recruit.getRandom().nextBoolean()) {
                WarfareUnits.elite(recruit, false);
            }
        }
        // Waves 4 and 5 always get a banner bearer; wave 3 gets one at a base 20% chance adjusted
        // by reputation.
        if (wave >= 4 || wave == 3 && server.random.nextDouble() < VillageReputation.bannerChance(reputation, 0.20)) {
            // The bearer is the first non-commander recruit in scan order and may also be an
            // elite; from wave 4 up banner() puts it on the head because the mob's wave tag is at
            // least 4.
            recruits.stream().filter(mob -> mob != commander).findFirst().ifPresent(WarfareUnits::banner);
        }
    }

    private static VillageReputation.Rank reputation(ServerLevel server, String key) {
        try {
            // Parses the text after the last colon because the dimension id itself contains a
            // colon; for "minecraft:overworld:123" the parsed value is 123.
            BlockPos pos = BlockPos.of(Long.parseLong(key.substring(key.lastIndexOf(':') + 1)));
            if (server.hasChunkAt(pos) && server.getBlockEntity(pos) instanceof TotemBlockEntity) {
                return VillageReputation.snapshot(server, pos);
            }
        } catch (NumberFormatException ignored) {
        }
        // An unloaded chunk, no totem at the position or an unparsable key all fall back to NORMAL
        // rank.
        return VillageReputation.Rank.NORMAL;
    }

    private static void reputationCommander(Mob mob, VillageReputation.Rank reputation) {
        double health = VillageReputation.commanderHealthBonus(reputation);
        double damage = VillageReputation.commanderDamageBonus(reputation);
        var healthAttribute = mob.getAttribute(Attributes.MAX_HEALTH);
        // ADD_MULTIPLIED_TOTAL scales the value by one plus the bonus, on top of the elite
        // multiplier; the hasModifier check keeps a second call from stacking it.
        if (healthAttribute != null && health > 0.0 && !healthAttribute.hasModifier(REPUTATION_HEALTH)) {
            healthAttribute.addPermanentModifier(new AttributeModifier(REPUTATION_HEALTH, health, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Refills health so the commander starts at the raised maximum.
            mob.setHealth(mob.getMaxHealth());
        }
        var damageAttribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damageAttribute != null && damage > 0.0 && !damageAttribute.hasModifier(REPUTATION_DAMAGE)) {
            damageAttribute.addPermanentModifier(new AttributeModifier(REPUTATION_DAMAGE, damage, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static void clearReputationModifiers(Mob mob) {
        var health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(REPUTATION_HEALTH);
        }
        var damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(REPUTATION_DAMAGE);
        }
        // Lowers current health to the reduced maximum once the bonus is gone, and never raises
        // it.
        mob.setHealth(Math.min(mob.getHealth(), mob.getMaxHealth()));
    }

    /**
     * For aggressors, strips warfare and reputation modifiers and then the three raid tags, so
     * later checks such as reconcileRaidMobOnJoin and raidBannerSlot treat the mob as outside any
     * raid.
     */
    public static void clearFinishedRaidMob(Mob mob) {
        CompoundTag data = WarfareFactions.tag(mob);
        if (!data.getBoolean("vco_raid_aggressor")) {
            return;
        }
        WarfareUnits.clearRaidModifiers(mob);
        clearReputationModifiers(mob);
        data.remove("vco_raid_aggressor");
        data.remove("vco_raid_key");
        data.remove("vco_raid_wave");
    }

    /**
     * Clears raid state from a joining aggressor whose raid has ended. Keys
     * from another dimension or malformed keys are cleared at once; mobs
     * whose totem chunk is not loaded are left untouched.
     */
    public static void reconcileRaidMobOnJoin(Mob mob) {
        // Client-side levels are skipped.
        if (!(mob.level() instanceof ServerLevel)) {
            return;
        }
        CompoundTag data = WarfareFactions.tag(mob);
        if (!data.getBoolean("vco_raid_aggressor")) {
            return;
        }
        String key = data.getString("vco_raid_key");
        int separator = key.lastIndexOf(':');
        // A key from another dimension cannot match a live raid here.
        if (separator < 0 || !key.startsWith(mob.level().dimension().location() + ":")) {
            clearFinishedRaidMob(mob);
            return;
        }
        try {
            BlockPos pos = BlockPos.of(Long.parseLong(key.substring(separator + 1)));
            // When the chunk is loaded but no totem stands at the position, the tags are kept as
            // well.
            if (!mob.level().hasChunkAt(pos)) {
                return;
            }
            // The raid counts as over when the totem has no capturing faction or its raid was not
            // triggered by bad omen.
            if (mob.level().getBlockEntity(pos) instanceof TotemBlockEntity totem
                    && (totem.getCapturingFaction() == null || !totem.isRaidTriggeredByBadOmen())) {
                clearFinishedRaidMob(mob);
            }
        } catch (NumberFormatException ignored) {
            // A position that cannot be parsed can never match a totem, so the mob is cleared.
            clearFinishedRaidMob(mob);
        }
    }

    /**
     * number is the wave being spawned; index is a one-slot counter shared by every choose call in
     * that wave.
     */
    private record Wave(TotemBlockEntity totem, int number, int[] index) {
    }
}
