/*
 * Buys the fog vision upgrade at a vampire village totem and checks the values the client fog
 * renderer then returns for a far distance of 192. The bought blocks widen the fog only while the
 * player is a vampire standing inside the village. A second test checks that buying past 32 blocks
 * is refused, that outside the village the far value stays at 192, and that a hunter inside the
 * village gets the plain fog. Ticks carry the village's stored state to FogVisionClientState,
 * whose flags are checked next to setupFog's results.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.totem.client.TotemScreen;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class FogVisionTest {
    /**
     * Builds a vampire village for the player, then writes Tier 5 and Level6CoreFaction 1 straight
     * into its store.
     */
    private static ServerPlayer vampireVillage(MinecraftServer server) {
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.VAMPIRE_FACTION);
        CompoundTag village = Village.store(player);
        village.putInt("Tier", 5);
        village.putInt("Level6CoreFaction", 1);
        return player;
    }

    @Test
    void fogVisionBoughtAtTheTotemWidensTheFogOfAVampireInsideTheVillageOnly() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = vampireVillage(server);
        Village.give(player, Items.IRON_INGOT, 8);
        Village.give(player, Items.GOLD_INGOT, 8);
        TotemScreen screen = Village.open(player);
        // Both protections are bought, then a tick runs, before the fog vision button is clicked.
        assertTrue(Village.click(screen, "special_protection") && Village.click(screen, "vampire_protection"));
        TestWorld.tick(server, 1);
        // Two clicks, with arguments 0, 0 and 1, 1, raise FogVisionBlocks to 2.
        assertTrue(Village.click(screen, "fog_vision_button", 0, 0) && Village.click(screen, "fog_vision_button", 1, 1));
        assertEquals(2, Village.store(player).getInt("FogVisionBlocks"));
        assertTrue(TestWorld.messages(player).contains(Component.translatable("vco.totem.fog_vision_upgraded", 2).getString()));

        TestWorld.tick(server, 10);
        // Inside the village the two bought blocks add 2 to both plain values, giving 174.8 and
        // 194.
        assertArrayEquals(new float[] {172.8F + 2, 194}, FogRenderer.setupFog(192), 0.01F);
        // At x 100 the player is outside the village, and after 10 ticks the fog is plain again.
        player.setPos(100, 64, 0);
        TestWorld.tick(server, 10);
        assertArrayEquals(new float[] {172.8F, 192}, FogRenderer.setupFog(192), 0.01F);
    }

    @Test
    void theFogIsPackedForTheEdgeOfTheVillageAndForPlayersOfOtherFactions() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = vampireVillage(server);
        CompoundTag village = Village.store(player);
        // SpecialProtection 7 and the full 32 blocks are written straight into the store.
        village.putInt("SpecialProtection", 7);
        village.putInt("FogVisionBlocks", 32);
        Village.give(player, Items.IRON_INGOT, 4);
        Village.give(player, Items.GOLD_INGOT, 4);
        // The purchase fails at the 32-block limit and leaves all four iron ingots unspent.
        assertFalse(Village.act(player, 38), "at most 32 blocks");
        assertEquals(4, Village.count(player, Items.IRON_INGOT));

        TestWorld.tick(server, 10);
        assertTrue(FogVisionClientState.insideBaseVillage() && FogVisionClientState.vampireDefender());
        FogRenderer.setupFog(192);
        // At x 40 fog vision is still active at 32 blocks, yet near drops to 144 while far stays
        // at 192.
        player.setPos(40, 64, 0);
        TestWorld.tick(server, 10);
        assertTrue(FogVisionClientState.fogActive() && !FogVisionClientState.insideBaseVillage());
        assertEquals(32, FogVisionClientState.get());
        assertArrayEquals(new float[] {144, 192}, FogRenderer.setupFog(192), 0.01F, "never past the vanilla far plane");

        // As a hunter at x 3 the player is still inside the village but no longer a vampire
        // defender, so the fog is plain.
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.HUNTER_FACTION, 1);
        player.setPos(3, 64, 0);
        TestWorld.tick(server, 10);
        assertTrue(FogVisionClientState.insideBaseVillage() && !FogVisionClientState.vampireDefender());
        assertArrayEquals(new float[] {172.8F, 192}, FogRenderer.setupFog(192), 0.01F);
    }
}
