/*
 * Tests that wandering patrols spawn by faction and time of day. Each check forces single player
 * ticks at chosen tick counts and day times, collects the mobs that joined during that tick, and
 * inspects the leader's gear, tags and effects and its escorts. attempt is the primitive under
 * both other helpers. patrol keeps rolling until a leader of the requested faction appears and
 * discards everything else, while leaders tallies leaders by kind over many attempts so spawn
 * rates can be compared with a loose tolerance. members gathers a leader's group from the box
 * around it.
 */
package co.ralsaren.hunterpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.warfare.WarfareData;
import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.warfare.WarfarePatrols;
import co.ralsaren.warfare.WarfareUnits;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;

import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;
import de.teamlapen.werewolves.core.ModBiomes;
import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

public class PatrolSpawnTest {
    /** The mobs that joined in one player tick at the given day time and tick count. */
    private static List<Mob> attempt(MinecraftServer server, long dayTime, int tickCount) {
        ServerLevel level = server.overworld();
        // Snapshot taken before the tick, so only entities added during this one tick are
        // reported.
        List<Entity> before = level.getAllEntities();
        level.setDayTime(dayTime);
        // Set one short because the player's own tick increments it, so during the forced tick the
        // count equals tickCount exactly.
        TestWorld.player(server).tickCount = tickCount - 1;
        TestWorld.tick(server, 1);
        List<Mob> joined = new ArrayList<>();
        // Only Mob instances are kept; any other entity that joined in the same tick is ignored.
        level.getAllEntities().stream().filter(entity -> !before.contains(entity) && entity instanceof Mob).forEach(entity -> joined.add((Mob) entity));
        return joined;
    }

    /** Rolls the player's 1800-tick patrol attempts until a patrol of the faction comes; others are discarded. Gives its leader. */
    public static Mob patrol(MinecraftServer server, long dayTime, int faction) {
        // Attempt n runs at tick count 1800 * n; for example n = 3 gives 5400. At most 1999
        // attempts are made before giving up.
        for (int n = 1; n < 2000; n++) {
            List<Mob> joined = attempt(server, dayTime, 1800 * n);
            // Takes the first joined mob that leads a patrol of the wanted faction; leaders of
            // other factions fall through to the discard below.
            Mob leader = joined.stream().filter(mob -> WarfareFactions.leader(mob) && WarfareFactions.faction(mob) == faction).findFirst().orElse(null);
            if (leader != null) {
                // Mobs that joined in the same tick but belong to another group are removed, so
                // only this patrol stays near the player.
                joined.stream().filter(mob -> !WarfarePatrols.sameGroup(leader, mob)).forEach(Entity::discard);
                return leader;
            }
            // An attempt without a matching leader is cleared completely, so unwanted patrols do
            // not pile up in the level over many attempts.
            joined.forEach(Entity::discard);
        }
        throw new AssertionError("no patrol came");
    }

    public static List<Mob> members(Mob leader) {
        // The search box is the leader's bounding box grown by 16 blocks on every side, and any
        // mob in it that sameGroup pairs with the leader is included.
        return leader.level().getEntitiesOfClass(Mob.class, leader.getBoundingBox().inflate(16), mob -> WarfarePatrols.sameGroup(leader, mob));
    }

    private static boolean hidden(Mob mob, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> omen) {
        // Hidden means the effect is present, its particles are not visible, and over a million
        // ticks remain; hasEffect comes first so getEffect is only read when the effect exists.
        return mob.hasEffect(omen) && !mob.getEffect(omen).isVisible() && mob.getEffect(omen).getDuration() > 1_000_000;
    }

