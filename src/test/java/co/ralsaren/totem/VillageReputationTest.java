/*
 * Checks how a bad omen lowers the rank of a village held by another faction. The fall equals the
 * omen's level and counts once per omen, even as the player keeps moving inside. It stops at the
 * lowest rank and never applies to the village's own faction's omen. The new rank also shows in
 * the totem screen's synced data.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEffects;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

class VillageReputationTest {
    private static void omen(ServerPlayer player, Holder<MobEffect> omen, int amplifier) {
        // Removing first makes every call a fresh effect that counts as a new omen, and one tick
        // lets it register.
        player.removeEffect(omen);
        player.addEffect(new MobEffectInstance(omen, 600, amplifier));
        TestWorld.tick(player.getServer(), 1);
    }

    @Test
    void anOmenCarriedIntoAnotherFactionsVillageLowersItsRankOnceAndTheScreenShowsIt() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        Village.build(player, VReference.HUNTER_FACTION);
        player.setPos(100, 64, 0);
        // Amplifier 2 is Bad Omen III, lowering Normal by two ranks to Bad; it is applied away
        // from the village at x 100.
        omen(player, ModEffects.BAD_OMEN_VAMPIRE, 2);
        player.setPos(10, 64, 5);
        TestWorld.tick(server, 5);
        // Moving again inside the village adds no message, so the two lines checked are the only
        // ones.
        player.setPos(12, 64, 5);
        TestWorld.tick(server, 5);

        assertEquals(List.of("Village reputation fell: Normal → Bad", "Bad Omen III lowered the village reputation by 2 level(s), to Bad"),
                TestWorld.messages(player));
        assertEquals(VillageReputation.Rank.BAD.ordinal(), Village.open(player).getMenu().data.get(27));
    }

    @Test
    void theRankFallsByTheOmensLevelOncePerOmenAndNeverForTheVillagesOwnFaction() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        ServerLevel level = server.overworld();
        Village.build(player, VReference.VAMPIRE_FACTION);
        // A vampire omen in a vampire village leaves the rank at NORMAL.
        omen(player, ModEffects.BAD_OMEN_VAMPIRE, 4);
        assertEquals(VillageReputation.Rank.NORMAL, VillageReputation.get(level, Village.POS));
        omen(player, ModEffects.BAD_OMEN_HUNTER, 0);
        assertEquals(VillageReputation.Rank.MEDIUM, VillageReputation.get(level, Village.POS));
        // An amplifier 4 omen would drop five ranks but stops at TERRIBLE.
        omen(player, MobEffects.BAD_OMEN, 4);
        assertEquals(VillageReputation.Rank.TERRIBLE, VillageReputation.get(level, Village.POS), "three ranks, down to the last");
        omen(player, ModEffects.BAD_OMEN_HUNTER, 0);
        // Each fall sends two lines, so 4 means the final omen added none.
        assertEquals(4, TestWorld.messages(player).size(), "the last rank cannot fall");
    }
}
