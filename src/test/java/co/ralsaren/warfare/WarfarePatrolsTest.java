/*
 * Tests patrols built with PatrolSpawnTest's helpers. Enemy patrols target each other on meeting,
 * while a patrol's own members cannot target or hurt their leader. Escorts walk back to their
 * leader, and the lowest remaining UUID takes over when the leader falls. A banner bearer's aura
 * reaches its unit only while the bearer lives, and elite and commander units get boosted stats
 * and names. In the assertions, WarfareFactions.faction gives 0 for hunters and 1 for vampires.
 */
package co.ralsaren.warfare;

import static co.ralsaren.hunterpatrols.PatrolSpawnTest.members;
import static co.ralsaren.hunterpatrols.PatrolSpawnTest.patrol;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.util.SupporterManager;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;

class WarfarePatrolsTest {
    /** A hit by the entity (or by nothing when null). */
    static boolean hit(LivingEntity victim, Entity by, float amount) {
        // The damage type id depends on whether an attacker is given; returns whether the hurt
        // call applied.
        return victim.hurt(TestWorld.hit(by == null ? "generic" : "mob_attack", by), amount);
    }

    @Test
    void enemyPatrolsThatMeetTargetEachOtherAndFriendsNeverFight() {
        MinecraftServer server = TestWorld.start();
        Mob vampire = patrol(server, 14000, 1);
        Mob hunter = patrol(server, 1000, 0);
        for (Mob member : members(vampire)) {
            // Each vampire member keeps its offset from its leader while the whole patrol moves,
            // leaving the leader 12 blocks east of the hunter leader.
            member.setPos(member.getX() - vampire.getX() + hunter.getX() + 12, member.getY(), member.getZ() - vampire.getZ() + hunter.getZ());
        }
        TestWorld.tick(server, 21);
        for (Mob member : members(hunter)) {
            assertEquals(1, WarfareFactions.faction(member.getTarget()), "a hunter targets a vampire");
        }
        for (Mob member : members(vampire)) {
            assertEquals(0, WarfareFactions.faction(member.getTarget()), "a vampire targets a hunter");
        }

        Mob escort = members(hunter).stream().filter(mob -> mob != hunter).findFirst().orElseThrow();
        // An escort's target set to its own leader is cleared, and its hit is refused with health
        // unchanged. A player's or an enemy leader's hit still gets through.
        escort.setTarget(hunter);
        assertNull(escort.getTarget(), "no turning on its own leader");
        float health = hunter.getHealth();
        assertFalse(hit(hunter, escort, 5));
        assertEquals(health, hunter.getHealth());
        assertTrue(hit(hunter, TestWorld.player(server), 5), "a player's hit goes through");
        assertTrue(hit(hunter, vampire, 5), "an enemy's hit goes through");

        // Two hunters outside any patrol keep the base game's targeting.
        BasicHunterEntity plain = ModEntities.HUNTER.get().create(server.overworld());
        BasicHunterEntity other = ModEntities.HUNTER.get().create(server.overworld());
        plain.setTarget(other);
        assertSame(other, plain.getTarget(), "unmanaged mobs keep their own rules");
    }

    @Test
    void followersWalkBackAndTheLowestLivingIdLeadsWhenTheLeaderFalls() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        Mob leader = patrol(server, 1000, 0);
        List<Mob> escorts = members(leader).stream().filter(mob -> mob != leader).toList();
        Mob straggler = escorts.getFirst();
        // A straggler 12 blocks off must be back within 5 blocks (squared distance 25) after 12
        // ticks.
        straggler.setPos(leader.getX() + 12, leader.getY(), leader.getZ());
        TestWorld.tick(server, 12);
        assertTrue(straggler.distanceToSqr(leader) <= 25, "back with its leader");

