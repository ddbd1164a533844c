package co.ralsaren.hunterraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

class RaidJobsTest {
    static TotemBlockEntity village(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
        return (TotemBlockEntity) level.getBlockEntity(pos);
    }

    static List<Mob> raiders(ServerLevel level, int wave) {
        return level.getAllEntities().stream().filter(e -> e instanceof Mob && e.isAlive()
                && e.getPersistentData().getBoolean("vco_raid_aggressor") && e.getPersistentData().getInt("vco_raid_wave") == wave)
                .map(Mob.class::cast).toList();
    }

    @Test
    void anOmenHunterStartsAFiveWaveRaidOnTheVillage() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        TotemBlockEntity totem = village(level, new BlockPos(4, 64, 4));
        AdvancedHunterEntity hunter = ModEntities.ADVANCED_HUNTER.get().create(level);
        hunter.moveTo(8.5, 64, 8.5, 0, 0);
        hunter.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, 6000, 1));
        level.addFreshEntity(hunter);

        TestWorld.tick(server, 40);
        assertSame(VReference.HUNTER_FACTION, totem.getCapturingFaction());
        assertTrue(totem.isRaidTriggeredByBadOmen());
        assertFalse(hunter.hasEffect(ModEffects.BAD_OMEN_HUNTER));
        assertTrue(TestWorld.messages(player).contains("§6[VCO] The raid has begun. The first wave is approaching..."), TestWorld.messages(player).toString());

        TestWorld.tick(server, 120);
        List<Mob> first = raiders(level, 1);
        assertEquals(3, first.size());
        assertTrue(TestWorld.messages(player).contains("§6[VCO] Hunters — wave 1/5 (3 raiders)"), TestWorld.messages(player).toString());
        first.forEach(Entity::discard);
        hunter.discard();
        TestWorld.tick(server, 260);
        assertEquals(4, raiders(level, 2).size());
    }
}
