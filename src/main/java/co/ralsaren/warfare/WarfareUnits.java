/*
 * Turns faction mobs into elites, commanders and banner bearers, and takes those roles away again.
 * elite applies fixed-id health, damage and armor modifiers, tags the mob and gives it a generated
 * visible name; banner equips the faction banner in a slot chosen from the raid tags and marks the
 * mob, which carriesBanner later checks. aura toggles a transient damage bonus, and
 * clearRaidModifiers removes the elite and aura bonuses and the role tags; the fixed ids are what
 * make each modifier findable for removal.
 */
package co.ralsaren.warfare;

import co.ralsaren.sites.HunterSpawnInitialization;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Elite, commander and banner handling for faction patrols and raid escalations.
 */
public final class WarfareUnits {
    public static final ResourceLocation HEALTH = id("elite_health");
    public static final ResourceLocation DAMAGE = id("elite_damage");
    public static final ResourceLocation ARMOR = id("elite_armor");
    public static final ResourceLocation AURA = id("banner_damage");
    /** First and last name parts. */
    private static final String[] FIRST = {"Dreaded", "Pendragon", "Pyromanic", "Terrible", "Grim", "Silent", "Ruthless", "Frostborn", "Scarred", "Relentless", "Nightbound", "Ironhearted", "Ashen", "Fearless", "Stormborn", "Vengeful"};
    private static final String[] LAST = {"Mistadon", "Helsing", "Pik", "Twig", "Blackthorn", "Ravenmoor", "Silverfang", "Ashford", "Grimwald", "Duskwalker", "Thorne", "Winterbane", "Crowley", "Stoneheart", "Redclaw", "Moonfall"};

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", path);
    }

    /**
     * Removes any modifier with the same id before adding, so a repeat call replaces the amount
     * instead of stacking; mobs without the attribute are skipped.
     */
    private static void modifier(Mob mob, Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        var instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
            instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /** Makes a recruit an elite or, when requested, its faction commander. */
    public static void elite(Mob mob, boolean commander) {
        HunterSpawnInitialization.ensure(mob);
        CompoundTag data = WarfareFactions.tag(mob);
        // A commander call checks the commander tag, so an existing elite can still be promoted;
        // an elite call on a commander returns because commanders also carry the elite tag.
        if (data.getBoolean(commander ? "vco_commander" : "vco_elite")) {
            return;
        }
        data.putBoolean("vco_elite", true);
        if (commander) {
            data.putBoolean("vco_commander", true);
        }
        // Amounts are the multiplier minus one: a commander's max health becomes 3.0 times (20 to
        // 60), an elite's 1.6 times (20 to 32); damage gains 35% or 15%, armor a flat 4 or 2.
        modifier(mob, Attributes.MAX_HEALTH, HEALTH, (commander ? WarfareRules.COMMANDER_HEALTH : WarfareRules.ELITE_HEALTH) - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(mob, Attributes.ATTACK_DAMAGE, DAMAGE, commander ? 0.35 : 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(mob, Attributes.ARMOR, ARMOR, commander ? 4.0 : 2.0, AttributeModifier.Operation.ADD_VALUE);
        // Heals to the new maximum; setPersistenceRequired then keeps the unit from despawning.
        mob.setHealth(mob.getMaxHealth());
        mob.setPersistenceRequired();
        String name = WarfareNameFix.generate(mob);
        data.putString("vco_warfare_name", name);
        // Faction 2 mobs also store the name under the advanced werewolf key.
        if (WarfareFactions.faction(mob) == 2) {
            data.putString("vco_advanced_werewolf_name", name);
        }
        mob.setCustomName(Component.literal(name).withStyle(ChatFormatting.WHITE));
        mob.setCustomNameVisible(true);
        // Run the join-time name handling right away as well.
        WarfareNameFix.onJoin(mob);
    }

    /** Equips the faction banner in the offhand, or on the head for late raid waves. */
    public static void banner(Mob mob) {
        int faction = WarfareFactions.faction(mob);
        // Mobs outside a warfare faction and client-side levels get nothing.
        if (faction < 0 || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        mob.setItemSlot(raidBannerSlot(mob), WarfareFactions.banner(level, faction));
        // Drop chance 1.0 makes the banner always drop on death.
        mob.setDropChance(raidBannerSlot(mob), 1.0f);
        // carriesBanner requires this tag together with the banner still being in the slot.
        WarfareFactions.tag(mob).putBoolean("vco_banner_troop", true);
    }

    /** True only when the banner slot holds the faction's own banner, not any banner item. */
    public static boolean carriesBanner(Mob mob) {
        if (!mob.isAlive() || !WarfareFactions.tag(mob).getBoolean("vco_banner_troop")
                || !(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        // The slot follows the current tags, so once the raid tags are removed the offhand is
        // checked instead of the head.
        return matchingBanner(raidBannerItem(mob), WarfareFactions.banner(level, WarfareFactions.faction(mob)));
    }

    /**
     * Needs the same item and equal banner pattern components; empty stacks never match, and two
     * stacks without patterns count as equal.
     */
    public static boolean matchingBanner(ItemStack actual, ItemStack expected) {
        return !actual.isEmpty()
                && !expected.isEmpty()
                && actual.is(expected.getItem())
                && Objects.equals(
                actual.get(DataComponents.BANNER_PATTERNS),
                expected.get(DataComponents.BANNER_PATTERNS));
    }

    /** Adds or removes the transient banner damage bonus. */
    public static void aura(Mob mob, boolean active) {
        var instance = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (instance == null) {
            return;
        }
        if (active) {
            // The hasModifier check keeps repeated activation from adding a second copy; a
            // transient modifier is not saved with the mob.
            if (!instance.hasModifier(AURA)) {
                instance.addTransientModifier(new AttributeModifier(AURA, WarfareRules.BANNER_DAMAGE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            instance.removeModifier(AURA);
        }
    }

    /**
     * Removes the elite and banner stat bonuses and the elite/commander tags.
     */
    public static void clearRaidModifiers(Mob mob) {
        // Lowering max health first means the clamp at the end uses the reduced maximum.
        var health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH);
        }
        var damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(DAMAGE);
            damage.removeModifier(AURA);
        }
        var armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR);
        }
        // Only the elite and commander tags go; the banner item and the vco_banner_troop tag
        // remain.
        CompoundTag data = WarfareFactions.tag(mob);
        data.remove("vco_elite");
        data.remove("vco_commander");
        mob.setHealth(Math.min(mob.getHealth(), mob.getMaxHealth()));
    }

    private static EquipmentSlot raidBannerSlot(Mob mob) {
        CompoundTag data = WarfareFactions.tag(mob);
        // Aggressors from wave 4 on wear the banner on the head; every other mob holds it in the
        // offhand.
        return data.getBoolean("vco_raid_aggressor") && data.getInt("vco_raid_wave") >= 4
                ? EquipmentSlot.HEAD
                : EquipmentSlot.OFFHAND;
    }

    private static ItemStack raidBannerItem(Mob mob) {
        return mob.getItemBySlot(raidBannerSlot(mob));
    }
}
