/*
 * Keeps royal commander mobs of the Hunter and Vampire factions in fixed gear, on join and every
 * 10 server ticks. Hunters get the ultimate hunter coat, plus weapons chosen by how far their
 * target is. Vampires get diamond armor, a netherite sword and an empty off hand. Slots are
 * rewritten only when the item type differs, so gear of the right type is left as it is.
 */
package co.ralsaren.totem;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.core.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Keeps royal commanders equipped with their faction's fixed gear. */
public final class RoyalLoadout {
    private RoyalLoadout() {}

    /** Only royal commanders of the Hunter (0) or Vampire (1) faction get this gear. */
    private static int royalFaction(final Mob mob) {
        if (!WarfareFactions.tag(mob).getBoolean("vco_royal_commander")) return -1;
        int faction = WarfareFactions.faction(mob);
        return faction == 0 || faction == 1 ? faction : -1;
    }

    /**
     * Casts to DeferredItem; any other object passed here throws ClassCastException.
     */
    private static Item item(final Object deferred) {
        return ((net.neoforged.neoforge.registries.DeferredItem<?>) deferred).get();
    }

    /**
     * Compares item types only, so a damaged piece of the right item is kept rather than replaced.
     */
    private static void give(final Mob mob, final EquipmentSlot slot, final Item item) {
        if (mob.getItemBySlot(slot).getItem() != item) {
            mob.setItemSlot(slot, item.getDefaultInstance());
        }
    }

    /**
     * Equips a royal commander when it joins the level. The tick below keeps the gear in place afterwards.
     */
    public static void onJoin(final Mob mob) {
        int faction = royalFaction(mob);
        if (faction == 0) {
            give(mob, EquipmentSlot.HEAD, item(ModItems.HUNTER_COAT_HEAD_ULTIMATE));
            give(mob, EquipmentSlot.CHEST, item(ModItems.HUNTER_COAT_CHEST_ULTIMATE));
            give(mob, EquipmentSlot.LEGS, item(ModItems.HUNTER_COAT_LEGS_ULTIMATE));
            give(mob, EquipmentSlot.FEET, item(ModItems.HUNTER_COAT_FEET_ULTIMATE));
            hunterCombat(mob);
        } else if (faction == 1) {
            vampireGear(mob);
        }
    }

    public static void tickEntity(final Entity entity) {
        if (entity instanceof Mob mob) tick(mob);
    }

    public static void tick(final Mob mob) {
        // Hunters go through onJoin here, so their armor and weapon choice are refreshed every 10
        // ticks.
        if (mob.level().isClientSide() || mob.tickCount % 10 != 0) return;
        int faction = royalFaction(mob);
        if (faction == 0) onJoin(mob);
        else if (faction == 1) vampireGear(mob);
    }

    private static void vampireGear(final Mob mob) {
        give(mob, EquipmentSlot.HEAD, Items.DIAMOND_HELMET);
        give(mob, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        give(mob, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS);
        give(mob, EquipmentSlot.FEET, Items.DIAMOND_BOOTS);
        give(mob, EquipmentSlot.MAINHAND, Items.NETHERITE_SWORD);
        // Vampire commanders carry nothing in the off hand.
        if (!mob.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) {
            mob.setItemSlot(EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    private static void hunterCombat(final Mob mob) {
        LivingEntity target = mob.getTarget();
        // 16 is 4 blocks squared: past 4 blocks the crossbow is used with an empty off hand,
        // otherwise, and with no target, axes go in both hands.
        boolean ranged = target != null && mob.distanceToSqr(target) > 16.0;
        if (ranged) {
            give(mob, EquipmentSlot.MAINHAND, item(ModItems.ENHANCED_TECH_CROSSBOW));
            if (!mob.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) {
                mob.setItemSlot(EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.EMPTY);
            }
        } else {
            Item axe = item(ModItems.HUNTER_AXE_ULTIMATE);
            give(mob, EquipmentSlot.MAINHAND, axe);
            give(mob, EquipmentSlot.OFFHAND, axe);
        }
    }
}