    @Test
    void aHunterPatrolComesByDayInItsGearAndIsKeptAsOneGroup() {
        MinecraftServer server = TestWorld.start();
        // Day time 1000 with faction 0 requests a hunter patrol, whose leader must be an advanced
        // hunter.
        AdvancedHunterEntity leader = assertInstanceOf(AdvancedHunterEntity.class, patrol(server, 1000, 0));
        assertTrue(leader.getPersistentData().getBoolean("vco_hunter_patrol_leader"));
        assertTrue(leader.getPersistentData().contains("vco_reinforced_patrol"));
        assertTrue(leader.isPersistenceRequired());
        assertTrue(hidden(leader, ModEffects.BAD_OMEN_HUNTER));
        // The helmet slot must hold the banner that WarfareFactions.banner gives for faction 0.
        assertTrue(WarfareUnits.matchingBanner(leader.getItemBySlot(EquipmentSlot.HEAD), WarfareFactions.banner(server.overworld(), 0)));
        assertTrue(leader.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.HUNTER_COAT_CHEST_ULTIMATE.get()));
        ItemStack main = leader.getMainHandItem();
        // Either loadout passes: an enhanced double crossbow with an empty off hand, or an
        // enhanced hunter axe in both hands.
        assertTrue(main.is(ModItems.ENHANCED_DOUBLE_CROSSBOW.get()) && leader.getOffhandItem().isEmpty()
                || main.is(ModItems.HUNTER_AXE_ENHANCED.get()) && leader.getOffhandItem().is(ModItems.HUNTER_AXE_ENHANCED.get()));
        double distance = Math.sqrt(leader.distanceToSqr(TestWorld.player(server)));
        // The distance is measured in three dimensions and must be 40 blocks, with 2 blocks of
        // slack either way.
        assertTrue(distance > 38 && distance < 42, "about 40 blocks off: " + distance);

