/*
 * Tracks a faction patrol leader mob as a same-faction player carries it from below the build
 * limit up to the top and then down near the bottom, and queues a "wanted" reward for that player
 * when the trip finishes. moved() runs after each entity move: it creates the record under TAG,
 * checks that the record belongs to this entity and level, and hands the height and time to
 * WantedJourney.step. Any move that looks like a teleport or reload calls invalidate(), which
 * drops the record and sets BLOCKED until the leader moves again well below the top. preserve()
 * lets other code keep a tracked leader instead of discarding it.
 */
package co.ralsaren.endgame;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

public final class WantedEndgame {
    /**
     * Key of the leader's record, which holds owner, leader, dimension, startY, the top-phase
     * fields top/expires/topY and the last position x/y/z.
     */
    public static final String TAG = "vco_endgame_wanted";
    /**
     * Set by invalidate(); while set, moved() neither starts nor continues a journey.
     */
    private static final String BLOCKED = "vco_endgame_position_invalid";

    /**
     * Returns the path of the Vampirism faction ID, or "" when the entity has no faction.
     */
    private static String faction(Entity entity) {
        IFaction<?> faction = VampirismAPI.factionRegistry().getFaction(entity);
        return faction == null ? "" : faction.getID().getPath();
    }

    /**
     * Returns the first of hunter, vampire and werewolf whose patrol-leader flag is set, so that
     * order decides between several flags; non-mobs, the client side and unflagged mobs give "".
     */
    public static String leaderFaction(Entity entity) {
        if (!(entity instanceof Mob) || entity.level() == null || entity.level().isClientSide()) return "";
        for (String id : new String[]{"hunter", "vampire", "werewolf"}) {
            if (((IEntityExtension) entity).getPersistentData().getBoolean("vco_" + id + "_patrol_leader")) return id;
        }
        return "";
    }

    /**
     * getCompound yields an empty tag when TAG is absent, so an untracked entity has no owner and
     * gives false. Before the top phase the owner alone keeps it; after it, for example with
     * expires 25000, game time 25000 keeps it and 25001 does not.
     */
    public static boolean preserve(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        CompoundTag data = ((IEntityExtension) entity).getPersistentData().getCompound(TAG);
        return data.hasUUID("owner") && (!data.getBoolean("top") || level.getGameTime() <= data.getLong("expires"));
    }

    public static void discardUnlessWanted(Entity entity) {
        if (!preserve(entity)) entity.discard();
    }

    /**
     * Called for raw position sets made outside move(); a change of more than 1e-6 blocks (squared
     * 1e-12) counts as a teleport.
     */
    public static void externalPosition(Entity entity, double x, double y, double z) {
        if (leaderFaction(entity).isEmpty()) return;
        if (entity.position().distanceToSqr(new Vec3(x, y, z)) >= 1.0e-12) invalidate(entity);
    }

    /**
     * Non-leaders are ignored, so calling this from generic hooks has no effect on them.
     */
    public static void invalidate(Entity entity) {
        if (leaderFaction(entity).isEmpty()) return;
        ((IEntityExtension) entity).getPersistentData().remove(TAG);
        ((IEntityExtension) entity).getPersistentData().putBoolean(BLOCKED, true);
    }

    /**
     * Both sides give "" when absent, so this also matches a factionless player against a
     * non-leader.
     */
    private static boolean sameFaction(Entity entity, ServerPlayer player) {
        return leaderFaction(entity).equals(faction(player));
    }

    /**
     * Only the owning player pushing a leader in the top phase within 2 blocks of the build limit,
     * with gate ready, stamps the push time; data is the stored tag, so the writes persist.
     */
    public static void pushed(Entity entity, Entity other) {
        if (!(other instanceof ServerPlayer player) || !(entity.level() instanceof ServerLevel level)) return;
        CompoundTag data = ((IEntityExtension) entity).getPersistentData().getCompound(TAG);
        if (data.hasUUID("owner") && data.getUUID("owner").equals(player.getUUID()) && data.getBoolean("top") && entity.getY() >= level.getMaxBuildHeight() - 2 && sameFaction(entity, player) && EndgameGate.ready(player)) {
            data.putLong("push", level.getGameTime());
            data.putBoolean("pushed", true);
        }
    }

