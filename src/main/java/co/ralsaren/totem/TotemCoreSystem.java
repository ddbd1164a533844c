/*
 * Handles putting a faction core item into a totem's village record. The core is stored as a
 * faction index under one key in the per-village tag that TotemStore keeps, keyed by the totem's
 * packed block position. tryInsert checks the held item, the totem level, the player's lord level
 * and faction, and whether a core is already stored, and only then writes the record and takes one
 * item. hasValidCore and invalidateWrongFaction read and clear that same key, so a core counts
 * only while its faction matches the totem's controlling faction.
 */
package co.ralsaren.totem;

import co.ralsaren.items.VcoLevelSixItems;
import co.ralsaren.patch.VcoPatchHooks;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TotemCoreSystem {
    /**
     * Village-tag key whose int value is the inserted core's faction index (0, 1 or 2); if the key
     * is absent, no core is set.
     */
    private static final String KEY = "Level6CoreFaction";

    private TotemCoreSystem() {}

    /**
     * Returns false only when the main-hand item is not a core, so the caller can fall back to its
     * normal action; every other path shows an action-bar message and returns true.
     */
    public static boolean tryInsert(ServerPlayer sp, TotemBlockEntity totem) {
        ItemStack held = sp.getMainHandItem();
        int coreFaction = coreFaction(held.getItem());
        if (coreFaction < 0) return false;

        int totemFaction = WarfareFactions.faction(totem.getControllingFaction());
        TotemStore store = TotemStore.get(sp.serverLevel());
        CompoundTag tag = store.village(totem.getBlockPos().asLong());
        // A stored core for another faction is cleared first, so after a village changes hands the
        // "already inserted" check further down does not block the new owner.
        invalidateWrongFaction(tag, totemFaction, store);
        // The normalized totem level must be exactly 5 for a core to be accepted.
        if (VcoPatchHooks.normalizeCoreLevel(TotemSix.level(sp, totem.getBlockPos())) != 5) {
            message(sp, "vco.totem.core_level", coreFaction);
            return true;
        }
        if (FactionPlayerHandler.get(sp).getLordLevel() < 1) {
            message(sp, "vco.totem.core_lord", coreFaction);
            return true;
        }
        // The core, the totem and the player must all share one faction, e.g. a vampire core (1)
        // needs a faction-1 totem and a faction-1 player.
        if (totemFaction != coreFaction || WarfareFactions.faction(sp) != totemFaction) {
            message(sp, "vco.totem.core_wrong_faction", coreFaction);
            return true;
        }
        if (tag.contains(KEY)) {
            message(sp, "vco.totem.core_already", coreFaction);
            return true;
        }
        // The record is written and marked dirty before the item is taken, so the store is saved
        // with the core.
        tag.putInt(KEY, coreFaction);
        store.setDirty();
        // The selected hotbar slot holds the main-hand stack read above; it loses one item, is
        // written back, and both menus broadcast so the client sees the new count.
        int slot = sp.getInventory().selected;
        ItemStack stack = sp.getInventory().getItem(slot);
        stack.shrink(1);
        sp.getInventory().setItem(slot, stack);
        sp.getInventory().setChanged();
        sp.inventoryMenu.broadcastChanges();
        sp.containerMenu.broadcastChanges();
        message(sp, "vco.totem.core_inserted", coreFaction);
        return true;
    }

    /**
     * True only when a core is stored and its faction equals totemFaction.
     */
    public static boolean hasValidCore(CompoundTag tag, int totemFaction) {
        return tag.contains(KEY) && tag.getInt(KEY) == totemFaction;
    }

    public static void invalidateWrongFaction(CompoundTag tag, int totemFaction, TotemStore store) {
        if (tag.contains(KEY) && tag.getInt(KEY) != totemFaction) {
            tag.remove(KEY);
            store.setDirty();
        }
    }

    // 0 = garlic/hunter, 1 = vampire, 2 = wolf, -1 = not a core item
    private static int coreFaction(Item item) {
        if (item == VcoLevelSixItems.GARLIC_TOTEM_CORE) {
            return 0;
        }
        if (item == VcoLevelSixItems.VAMPIRE_TOTEM_CORE) {
            return 1;
        }
        if (item == VcoLevelSixItems.WOLF_VILLAGE_CORE) {
            return 2;
        }
        return -1;
    }

    private static void message(ServerPlayer sp, String key, int faction) {
        // Faction 0 is aqua and 1 is dark red; any other value, including 2, is gold.
        ChatFormatting color = faction == 0
                ? ChatFormatting.AQUA
                : faction == 1 ? ChatFormatting.DARK_RED : ChatFormatting.GOLD;
        // The true flag shows the text in the action bar, not in chat.
        sp.displayClientMessage(Component.translatable(key).withStyle(color), true);
    }
}
