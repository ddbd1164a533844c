/*
 * Handles lycanthrope and converted villagers in a totem's village area when a faction other than
 * werewolves takes it. beforeCapture marks each lycanthrope with vco_capture_restored_lycan and
 * passes it to Lycanthropy.restore. afterCapture repeats that for any left, then under vampire
 * ownership replaces each marked ordinary villager with a converted one built from its saved data.
 * Under hunter ownership, converted villagers become plain villagers. Finally, plain villagers
 * have max health and names reset. Each replacement loads saved NBT without UUID and id, and the
 * old entity is discarded only if the new one was added.
 */
package co.ralsaren.lycan;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.converted.ConvertedVillagerEntity;
import de.teamlapen.werewolves.api.WReference;
import de.teamlapen.werewolves.core.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class LycanTakeoverFix {
    private LycanTakeoverFix() {
    }

    /**
     * Starts the lycan infection for an ordinary villager carrying Lupus Sanguinem that has no infection timer yet.
     */
    public static void manualPre(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Villager villager)
                || !Lycanthropy.ordinary(villager)
                || !(villager.level() instanceof ServerLevel)
                || !villager.hasEffect(ModEffects.LUPUS_SANGUINEM)) {
            return;
        }
        // Same start rule as the post-tick version, applied before the villager ticks.
        if (!WarfareFactions.tag(villager).contains("vco_lycan_infection_until")) {
            Lycanthropy.infect(villager);
        }
    }

    public static void beforeCapture(TotemBlockEntity totem) {
        IFaction<?> newFaction = totem.getCapturingFaction();
        // Skips a werewolf capture or a null capturing faction, so lycanthropes stay when
        // werewolves take the village.
        if (newFaction == null || newFaction == WReference.WEREWOLF_FACTION || !(totem.getLevel() instanceof ServerLevel level)) {
            return;
        }
        for (LycanthropeVillager villager : level.getEntitiesOfClass(LycanthropeVillager.class, totem.getVillageArea())) {
            // The mark is set before restore; afterCapture later looks for it on ordinary
            // villagers.
            WarfareFactions.tag(villager).putBoolean("vco_capture_restored_lycan", true);
            Lycanthropy.restore(villager);
        }
    }

    public static void afterCapture(TotemBlockEntity totem) {
        IFaction<?> owner = totem.getControllingFaction();
        if (owner != null && owner != WReference.WEREWOLF_FACTION && totem.getLevel() instanceof ServerLevel level) {
            boolean vampire = owner == VReference.VAMPIRE_FACTION;
            // Handles lycanthropes still in the area after capture, marking them the same way
            // before the loop below checks for marks.
            repairRemainingLycan(totem);
            for (Villager villager : level.getEntitiesOfClass(Villager.class, totem.getVillageArea())) {
                if (!Lycanthropy.ordinary(villager)) {
                    continue;
                }
                CompoundTag tag = WarfareFactions.tag(villager);
                // Unmarked villagers are left alone. A marked villager loses its mark under any
                // non-werewolf owner, but is converted only under vampires.
                if (!tag.getBoolean("vco_capture_restored_lycan")) {
                    continue;
                }
                tag.remove("vco_capture_restored_lycan");
                if (vampire) {
                    Villager converted = ModEntities.VILLAGER_CONVERTED.get().create(level);
                    if (converted != null) {
                        CompoundTag saved = new CompoundTag();
                        // Copies the villager's full saved state. UUID and id are removed so the
                        // converted entity keeps its own identity and type.
                        villager.saveWithoutId(saved);
                        saved.remove("UUID");
                        saved.remove("id");
                        converted.load(saved);
                        // Also clears the mark from the copy, in case it survived in the loaded
                        // data.
                        WarfareFactions.tag(converted).remove("vco_capture_restored_lycan");
                        // The original is discarded only once the copy is in the world; if adding
                        // fails, the original villager stays.
                        if (level.addFreshEntity(converted)) {
                            villager.discard();
                        }
                    }
                }
            }
        }
        // These two steps run under every owner, including werewolves and no owner, even when the
        // branch above was skipped.
        restoreConvertedAfterHunterCapture(totem);
        normalizeOrdinaryVillagers(totem);
    }

    private static void normalizeOrdinaryVillagers(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level)) {
            return;
        }
        AABB area = totem.getVillageArea();
        if (area == null) {
            return;
        }
        for (Villager villager : level.getEntitiesOfClass(Villager.class, area)) {
            // Only living entities of the plain villager type are normalised; converted villagers
            // and other types are skipped.
            if (!villager.isAlive()
                    || villager.getType() != EntityType.VILLAGER) {
                continue;
            }
            AttributeInstance health = villager.getAttribute(Attributes.MAX_HEALTH);
            // Resets when either the base value or the computed maximum differs from 20. For
            // example, base 20 plus a +10 modifier gives a maximum of 30. Removing all modifiers
            // and setting base 20 brings it back to 20, and current health is capped to match.
            if (health != null && (health.getBaseValue() != 20D || villager.getMaxHealth() != 20F)) {
                health.removeModifiers();
                health.setBaseValue(20D);
                villager.setHealth(Math.min(villager.getHealth(), 20F));
            }
            if (villager.getCustomName() != null || villager.isCustomNameVisible()) {
                villager.setCustomName(null);
                villager.setCustomNameVisible(false);
            }
        }
    }

    private static void repairRemainingLycan(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level)) {
            return;
        }
        AABB area = totem.getVillageArea();
        if (area == null) {
            return;
        }
        for (LycanthropeVillager villager : level.getEntitiesOfClass(LycanthropeVillager.class, area)) {
            if (!villager.isAlive()) {
                continue;
            }
            WarfareFactions.tag(villager).putBoolean("vco_capture_restored_lycan", true);
            Lycanthropy.restore(villager);
        }
    }

    private static void restoreConvertedAfterHunterCapture(TotemBlockEntity totem) {
        // Runs only when hunters own the totem.
        if (totem.getControllingFaction() != VReference.HUNTER_FACTION || !(totem.getLevel() instanceof ServerLevel level)) {
            return;
        }
        AABB area = totem.getVillageArea();
        if (area == null) {
            return;
        }
        for (ConvertedVillagerEntity villager : level.getEntitiesOfClass(ConvertedVillagerEntity.class, area)) {
            if (!villager.isAlive()) {
                continue;
            }
            Villager restored = EntityType.VILLAGER.create(level);
            if (restored == null) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            villager.saveWithoutId(tag);
            tag.remove("UUID");
            tag.remove("id");
            // Drops the mark so the plain villager is not treated as a restored lycanthrope in a
            // later capture.
            tag.remove("vco_capture_restored_lycan");
            restored.load(tag);
            // The converted villager is discarded only if its replacement was added.
            if (level.addFreshEntity(restored)) {
                villager.discard();
            }
        }
    }
}
