/*
 * Checks a spawned advanced werewolf: its level, a maximum health from 60 to 130, a name from a
 * fixed list, a visible name and persistence, and a form picked by the UUID's lowest bit, all of
 * which must survive saveWithoutId and load. A stored health outside that range must be rolled
 * again on load. Another advanced werewolf counts as a friendly target and is refused, while a
 * player is accepted. Each test starts a world through TestWorld and spawns through the shared
 * spawn helper.
 */
package co.ralsaren.werewolves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.runtimefix.FactionAwareSupport;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;

class AdvancedWerewolfEntityTest {
    /**
     * The only names a spawned werewolf may get; the first test checks its custom name against
     * this list.
     */
    private static final List<String> NAMES = List.of("Dreadfang Varg", "Moonborn Ragnar", "Frostclaw Skoll", "Nightbound Hati",
            "Ashen Einar", "Feral Ulric", "Bloodmoon Arvid", "Savage Torvald", "Stormhide Soren", "Grim Keld", "Dire Freki",
            "Ironfang Vidar", "Shadow Fenric", "Duskclaw Rurik", "Wildheart Brynjar", "Frostfang Sten");

    /**
     * Creates the entity from the registered type, places it at block 10, 64, 10, runs
     * finalizeSpawn as a natural spawn with no spawn data, then adds it to the level, so each test
     * sees a werewolf set up as in a world spawn.
     */
    private static AdvancedWerewolfEntity spawn(ServerLevel level) {
        AdvancedWerewolfEntity wolf = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level);
        BlockPos pos = new BlockPos(10, 64, 10);
        wolf.setPos(pos.getX(), pos.getY(), pos.getZ());
        wolf.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        level.addFreshEntity(wolf);
        return wolf;
    }

    @Test
    void aSpawnedWerewolfIsSetUpAndKeepsItsValuesThroughSaveAndLoad() {
        ServerLevel level = TestWorld.start().overworld();
        AdvancedWerewolfEntity wolf = spawn(level);
        assertSame(level, wolf.level());
        assertEquals(4, wolf.getEntityLevel());
        assertTrue(wolf.getMaxHealth() >= 60 && wolf.getMaxHealth() <= 130);
        assertEquals(wolf.getMaxHealth(), wolf.getHealth());
        assertTrue(NAMES.contains(wolf.getCustomName().getString()));
        assertTrue(wolf.isCustomNameVisible() && wolf.isPersistenceRequired());
        // Expected form from the UUID's lowest bit: least-significant bits of 6 end in 0 and give
        // BEAST, while 7 ends in 1 and gives SURVIVALIST.
        WerewolfForm form = (wolf.getUUID().getLeastSignificantBits() & 1L) == 0L ? WerewolfForm.BEAST : WerewolfForm.SURVIVALIST;
        assertEquals(form, wolf.getForm());
        // The form must also be stored in persistent data as a lowercase word.
        assertEquals(form == WerewolfForm.BEAST ? "beast" : "survivalist", wolf.getPersistentData().getString("vco_advanced_werewolf_form"));

        // 25 is below the lowest possible maximum of 60, so the load check shows that current
        // health is saved apart from the maximum.
        wolf.setHealth(25);
        CompoundTag saved = wolf.saveWithoutId(new CompoundTag());
        AdvancedWerewolfEntity loaded = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level);
        loaded.load(saved);
        assertEquals(wolf.getUUID(), loaded.getUUID());
        assertEquals(wolf.getMaxHealth(), loaded.getMaxHealth());
        assertEquals(25, loaded.getHealth());
        assertEquals(wolf.getCustomName().getString(), loaded.getCustomName().getString());
        assertEquals(form, loaded.getForm());
    }

    @Test
    void aSavedHealthOutsideTheRangeIsRolledAgain() {
        ServerLevel level = TestWorld.start().overworld();
        CompoundTag saved = spawn(level).saveWithoutId(new CompoundTag());
        // The value 500 is written both at the top of the tag and under NeoForgeData, so wherever
        // load reads it from, it finds a value above 130.
        saved.putInt("vco_advanced_werewolf_hp", 500);
        saved.getCompound("NeoForgeData").putInt("vco_advanced_werewolf_hp", 500);
        AdvancedWerewolfEntity loaded = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level);
        loaded.load(saved);
        // After load, the persistent value must be a fresh roll within 60 to 130, and it must also
        // be the maximum health.
        int hp = loaded.getPersistentData().getInt("vco_advanced_werewolf_hp");
        assertTrue(hp >= 60 && hp <= 130, "rerolled " + hp);
        assertEquals(hp, loaded.getMaxHealth());
    }

    @Test
    void itNeverTargetsAFriendlyWerewolf() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        AdvancedWerewolfEntity wolf = spawn(server.overworld());
        AdvancedWerewolfEntity packmate = spawn(server.overworld());
        // null and a player are not friendly werewolf targets, but another advanced werewolf is.
        assertFalse(FactionAwareSupport.isFriendlyWerewolfTarget(null));
        assertFalse(FactionAwareSupport.isFriendlyWerewolfTarget(player));
        assertTrue(FactionAwareSupport.isFriendlyWerewolfTarget(packmate));

        wolf.setTarget(player);
        assertSame(player, wolf.getTarget());
        // Setting a packmate as the target is refused and leaves no target at all, instead of
        // keeping the player.
        wolf.setTarget(packmate);
        assertNull(wolf.getTarget());
        assertFalse(wolf.canAttack(packmate));
        assertTrue(wolf.canAttack(player));
    }
}
