/*
 * A villager subtype that turns back into an ordinary villager once game time reaches returnAt,
 * checked on every server tick through Lycanthropy.restore. When a player deals it positive
 * damage, Lycanthropy.provoke may replace it with a werewolf instead. The deadline is saved with
 * the entity and survives reloads.
 */
package co.ralsaren.lycan;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class LycanthropeVillager extends Villager {
    private long returnAt;

    public LycanthropeVillager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // 1200 ticks is one minute at the standard 20 ticks per second; Lycanthropy.tick
        // overwrites this with due + 1200 just after creating the entity.
        returnAt = level.getGameTime() + 1200;
    }

    public void returnAt(long gameTime) { returnAt = gameTime; }
    public long returnAt() { return returnAt; }

    @Override
    public void tick() {
        LycanManualAndTimerFix.freezeLycan(this);
        if (!this.level().isClientSide && this.level().getGameTime() >= returnAt) Lycanthropy.restore(this);
        // Reapplied on every server tick before super.tick, so the werewolf-faction flag stays
        // false throughout the lycan's life.
        if (!this.level().isClientSide) Lycanthropy.suppressNativeTransformation(this);
        super.tick();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning true when provoke succeeds skips vanilla damage, because replace has already
        // discarded this entity.
        if (!this.level().isClientSide && this.isAlive() && amount > 0 && source.getEntity() instanceof Player player && Lycanthropy.provoke(this, player)) {
            return true;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("vco_lycan_return_at", returnAt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only overwritten when the key exists, so data saved without it keeps the constructor's
        // default.
        if (tag.contains("vco_lycan_return_at")) returnAt = tag.getLong("vco_lycan_return_at");
    }
}
