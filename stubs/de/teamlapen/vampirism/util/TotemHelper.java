// Stand-in for Vampirism: finds the village totem that holds a position.
package de.teamlapen.vampirism.util;

import java.util.Optional;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class TotemHelper {
    private TotemHelper() {
    }

    /**
     * The totem nearest to the position among the level's totems; with mustBeInVillage, only among
     * those whose village area holds the position.
     */
    public static Optional<TotemBlockEntity> getTotemNearPos(ServerLevel level, BlockPos pos, boolean mustBeInVillage) {
        TotemBlockEntity nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            if (!(blockEntity instanceof TotemBlockEntity totem) || totem.isRemoved()) {
                continue;
            }
            if (mustBeInVillage) {
                AABB area = totem.getVillageArea();
                if (area == null || !area.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) {
                    continue;
                }
            }
            BlockPos totemPos = totem.getBlockPos();
            long dx = totemPos.getX() - pos.getX();
            long dy = totemPos.getY() - pos.getY();
            long dz = totemPos.getZ() - pos.getZ();
            long distance = dx * dx + dy * dy + dz * dz;
            if (distance < nearestDistance) {
                nearest = totem;
                nearestDistance = distance;
            }
        }
        return Optional.ofNullable(nearest);
    }
}