    public static void moved(Entity entity, Vec3 before) {
        if (!(entity.level() instanceof ServerLevel level) || leaderFaction(entity).isEmpty()) return;
        double movedY = entity.getY() - before.y;
        int top = level.getMaxBuildHeight();
        int bottom = level.getMinBuildHeight();
        CompoundTag entityData = ((IEntityExtension) entity).getPersistentData();
        // A blocked leader is released only once it moves again well below the build limit
        if (entityData.getBoolean(BLOCKED)) {
            // With a build limit of 320, the leader stays blocked while y is 304 or more or the
            // vertical change is 0.001 or less; a drop counts as movement here.
            if (entity.getY() >= top - 16 || Math.abs(movedY) <= 0.001) return;
            entityData.remove(BLOCKED);
        }
        CompoundTag data = entityData.getCompound(TAG);
        if (!data.hasUUID("owner")) {
            // A journey starts only from below top - 16 and on an upward step larger than 0.001.
            if (entity.getY() >= top - 16 || movedY <= 0.001) return;
            // Eligible players are non-spectators within 16 blocks (256 is 16 squared), of the
            // leader's faction and passing EndgameGate.ready.
            List<ServerPlayer> nearby = level.players().stream()
                    .filter(player -> !player.isSpectator() && player.distanceToSqr(entity) <= 256 && sameFaction(entity, player) && EndgameGate.ready(player))
                    .toList();
            // The mob's current target wins if it is eligible; otherwise exactly one eligible
            // player is needed, and two or more leave no owner.
            ServerPlayer owner = entity instanceof Mob mob && mob.getTarget() instanceof ServerPlayer target && nearby.contains(target) ? target : null;
            if (owner == null && nearby.size() == 1) owner = nearby.get(0);
            if (owner == null) return;
            data = new CompoundTag();
            data.putUUID("owner", owner.getUUID());
            data.putUUID("leader", entity.getUUID());
            data.putString("dimension", level.dimension().location().toString());
            // startY comes from the position before this move, not the current one.
            data.putDouble("startY", before.y);
            entityData.put(TAG, data);
        }
        // A record whose leader UUID or dimension does not match this entity and level is cleared
        // and blocked.
        if (!data.getUUID("leader").equals(entity.getUUID()) || !data.getString("dimension").equals(level.dimension().location().toString())) {
            invalidate(entity);
            return;
        }
        long time = level.getGameTime();
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(data.getUUID("owner"));
        // Arming the top needs y of at least top - 1, the owner online in this level within 16
        // blocks, the same faction and a ready gate, and no top phase yet.
        boolean topReady = !data.getBoolean("top") && entity.getY() >= top - 1 && owner != null
                && owner.level() == level && owner.distanceToSqr(entity) <= 256 && sameFaction(entity, owner)
                && EndgameGate.ready(owner);
        WantedJourney.Result result = WantedJourney.step(data, top, bottom, entity.getY(), movedY, time, topReady,
                entity.onGround(), entity.isPassenger() || entity.isInWaterOrBubble() || entity.isInLava() || entity.isNoGravity());
        // COMPLETE queues the reward, and any result other than KEEP removes the record, so the
        // reward is queued once per record.
        if (result == WantedJourney.Result.COMPLETE) EndgameData.get(level.getServer()).queue(data.getUUID("owner"), "wanted");
        if (result != WantedJourney.Result.KEEP) {
            entityData.remove(TAG);
            return;
        }
        // The stored position lets loaded() tell whether the leader reappeared somewhere else.
        data.putDouble("x", entity.getX());
        data.putDouble("y", entity.getY());
        data.putDouble("z", entity.getZ());
        data.putBoolean("position", true);
    }

    /**
     * A load into an entity already in a level always invalidates. A fresh load invalidates if the
     * entity is more than 0.01 blocks (squared 1e-4) from the last position stored by moved().
     */
    public static void loaded(Entity entity, boolean live) {
        if (live) {
            invalidate(entity);
            return;
        }
        if (leaderFaction(entity).isEmpty()) return;
        CompoundTag data = ((IEntityExtension) entity).getPersistentData().getCompound(TAG);
        if (!data.getBoolean("position")) return;
        Vec3 expected = new Vec3(data.getDouble("x"), data.getDouble("y"), data.getDouble("z"));
        if (entity.position().distanceToSqr(expected) > 1.0e-4) invalidate(entity);
    }
}
