/*
 * Exercises FearEffects on the first player of a fresh world. applyFear puts a visible fear effect
 * on the player, and one tick later hidden slowness, mining fatigue and weakness appear.
 * applyProtection adds a protection effect that removes its matching bane effect each tick. The
 * helper fear finds an active mod effect by id, and amplifier reports -1 when an effect is absent.
 */
package co.ralsaren.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

class FearEffectsTest {
    private static MobEffectInstance fear(ServerPlayer player, String id) {
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", id));
        // Matches by identity against the registry's effect and yields null when nothing active
        // matches.
        return player.getActiveEffects().stream().filter(instance -> instance.getEffect().value() == effect).findFirst().orElse(null);
    }

    private static int amplifier(ServerPlayer player, Holder<MobEffect> effect) {
        MobEffectInstance instance = player.getEffect(effect);
        // -1 marks absence because 0 is a valid amplifier.
        return instance == null ? -1 : instance.getAmplifier();
    }

    @Test
    void fearGivesTheHiddenEffectsWhileItLastsAndThenRunsOut() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        // true selects vampire fear, and the werewolf fear stays absent. The amplifier 1 and the
        // 20-tick duration are checked below.
        FearEffects.applyFear(player, true, 1, 20);
        MobEffectInstance fear = fear(player, "fear_of_vampires");
        assertNotNull(fear);
        assertEquals(1, fear.getAmplifier());
        assertTrue(fear.isVisible() && fear.showIcon());
        assertNull(fear(player, "fear_of_werewolves"));

        // The hidden effects show only after a tick has run.
        TestWorld.tick(server, 1);
        for (Holder<MobEffect> hidden : java.util.List.of(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN, MobEffects.WEAKNESS)) {
            assertEquals(1, amplifier(player, hidden));
            assertFalse(player.getEffect(hidden).isVisible() || player.getEffect(hidden).showIcon());
        }
        // 1 + 19 ticks use up the 20-tick duration, so the fear is gone. Weakness is still there
        // and disappears within 8 more ticks, so the hidden effects briefly outlast the fear.
        TestWorld.tick(server, 19);
        assertNull(fear(player, "fear_of_vampires"));
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        TestWorld.tick(server, 8);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void theHiddenAmplifierIsClampedToZeroToFour() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        FearEffects.applyFear(player, false, 7, 40);
        TestWorld.tick(server, 1);
        // The fear keeps amplifier 7 while the hidden slowness is clamped to 4.
        assertEquals(7, fear(player, "fear_of_werewolves").getAmplifier());
        assertEquals(4, amplifier(player, MobEffects.MOVEMENT_SLOWDOWN));

        // A new start stops the previous server and gives a fresh player. Ticking only that player
        // is enough to apply the hidden effects, and -1 is raised to 0.
        ServerPlayer other = TestWorld.start().getPlayerList().getPlayers().getFirst();
        FearEffects.applyFear(other, false, -1, 40);
        other.tick();
        assertEquals(0, amplifier(other, MobEffects.WEAKNESS));
    }

    @Test
    void aProtectionCleansesItsOwnBaneEachTickWhileItLasts() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        FearEffects.applyProtection(player, true, 0, 40);
        assertNotNull(fear(player, "vampire_protection"));
        // Both banes last 200 ticks, longer than the test runs, so their removal comes from the
        // protection and not from expiry.
        player.addEffect(new MobEffectInstance(de.teamlapen.vampirism.core.ModEffects.GARLIC, 200, 0));
        player.addEffect(new MobEffectInstance(de.teamlapen.werewolves.core.ModEffects.ACONITE, 200, 0));
        TestWorld.tick(server, 1);
        assertFalse(player.hasEffect(de.teamlapen.vampirism.core.ModEffects.GARLIC));
        assertTrue(player.hasEffect(de.teamlapen.werewolves.core.ModEffects.ACONITE), "garlic's protection leaves aconite");
        assertNotNull(fear(player, "vampire_protection"), "it does not cleanse itself");

        // false selects the werewolf protection, which clears the aconite the first one left.
        FearEffects.applyProtection(player, false, 0, 40);
        TestWorld.tick(server, 1);
        assertFalse(player.hasEffect(de.teamlapen.werewolves.core.ModEffects.ACONITE));
    }

    @Test
    void aNullEntityIsIgnored() {
        TestWorld.start();
        // There is no assertion; the test passes as long as applyFear returns without throwing on
        // a null entity.
        FearEffects.applyFear(null, true, 0, 20);
    }
}