        List<Mob> escorts = members(leader).stream().filter(mob -> mob != leader).toList();
        assertTrue(escorts.size() >= 3 && escorts.size() <= 7, "escorts: " + escorts.size());
        for (Mob escort : escorts) {
            assertInstanceOf(BasicHunterEntity.class, escort);
            assertTrue(escort.getPersistentData().getBoolean("vco_hunter_patrol_escort") && escort.isPersistenceRequired());
            // Escorts stand within 4 blocks of the leader on X and on Z; height is not checked.
            assertTrue(Math.abs(escort.getX() - leader.getX()) <= 4 && Math.abs(escort.getZ() - leader.getZ()) <= 4);
        }
        WarfareData.Patrol record = WarfareData.get(server).patrols.get(leader.getUUID());
        // The saved patrol record is keyed by the leader's UUID, and its remaining set holds the
        // leader plus every escort, hence escorts + 1.
        assertEquals(escorts.size() + 1, record.remaining.size());
        // The leader's group tag holds its own UUID, so the group is identified by its leader.
        assertEquals(leader.getUUID(), leader.getPersistentData().getUUID(WarfarePatrols.GROUP));
    }

    @Test
    void vampireAndWerewolfPatrolsComeByNight() {
        MinecraftServer server = TestWorld.start();
        // Day time 14000 stands for night. Faction 1 requests the vampire patrol here, and faction
        // 2 requests the werewolf patrol further down.
        AdvancedVampireEntity vampire = assertInstanceOf(AdvancedVampireEntity.class, patrol(server, 14000, 1));
        assertTrue(vampire.getPersistentData().getBoolean("vco_vampire_patrol_leader") && hidden(vampire, ModEffects.BAD_OMEN_VAMPIRE));
        assertTrue(WarfareUnits.matchingBanner(vampire.getItemBySlot(EquipmentSlot.HEAD), WarfareFactions.banner(server.overworld(), 1)));
        // The vampire leader must hold a diamond sword and wear no leggings.
        assertTrue(vampire.getMainHandItem().is(Items.DIAMOND_SWORD) && vampire.getItemBySlot(EquipmentSlot.LEGS).isEmpty());
        // Every group member other than the leader must be a basic vampire with an iron sword and
        // the escort flag.
        for (Mob escort : members(vampire)) {
            if (escort != vampire) {
                assertInstanceOf(BasicVampireEntity.class, escort);
                assertTrue(escort.getMainHandItem().is(Items.IRON_SWORD) && escort.getPersistentData().getBoolean("vco_vampire_patrol_escort"));
            }
        }

        // The same server is reused. The vampire patrol stays in the world, but patrol only looks
        // at mobs that join in each new tick.
        AdvancedWerewolfEntity werewolf = assertInstanceOf(AdvancedWerewolfEntity.class, patrol(server, 14000, 2));
        assertTrue(werewolf.getPersistentData().getBoolean("vco_werewolf_patrol_leader") && hidden(werewolf, de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF));
        assertTrue(WarfareUnits.matchingBanner(werewolf.getItemBySlot(EquipmentSlot.HEAD), WarfareFactions.banner(server.overworld(), 2)));
        List<Mob> pack = members(werewolf);
        // Counted before the leader is filtered out, so the leader is part of the four.
        assertTrue(pack.size() >= 4, "pack: " + pack.size());
        pack.stream().filter(mob -> mob != werewolf).forEach(mob -> assertTrue(mob instanceof BasicWerewolfEntity && mob.getPersistentData().getBoolean("vco_werewolf_patrol_escort")));
    }

    /** Patrol leaders per kind over the attempts; "werewolf2" are those of the secondary werewolf roll, which records the reinforcement. */
    private static List<String> leaders(ResourceKey<Biome> biome, long dayTime, int attempts) {
        // Each tally runs on a fresh server, with the biome applied to its overworld before any
        // attempt.
        MinecraftServer server = TestWorld.start();
        server.overworld().setBiome(biome);
        List<String> kinds = new ArrayList<>();
        for (int n = 1; n <= attempts; n++) {
            for (Mob mob : attempt(server, dayTime, 1800 * n)) {
                if (WarfareFactions.leader(mob)) {
                    int faction = WarfareFactions.faction(mob);
                    // The faction check is needed because hunter leaders also carry the reinforced
                    // tag, as the first test asserts. Any other leader is filed under NAMES for
                    // its faction.
                    kinds.add(faction == 2 && mob.getPersistentData().contains("vco_reinforced_patrol") ? "werewolf2" : WarfareFactions.NAMES[faction]);
                }
                // Every joined mob, leader or escort, is discarded after tallying so the next
                // attempt starts clear.
                mob.discard();
            }
        }
        return kinds;
    }

    private static long count(List<String> kinds, String kind) {
        return kinds.stream().filter(kind::equals).count();
    }

    private static void about(long expected, long actual) {
        // Passes when actual is within half of expected, using integer division. For expected 30
        // any count from 15 to 45 passes; for 40, any count from 20 to 60.
        assertTrue(Math.abs(actual - expected) <= expected / 2, "expected about " + expected + ", got " + actual);
    }

    @Test
    void theChancesAndFactionsByTimeAndForest() {
        // By day only hunters, one attempt in 20; no secondary werewolves outside their forest.
        List<String> day = leaders(Biomes.PLAINS, 1000, 600);
        // 600 attempts at one in 20 give 30 expected hunter leaders.
        about(30, count(day, "hunter"));
        // Equal counts mean every leader seen by day was a hunter.
        assertEquals(count(day, "hunter"), day.size());
        // In the Werewolf Forest the secondary roll comes by day too, one in ten.
        about(40, count(leaders(ModBiomes.WEREWOLF_FOREST, 1000, 400), "werewolf2"));
        // By night one in 20 of hunters, vampires and werewolves alike, and one in 20 secondary werewolves.
        List<String> night = leaders(Biomes.PLAINS, 14000, 600);
        // The three counts are summed against 30 out of 600, so one roll of one in 20 is shared
        // among the three factions rather than each having its own.
        about(30, count(night, "hunter") + count(night, "vampire") + count(night, "werewolf"));
        // Each faction must still appear more than three times, so the shared roll is not given to
        // one faction alone.
        assertTrue(count(night, "hunter") > 3 && count(night, "vampire") > 3 && count(night, "werewolf") > 3, night.toString());
        // The secondary werewolf roll is counted on its own, also 30 out of 600.
        about(30, count(night, "werewolf2"));
        // In the Vampire Forest by night the first roll doubles.
        List<String> vampireForest = leaders(de.teamlapen.vampirism.core.ModBiomes.VAMPIRE_FOREST, 14000, 400);
        // 400 attempts at a doubled roll of one in ten give 40. werewolf2 leaders are subtracted
        // because they come from the separate roll.
        about(40, vampireForest.size() - count(vampireForest, "werewolf2"));
    }

    @Test
    void aVillageOfBedsAndABellDrawsAPatrolToItsEdge() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        // A bed and a bell are village points of interest, so the area around them counts for
        // level.isVillage.
        level.setBlock(new BlockPos(30, 64, 30), Blocks.RED_BED.defaultBlockState(), 3);
        level.setBlock(new BlockPos(34, 64, 30), Blocks.BELL.defaultBlockState(), 3);
        Mob leader = null;
        // Tick counts 300 + 600 * n (300, 900, 1500 and so on) are tried until any leader appears,
        // for up to 20000 attempts; unmatched mobs are not discarded here.
        for (int n = 0; n < 20000 && leader == null; n++) {
            leader = attempt(server, 1000, 300 + 600 * n).stream().filter(WarfareFactions::leader).findFirst().orElse(null);
        }
        assertInstanceOf(AdvancedHunterEntity.class, leader);
        // The leader ends up outside the village area rather than inside it.
        assertFalse(level.isVillage(leader.blockPosition()));
        assertTrue(members(leader).size() >= 4);
    }
}
