/*
 * During a GREAT_HUNT on the server, changes the numbers a spawner reads in serverTick, but only
 * for spawners inside a tent block entity whose entity type is the hunter. Each redirect replaces
 * one field read in serverTick. The hunt test is repeated on every read, and when it fails the
 * real field value is returned unchanged, so other spawners behave as before.
 */
package co.ralsaren.lunar.mixin;

import co.ralsaren.lunar.LunarCycle;
import co.ralsaren.lunar.LunarEvents;

import de.teamlapen.lib.lib.util.SimpleSpawnerLogic;
import de.teamlapen.vampirism.blockentity.TentBlockEntity;
import de.teamlapen.vampirism.core.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SimpleSpawnerLogic.class, remap = false)
public abstract class TentSpawnerMixin {
    @Shadow
    private int spawnCount;

    @Shadow
    private int maxNearbyEntities;

    @Shadow
    private int dailyLimit;

    @Shadow
    private int spawnedToday;

    @Shadow
    private boolean flag;

    /**
     * All four checks must pass. The ServerLevel test comes first, so LunarEvents.active only ever
     * receives a server level.
     */
    @Unique
    private static boolean vco$hunt(SimpleSpawnerLogic<?> logic, Level level, BlockPos pos) {
        return level instanceof ServerLevel server
                && LunarEvents.active(server) == LunarCycle.Event.GREAT_HUNT
                && level.getBlockEntity(pos) instanceof TentBlockEntity
                && logic.getEntityType() == ModEntities.HUNTER.get();
    }

    @Redirect(method = "serverTick", at = @At(value = "FIELD", target = "Lde/teamlapen/lib/lib/util/SimpleSpawnerLogic;spawnCount:I", opcode = Opcodes.GETFIELD))
    private int vco$count(SimpleSpawnerLogic<?> logic, Level level, BlockPos pos) {
        // Three per cycle during the hunt, whatever spawnCount is configured.
        return vco$hunt(logic, level, pos) ? 3 : this.spawnCount;
    }

    @Redirect(method = "serverTick", at = @At(value = "FIELD", target = "Lde/teamlapen/lib/lib/util/SimpleSpawnerLogic;maxNearbyEntities:I", opcode = Opcodes.GETFIELD))
    private int vco$nearby(SimpleSpawnerLogic<?> logic, Level level, BlockPos pos) {
        // The nearby cap becomes exactly 3, even if the configured cap is higher.
        return vco$hunt(logic, level, pos) ? 3 : this.maxNearbyEntities;
    }

    @Redirect(method = "serverTick", at = @At(value = "FIELD", target = "Lde/teamlapen/lib/lib/util/SimpleSpawnerLogic;dailyLimit:I", opcode = Opcodes.GETFIELD))
    private int vco$daily(SimpleSpawnerLogic<?> logic, Level level, BlockPos pos) {
        // Only raises the limit: a daily limit of 1 becomes 3, while a limit of 5 stays 5.
        return vco$hunt(logic, level, pos) ? Math.max(3, this.dailyLimit) : this.dailyLimit;
    }

    @Redirect(method = "serverTick", at = @At(value = "FIELD", target = "Lde/teamlapen/lib/lib/util/SimpleSpawnerLogic;flag:Z", opcode = Opcodes.GETFIELD))
    private boolean vco$flag(SimpleSpawnerLogic<?> logic, Level level, BlockPos pos) {
        // Recomputes the value against the raised limit instead of using the stored flag. For
        // example, with dailyLimit 1 and spawnedToday 2 the result is true, because 2 < 3.
        return vco$hunt(logic, level, pos) ? this.spawnedToday < Math.max(3, this.dailyLimit) : this.flag;
    }
}
