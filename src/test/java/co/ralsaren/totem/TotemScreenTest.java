/*
 * Drives the totem's management screen the way a player would. It checks that deposits pay toward
 * the next tier and reach the client menu by sync, and that tiers 1 to 5 are bought in turn and
 * grant advancements. Tier 6 must wait on lord rank, faction gear and holy garlic while keeping a
 * partial payment. A player of another faction must be unable to act on the totem at all.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.totem.client.TotemScreen;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Start;

class TotemScreenTest {
    /**
     * True when the player has completed the advancement of that id under vco_hunter_raids;
     * getOrStartProgress returns existing progress or a fresh one.
     */
    private static boolean done(ServerPlayer player, String advancement) {
        var holder = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", advancement));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Test
    void theScreenUpgradesTheTotemTierByTierKeepingPartialPaymentsUpToTheSixthTier() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.HUNTER_FACTION);
        Village.give(player, Items.IRON_BLOCK, 10);

        TotemScreen screen = Village.open(player);
        // The server menu opened by the use is a separate object from the client screen's copy, so
        // values checked on the screen come through sync.
        TotemMenu serverMenu = assertInstanceOf(TotemMenu.class, player.containerMenu);
        assertNotSame(serverMenu, screen.getMenu());
        assertEquals(Village.POS, screen.getMenu().pos);
        assertTrue(Village.click(screen, "upgrade") && Village.click(screen, "deposit"));
        // Of the 10 blocks given, 4 are owed and paid, so 6 remain, and the tier in data slot 0
        // stays 0.
        assertEquals(4, screen.getMenu().data.get(9), "the four iron blocks owed are paid and the client sees it");
        assertEquals(6, Village.count(player, Items.IRON_BLOCK));
        assertEquals(0, screen.getMenu().data.get(0));
        assertTrue(TestWorld.messages(player).contains(Component.translatable("vco.totem.deposited").getString()));

        for (var currency : TotemService.CURRENCY) Village.give(player, currency, 64);
        // With 64 of every currency, each deposit completes one tier, and slot 0 is checked to
        // read 1, 2 and so on up to 5.
        for (int tier = 1; tier <= 5; tier++) {
            assertTrue(Village.click(screen, "deposit"));
            assertEquals(tier, screen.getMenu().data.get(0));
        }
        assertTrue(done(player, "improved_totem") && done(player, "impregnable_village"));
        assertFalse(Village.click(screen, "deposit"), "tier 6 needs a lord level 5 in the faction's gear");

        for (String line : List.of("/vampirism lord-level 5", "/item replace entity @s armor.chest with vampirism:hunter_coat_chest_ultimate",
                "/item replace entity @s weapon.offhand with vampirism:crucifix_ultimate")) Start.runCommand(server, line);
        // Only the first five entries of the tier 6 item and price tables are given; a tick passes
        // before the deposit.
        for (int i = 0; i < 5; i++) Village.give(player, TotemSix.VI_ITEMS[i], TotemSix.VI_PRICE[i]);
        TestWorld.tick(server, 1);
        assertTrue(Village.click(screen, "deposit"));
        CompoundTag village = Village.store(player);
        // Without holy garlic the tier stays 5, but the 64 already paid toward the first item is
        // kept in PaidVI1.
        assertEquals(5, village.getInt("Tier"), "no holy garlic in the hotbar");
        assertEquals(64, village.getInt("PaidVI1"));
        assertTrue(TestWorld.messages(player).contains(Component.translatable("vco.totem.holy_garlic_required").getString()));

        // Slot 8 is the last hotbar slot. The garlic there is consumed, and the partial-payment
        // key is cleared once tier 6 is reached.
        player.getInventory().setItem(8, new ItemStack(Village.item("vco_hunter_patrols:holy_garlic")));
        assertTrue(Village.click(screen, "deposit"));
        assertEquals(6, village.getInt("Tier"));
        assertFalse(village.contains("PaidVI1"));
        assertTrue(player.getInventory().getItem(8).isEmpty());
        assertTrue(done(player, "royal_village"));
    }

    @Test
    void onlyThePlayersOfTheTotemsFactionManageIt() {
        ServerPlayer player = TestWorld.player(TestWorld.start());
        Village.build(player, VReference.VAMPIRE_FACTION);
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.HUNTER_FACTION, 1);
        Village.give(player, Items.IRON_BLOCK, 4);
        Village.give(player, Items.EMERALD_BLOCK, 2);
        // The || stops at the first true, so the assertion passes only when both actions are
        // refused. The unchanged iron and data slot 7 reading 0 show nothing was paid.
        assertFalse(Village.act(player, 10) || Village.act(player, 70));
        assertEquals(4, Village.count(player, Items.IRON_BLOCK));
        assertEquals(0, Village.open(player).getMenu().data.get(7));
    }
}
