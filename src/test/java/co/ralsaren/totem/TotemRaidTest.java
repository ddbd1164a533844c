/*
 * Runs bad-omen raids against a built totem and checks what the village's configuration does while
 * a raid lasts. The first test seeds a hunter village's saved slots and starts a raid with an
 * omened advanced vampire. It then checks the guards spawned, the effects on guards, raiders and a
 * player inside the area, and their removal when the player leaves or the raid ends. The second
 * test seeds a vampire village's protection and checks the raider's fear effect and the extra
 * damage it takes from vampires. Both tests tell guards from raiders only by flags in the mobs'
 * persistent data.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModEntities;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;

import standin.Start;

class TotemRaidTest {
    @Test
    void duringAnOmenRaidTheGarrisonIsFilledAndBuffedAndTheRaidersDebuffedUntilItEnds() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        TotemBlockEntity totem = Village.build(player, VReference.HUNTER_FACTION);
        CompoundTag village = Village.store(player);
        // Each "Key:value" pair is split on the colon and written as an int into the saved
        // village.
        for (String key : List.of("Tier:5", "Buff1:1", "Buff2:2", "Debuff:1", "Level6CoreFaction:0", "SpecialProtection:5")) {
            village.putInt(key.split(":")[0], Integer.parseInt(key.split(":")[1]));
        }
        Start.runCommand(server, "/summon vampirism:advanced_vampire 10 64 5");
        // Gives the summoned raider an amplifier 1 omen, then allows 140 ticks for the raid to
        // start.
        Start.runCommand(server, "/effect give @e[type=vampirism:advanced_vampire] vampirism:bad_omen_vampire 600 1");
        TestWorld.tick(server, 140);

        assertTrue(totem.isRaidTriggeredByBadOmen());
        List<Mob> mobs = server.overworld().getEntitiesOfClass(Mob.class, totem.getVillageArea());
        List<Mob> guards = mobs.stream().filter(mob -> mob.getPersistentData().getBoolean("vco_raid_defender")).toList();
        List<Mob> raiders = mobs.stream().filter(mob -> mob.getPersistentData().getBoolean("vco_raid_aggressor")).toList();
        // Three guards are expected at wave 1, the assertion's fifth of the free guards.
        assertEquals(3, guards.size(), "a fifth of the free guards at wave 1");
        assertFalse(raiders.isEmpty());
        // Each guard must carry strength and speed and already have a target; each raider must
        // carry weakness and garlic.
        assertTrue(guards.stream().allMatch(guard -> guard.hasEffect(MobEffects.DAMAGE_BOOST) && guard.hasEffect(MobEffects.MOVEMENT_SPEED) && guard.getTarget() != null));
        assertTrue(raiders.stream().allMatch(raider -> raider.hasEffect(MobEffects.WEAKNESS) && raider.hasEffect(ModEffects.GARLIC)));
        assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST) && player.hasEffect(MobEffects.MOVEMENT_SPEED));

        // 100 blocks out is outside the village area, so the player's buffs lapse within 20 ticks
        // and return within 20 ticks of coming back.
        player.setPos(100, 64, 0);
        TestWorld.tick(server, 20);
        assertFalse(player.hasEffect(MobEffects.DAMAGE_BOOST), "unbuffed outside the village");
        player.setPos(5, 64, 5);
        TestWorld.tick(server, 20);
        assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST));
        Mob commander = null;
        // Runs up to six rounds, each clearing vampires and advanced vampires and waiting 300
        // ticks. It stops early once no faction is capturing. The first mob found with both the
        // commander flag and a totem home is kept across rounds.
        for (int wave = 1; wave <= 6 && totem.getCapturingFaction() != null; wave++) {
            Start.runCommand(server, "/kill @e[type=vampirism:vampire]");
            Start.runCommand(server, "/kill @e[type=vampirism:advanced_vampire]");
            TestWorld.tick(server, 300);
            if (commander == null) commander = server.overworld().getEntitiesOfClass(Mob.class, totem.getVillageArea(),
                    mob -> mob.getPersistentData().getBoolean("vco_commander") && mob.getPersistentData().contains("vco_totem_home")).stream().findFirst().orElse(null);
        }
        assertNull(totem.getCapturingFaction(), "the village held through five waves");
        // The kept commander's max health is asserted at 40, which per the message means it is no
        // longer an elite.
        assertEquals(40, commander.getMaxHealth(), "the free commander of wave 5 is an elite no more");
        assertFalse(player.hasEffect(MobEffects.DAMAGE_BOOST), "unbuffed when the raid ends");
    }

    @Test
    void aVampireVillagesProtectionFrightensItsRaidersWhoThenTakeHalfAgainTheDamageOfVampires() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        TotemBlockEntity totem = Village.build(player, VReference.VAMPIRE_FACTION);
        CompoundTag village = Village.store(player);
        // Tier 5 with core faction 1 and protection 7 is the combination expected to frighten
        // raiders.
        village.putInt("Tier", 5);
        village.putInt("Level6CoreFaction", 1);
        village.putInt("SpecialProtection", 7);
        Start.runCommand(server, "/summon vampirism:advanced_hunter 10 64 5");
        Start.runCommand(server, "/effect give @e[type=vampirism:advanced_hunter] vampirism:bad_omen_hunter 600 0");
        TestWorld.tick(server, 140);

        Mob raider = server.overworld().getEntitiesOfClass(Mob.class, totem.getVillageArea(),
                mob -> mob.getPersistentData().getBoolean("vco_raid_aggressor")).getFirst();
        // The fear effect is looked up by id. Effects on the raider are holders, so each is
        // unwrapped before the identity comparison.
        MobEffect fear = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "fear_of_vampires"));
        assertTrue(raider.getActiveEffects().stream().anyMatch(effect -> effect.getEffect().value() == fear));
        assertFalse(raider.hasEffect(ModEffects.GARLIC), "garlic is the hunters' protection");
        float health = raider.getHealth();
        raider.hurt(TestWorld.hit("minecraft:mob_attack", ModEntities.VAMPIRE.get().create(server.overworld())), 2);
        // A 2-point vampire hit scaled by one and a half would be 3. The bound is 2.5, leaving
        // room for armour to absorb part of the extra.
        assertTrue(health - raider.getHealth() > 2.5, "2 damage taken as 3 before armour");
    }
}
