/*
 * Exercises the totem garrison: hiring guards of four kinds, the tier, count and price checks that
 * refuse a hire, the buff and debuff slots that unlock with the tier, the orders guards obey, and
 * inserting a core that unlocks protections. Each test builds a fresh village through Village and
 * edits its saved compound directly to set the tier or slots. It then drives the totem through
 * screen clicks or numeric action ids. Results are read back from the same compound, the spawned
 * mobs or the player's last chat line.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.items.VcoLevelSixItems;
import co.ralsaren.totem.client.TotemScreen;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.werewolves.api.WReference;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class TotemGarrisonTest {
    /**
     * Finds the first rostered guard whose Kind matches. The Guards compound is keyed by entity
     * UUID strings, so each key is parsed and looked up in the player's level. Throws when no
     * entry has the kind.
     */
    private static Mob guardOfKind(ServerPlayer player, int kind) {
        CompoundTag guards = Village.store(player).getCompound("Guards");
        return guards.getAllKeys().stream().filter(id -> guards.getCompound(id).getInt("Kind") == kind)
                .map(id -> (Mob) player.serverLevel().getEntity(UUID.fromString(id))).findFirst().orElseThrow();
    }

    /**
     * True when the player's latest chat line is the translated text of vco.totem.<key>. Only the
     * last message counts, so an earlier refusal cannot satisfy a later check.
     */
    private static boolean said(ServerPlayer player, String key) {
        return TestWorld.messages(player).getLast().equals(Component.translatable("vco.totem." + key).getString());
    }

    @Test
    void hiredGuardsOfEachKindStandAroundTheTotemOnItsRosterUntilTheyDie() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.HUNTER_FACTION);
        // Tier 2 is written straight into the village's saved data, skipping the upgrade path.
        Village.store(player).putInt("Tier", 2);
        for (var currency : TotemService.CURRENCY) Village.give(player, currency, 64);
        TotemScreen screen = Village.open(player);
        // Opens the hire page, where the four hire buttons below are looked up by label.
        Village.click(screen, "hire");
        // guardOfKind later reads the ordinary guard as Kind 0 and the royal as Kind 3.
        for (String kind : List.of("ordinary", "advanced", "commander", "royal")) assertTrue(Village.click(screen, "hire_short_" + kind));

        // The expected count reads as 64 less 16 and 32, so 16 ingots are left after the four
        // hires.
        assertEquals(64 - 16 - 32, Village.count(player, Items.IRON_INGOT));
        Mob ordinary = guardOfKind(player, 0);
        Mob royal = guardOfKind(player, 3);
        assertEquals(List.of(ModEntities.HUNTER.get(), ModEntities.ADVANCED_HUNTER.get()), List.of(ordinary.getType(), royal.getType()));
        // The commander (Kind 2) and royal max healths sum to 520. The royal's health is shown
        // further down to be 320, leaving 200 for the commander.
        assertEquals(200 + 320, guardOfKind(player, 2).getMaxHealth() + royal.getMaxHealth());
        assertTrue(ordinary.getPersistentData().getBoolean("vco_raid_defender") && ordinary.getPersistentData().getLong("vco_totem_home") == Village.POS.asLong());
        assertEquals(ModItems.HUNTER_COAT_CHEST_ULTIMATE.get(), royal.getItemBySlot(EquipmentSlot.CHEST).getItem());

        // A same-faction target is expected to be refused outright, leaving no target at all.
        ordinary.setTarget(royal);
        assertNull(ordinary.getTarget(), "a guard never targets its own faction");
        Mob hunter = ModEntities.HUNTER.get().create(level);
        level.addFreshEntity(hunter);
        // A fresh hunter hits the royal guard for 5 in a hunter village, and the hit is expected
        // to do nothing, so health stays at the full 320.
        royal.hurt(TestWorld.hit("minecraft:mob_attack", hunter), 5);
        assertEquals(320, royal.getHealth());
        // 1000 generic damage kills the ordinary guard, and its roster entry goes with it, leaving
        // 3 of the 4 hired.
        ordinary.hurt(TestWorld.hit("minecraft:generic", null), 1000);
        assertEquals(3, Village.store(player).getCompound("Guards").getAllKeys().size());
    }

    @Test
    void hiringNeedsATierRoomUnderTheLimitsAndTheWholePrice() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, WReference.WEREWOLF_FACTION);
        Village.give(player, Items.IRON_INGOT, 40);
        // No Tier key has been written yet, so this first hire is refused for the limit, not the
        // price.
        assertFalse(Village.act(player, 20));
        assertTrue(said(player, "limit"));

        Village.store(player).putInt("Tier", 1);
        Village.give(player, Items.GOLD_BLOCK, 2);
        // At tier 1, action 21 is refused for resources, and the unchanged 40 ingots prove the
        // refusal took nothing.
        assertFalse(Village.act(player, 21));
        assertTrue(said(player, "resources") && Village.count(player, Items.IRON_INGOT) == 40, "a refused hire takes nothing");
        assertTrue(Village.act(player, 20) && Village.act(player, 20));
        // The extra ingots make sure the next refusal comes from the two-per-tier limit, not from
        // the price.
        Village.give(player, Items.IRON_INGOT, 8);
        assertFalse(Village.act(player, 20), "two guards a tier");
        assertTrue(said(player, "limit"));

        // Tier 4 plus 64 of every currency leaves only the per-kind caps to refuse actions 23 and
        // 22.
        Village.store(player).putInt("Tier", 4);
        for (var currency : TotemService.CURRENCY) Village.give(player, currency, 64);
        assertTrue(Village.act(player, 23));
        assertFalse(Village.act(player, 23), "one royal below tier 6");
        assertTrue(Village.act(player, 22) && Village.act(player, 22));
        assertFalse(Village.act(player, 22), "two commanders at most");
    }

    @Test
    void buffsAndDebuffsFillTheirTiersSlotsWithDifferentEffectsAndGuardsObeyTheCycledOrder() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.VAMPIRE_FACTION);
        // The compound is held and mutated directly, and each Tier change here governs the next
        // action.
        CompoundTag village = Village.store(player);
        village.putInt("Tier", 2);
        assertFalse(Village.act(player, 50), "debuffs from tier 3");
        assertTrue(Village.act(player, 31));
        assertFalse(Village.act(player, 40), "a second buff at tier 5");
        village.putInt("Tier", 5);
        // At tier 5, action 41 is refused as matching the first buff, while 43 and 52 then fill
        // the second buff and the first debuff.
        assertFalse(Village.act(player, 41), "the second buff differs from the first");
        assertTrue(Village.act(player, 43) && Village.act(player, 52));
        // The right operand runs only when the left is false, and the assertion needs both refused
        // at tier 5.
        assertFalse(Village.act(player, 44) || Village.act(player, 53), "third slots at tier 6");
        village.putInt("Tier", 6);
        assertFalse(Village.act(player, 45));
        assertTrue(Village.act(player, 44) && Village.act(player, 53));
        assertFalse(Village.act(player, 50), "the debuffs differ");
        // Reads back the slot values the accepted actions stored, in the order Buff1, Buff2,
        // Buff3, Debuff, Debuff2.
        assertEquals(List.of(2, 4, 1, 3, 1), List.of("Buff1", "Buff2", "Buff3", "Debuff", "Debuff2").stream().map(village::getInt).toList());

        // 16 ingots pay for one action-20 hire, giving a single Kind 0 guard to order around.
        Village.give(player, Items.IRON_INGOT, 16);
        Village.act(player, 20);
        Mob guard = guardOfKind(player, 0);
        TotemScreen screen = Village.open(player);
        Village.click(screen, "garrison");
        // One click on defender_orders cycles the order to DEFEND_TOTEM.
        Village.click(screen, "defender_orders");
        assertEquals(DefenderOrders.Order.DEFEND_TOTEM, DefenderOrders.get(level, Village.POS));
        // The guard is moved 27 blocks east of the totem. Within 41 ticks it must be back to under
        // about 1.4 blocks (squared distance under 2) of the totem block's centre.
        guard.setPos(30, 64, 0);
        TestWorld.tick(server, 41);
        assertTrue(guard.distanceToSqr(3.5, 64.5, 0.5) < 2, "sent to the totem");

        // Action 70 cycles the order again; with lord level 1 set, the guard is expected to follow
        // the player.
        Village.act(player, 70);
        FactionPlayerHandler.get(player).setLordLevel(1);
        player.setPos(20, 64, 20);
        TestWorld.tick(server, 41);
        assertTrue(guard.distanceToSqr(player) < 2, "following the lord");
        // From (20, 64, 20) the player is about 26 blocks from the totem, past the 8-block limit,
        // so the order is refused. At (5, 64, 5) the distance is about 5.4, so the order goes
        // through and cycles on to DEFEND_VILLAGE.
        assertFalse(Village.act(player, 70), "orders are given within 8 blocks of the totem");
        player.setPos(5, 64, 5);
        assertTrue(Village.act(player, 70));
        assertEquals(DefenderOrders.Order.DEFEND_VILLAGE, DefenderOrders.get(level, Village.POS));
    }

    @Test
    void aCoreGoesOnlyIntoATierFiveTotemOfTheLordsFactionOnceAndUnlocksItsProtections() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.HUNTER_FACTION);
        CompoundTag village = Village.store(player);
        village.putInt("Tier", 4);
        // Two garlic cores are held so the count after the second use shows exactly one was
        // consumed. At tier 4 the insertion is refused for level, and at tier 6 without lord rank
        // it is refused for lordship.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(VcoLevelSixItems.GARLIC_TOTEM_CORE, 2));
        Village.use(player);
        assertTrue(said(player, "core_level"));
        village.putInt("Tier", 6);
        Village.use(player);
        assertTrue(said(player, "core_lord"));
        FactionPlayerHandler.get(player).setLordLevel(1);
        // A wolf core in a hunter village is refused as the wrong faction, and protection 34
        // cannot be chosen yet.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(VcoLevelSixItems.WOLF_VILLAGE_CORE));
        Village.use(player);
        assertTrue(said(player, "core_wrong_faction"));
        assertFalse(Village.act(player, 34), "no protection without a core");

        player.getInventory().setItem(player.getInventory().selected, new ItemStack(VcoLevelSixItems.GARLIC_TOTEM_CORE, 2));
        Village.use(player);
        assertTrue(said(player, "core_inserted"));
        Village.use(player);
        assertTrue(said(player, "core_already"));
        assertEquals(1, player.getMainHandItem().getCount());
        // This hunter village records core faction 0 after the garlic core goes in.
        assertEquals(0, village.getInt("Level6CoreFaction"));
        // Protections 36 and 37 are refused as another faction's. 35 and 34 are accepted and
        // stored as SpecialProtection 6 and 5.
        assertFalse(Village.act(player, 36) || Village.act(player, 37), "another faction's protections");
        assertTrue(Village.act(player, 35));
        assertEquals(6, village.getInt("SpecialProtection"));
        assertTrue(Village.act(player, 34));
        assertEquals(5, village.getInt("SpecialProtection"));
    }
}
