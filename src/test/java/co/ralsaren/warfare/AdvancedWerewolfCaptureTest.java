/*
 * Checks that the advanced werewolf entity implements the village-capture contract and moves
 * between attacking, defending and idle, keeping or clearing the capture info and target area as
 * it goes.
 */
package co.ralsaren.warfare;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.api.entity.IVillageCaptureEntity;
import de.teamlapen.vampirism.api.world.ICaptureAttributes;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

class AdvancedWerewolfCaptureTest {
    @Test
    void anAdvancedWerewolfAttacksDefendsAndStopsAsACaptureEntity() {
        ServerLevel level = TestWorld.start().overworld();
        Object wolf = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level);
        IVillageCaptureEntity capture = assertInstanceOf(IVillageCaptureEntity.class, wolf);
        // A one-block box at (100, 64, 100) grown by 40 on every side; the lambda serves it as the
        // capture attributes' village area.
        AABB village = new AABB(new BlockPos(100, 64, 100)).inflate(40);
        ICaptureAttributes info = () -> village;

        capture.attackVillage(info);
        assertTrue(capture.isAttackingVillage());
        assertFalse(capture.isDefendingVillage());
        assertSame(info, capture.getCaptureInfo());
        assertSame(village, capture.getTargetVillageArea());

        // Defending replaces attacking rather than adding to it, and the area is kept.
        capture.defendVillage(info);
        assertTrue(capture.isDefendingVillage());
        assertFalse(capture.isAttackingVillage());
        assertSame(village, capture.getTargetVillageArea());

        // Stopping clears both states and drops the info and area.
        capture.stopVillageAttackDefense();
        assertFalse(capture.isAttackingVillage());
        assertFalse(capture.isDefendingVillage());
        assertNull(capture.getCaptureInfo());
        assertNull(capture.getTargetVillageArea());
    }
}