        hit(leader, null, 1000);
        TestWorld.tick(server, 1);
        // The patrol record stays keyed by the fallen leader's UUID. Its new leader must be the
        // escort with the smallest UUID by UUID's natural ordering, and the dead leader must leave
        // the remaining list.
        WarfareData.Patrol record = WarfareData.get(server).patrols.get(leader.getUUID());
        Mob next = escorts.stream().min(Comparator.comparing(Entity::getUUID)).orElseThrow();
        assertEquals(next.getUUID(), record.leader);
        assertFalse(record.remaining.contains(leader.getUUID()));
        straggler = escorts.stream().filter(mob -> mob != next).findFirst().orElseThrow();
        straggler.setPos(next.getX(), next.getY(), next.getZ() - 12);
        TestWorld.tick(server, 12);
        // The next straggler is measured against whichever entity the record now names as leader.
        assertTrue(straggler.distanceToSqr(level.getEntity(record.leader)) <= 25, "follows the new leader");
    }

    @Test
    void aBannerBearerLendsItsUnitTheAuraUntilItFallsAndDropsItsBanner() {
        MinecraftServer server = TestWorld.start();
        Mob leader = patrol(server, 1000, 0);
        Mob bearer = members(leader).stream().filter(mob -> mob != leader).findFirst().orElseThrow();
        // One tick after the escort is made bearer, every member carries the AURA attack modifier.
        WarfareUnits.banner(bearer);
        TestWorld.tick(server, 1);
        for (Mob member : members(leader)) {
            assertTrue(member.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(WarfareUnits.AURA));
        }
        // A player kills the bearer, and the modifier leaves every member at once. The offhand
        // banner lands as an item within one block of the body.
        hit(bearer, TestWorld.player(server), 1000);
        for (Mob member : members(leader)) {
            assertFalse(member.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(WarfareUnits.AURA), "off when the bearer dies");
        }
        assertTrue(bearer.getOffhandItem().isEmpty() && !server.overworld().getEntitiesOfClass(ItemEntity.class, bearer.getBoundingBox().inflate(1)).isEmpty(), "the banner drops");
    }

    @Test
    void elitesAndCommandersAreStrongerAndShowAWhiteNameOrTheirSupportersIdentity() {
        MinecraftServer server = TestWorld.start();
        // A registered vampire-faction supporter supplies the elite's name.
        SupporterManager.addSupporter(new SupporterManager.Supporter(VReference.VAMPIRE_FACTION.getID(), "Patrol Test", "patrol_test"));
        Mob vampire = patrol(server, 14000, 1);
        WarfareUnits.elite(vampire, false);
        // As an elite but not a commander, the vampire has max health 64 and is at full health,
        // with attack 6 × 1.15 = 6.9 and armour 4. The supporter's name is both shown and stored,
        // and the reconciled flag is set.
        assertEquals(64, vampire.getMaxHealth(), 1e-6);
        assertEquals(vampire.getMaxHealth(), vampire.getHealth());
        assertEquals(6 * 1.15, vampire.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(4, vampire.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals("Patrol Test", vampire.getCustomName().getString());
        assertEquals("Patrol Test", WarfareFactions.tag(vampire).getString("vco_warfare_name"));
        assertTrue(WarfareFactions.tag(vampire).getBoolean("vco_identity_reconciled_050"));

        Mob werewolf = patrol(server, 14000, 2);
        double health = werewolf.getMaxHealth();
        // As a commander, the werewolf's max health triples and it is flagged vco_commander. Its
        // visible custom name is stored under the werewolf name key.
        WarfareUnits.elite(werewolf, true);
        assertEquals(health * 3, werewolf.getMaxHealth(), 1e-6);
        assertTrue(WarfareFactions.tag(werewolf).getBoolean("vco_commander"));
        String name = werewolf.getCustomName().getString();
        assertEquals(name, WarfareFactions.tag(werewolf).getString("vco_advanced_werewolf_name"));
        assertEquals(List.of(ChatFormatting.WHITE), ((MutableComponent) werewolf.getCustomName()).getStyle());
        assertTrue(werewolf.isCustomNameVisible());
    }
}
