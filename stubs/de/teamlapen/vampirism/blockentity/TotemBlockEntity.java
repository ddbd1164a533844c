// Stand-in for Vampirism: the village totem, which holds the village's controlling faction and runs captures of it.
package de.teamlapen.vampirism.blockentity;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.IVillageCaptureEntity;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.world.ICaptureAttributes;
import de.teamlapen.vampirism.core.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

public class TotemBlockEntity extends BlockEntity {
    /** How far the village reaches from its totem, sideways and up or down. */
    public static final int VILLAGE_RADIUS = 32;
    /** Ticks a capture lasts: when they are up, the attackers take a village with no defender left, else it is given up. */
    public static final int CAPTURE_DURATION = 20 * 60 * 5;
    /** Defenders of the controlling faction that a capture calls up when it starts. */
    public static final int DEFENDERS = 2;
    /** Ticks without any attacker in the village after which a capture is given up. */
    public static final int ABORT_DELAY = 20 * 30;
    public static final int MAX_BAD_OMEN_LEVEL = 5;

    private final AABB villageArea;
    private final ICaptureAttributes captureAttributes;
    /** The capture's boss bar, shown to the players in the village. */
    private final ServerBossEvent captureInfo;
    private IFaction<?> controllingFaction;
    private IFaction<?> capturingFaction;
    /** Ticks the running capture has left. */
    private int captureDuration;
    /** Ticks the running capture has gone without an attacker in the village. */
    private int captureAbortTimer;
    /** The bad omen level that started the running capture, 0 when no omen started it. */
    private int badOmenLevel;

    public TotemBlockEntity(BlockPos pos) {
        super(pos);
        this.villageArea = new AABB(pos.getX() - VILLAGE_RADIUS, pos.getY() - VILLAGE_RADIUS, pos.getZ() - VILLAGE_RADIUS,
                pos.getX() + 1 + VILLAGE_RADIUS, pos.getY() + 1 + VILLAGE_RADIUS, pos.getZ() + 1 + VILLAGE_RADIUS);
        this.captureAttributes = () -> villageArea;
        this.captureInfo = new ServerBossEvent(Component.translatable("text.vampirism.village.capture"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    }

    public AABB getVillageArea() {
        return villageArea;
    }

    public IFaction<?> getControllingFaction() {
        return controllingFaction;
    }

    public IFaction<?> getCapturingFaction() {
        return capturingFaction;
    }

    public boolean isRaidTriggeredByBadOmen() {
        return capturingFaction != null && badOmenLevel > 0;
    }

    /** A totem removed while its village is being captured breaks the capture. */
    @Override
    public void setRemoved() {
        if (capturingFaction != null) {
            breakCapture();
        }
        super.setRemoved();
    }

    /**
     * Starts a capture of the village by the faction. The feedback (may be null) is told why a capture cannot start; a bad
     * omen level above 0 marks the capture as a raid brought by a bad omen. The strength is not used by the flat world.
     */
    public void initiateCapture(IFaction<?> faction, BiConsumer<Component, Boolean> feedback, int badOmenLevel, float strength) {
        if (!(getLevel() instanceof ServerLevel) || faction == null) {
            return;
        }
        if (capturingFaction != null) {
            tell(feedback, Component.translatable("text.vampirism.village.capture_running"));
            return;
        }
        if (faction == controllingFaction) {
            tell(feedback, Component.translatable("text.vampirism.village.already_controlled"));
            return;
        }
        this.capturingFaction = faction;
        this.badOmenLevel = Math.max(0, Math.min(badOmenLevel, MAX_BAD_OMEN_LEVEL));
        this.captureDuration = CAPTURE_DURATION;
        this.captureAbortTimer = 0;
        captureInfo.setName(Component.translatable("text.vampirism.village.capture"));
        captureInfo.setProgress(1.0F);
        updateBossBarPlayers();
        notifyNearbyPlayers(Component.translatable("text.vampirism.village.capture_started", faction.getID().toString()));
        if (controllingFaction != null) {
            for (int i = 0; i < DEFENDERS; i++) {
                spawnCaptureEntity(controllingFaction);
            }
        }
        setChanged();
    }

    /**
     * Starts a capture by the faction, or adds the bad omen level to the faction's capture already running (up to
     * MAX_BAD_OMEN_LEVEL). True when a capture started or its level rose.
     */
    public boolean initiateCaptureOrIncreaseBadOmenLevel(IFaction<?> faction, BiConsumer<Component, Boolean> feedback, int badOmenLevel, float strength) {
        if (capturingFaction == null) {
            initiateCapture(faction, feedback, badOmenLevel, strength);
            return capturingFaction != null && capturingFaction == faction;
        }
        int raised = Math.min(this.badOmenLevel + Math.max(0, badOmenLevel), MAX_BAD_OMEN_LEVEL);
        if (capturingFaction != faction || raised <= this.badOmenLevel) {
            return false;
        }
        this.badOmenLevel = raised;
        setChanged();
        return true;
    }

    /** Once a tick; each full second of a running capture runs serverTickSecondCapture. */
    @Override
    public void serverTick() {
        if (!(getLevel() instanceof ServerLevel level) || capturingFaction == null) {
            return;
        }
        if (level.getGameTime() % 20 == 0) {
            updateBossBarPlayers();
            serverTickSecondCapture(20);
        }
    }

    /**
     * One second of a capture, ticks being the time since the last one: the capture entities in the village are marked as
     * attackers or defenders by their faction; the capture time runs down; the capture is given up when its attackers have
     * been gone from the village for ABORT_DELAY, or when its time is up with defenders still there; when its time is up with
     * no defender left, the attackers take the village.
     */
    private void serverTickSecondCapture(int ticks) {
        for (Mob mob : getLevel().getEntitiesOfClass(Mob.class, villageArea)) {
            IFaction<?> faction = VampirismAPI.factionRegistry().getFaction(mob);
            if (mob instanceof IVillageCaptureEntity captureEntity && faction != null) {
                if (faction.equals(capturingFaction)) {
                    captureEntity.attackVillage(captureAttributes);
                } else if (faction.equals(controllingFaction)) {
                    captureEntity.defendVillage(captureAttributes);
                }
            }
        }
        captureDuration = Math.max(0, captureDuration - ticks);
        int attackers = countInVillage(capturingFaction);
        int defenders = controllingFaction == null ? 0 : countInVillage(controllingFaction);
        captureAbortTimer = attackers == 0 ? captureAbortTimer + ticks : 0;
        captureInfo.setProgress(captureDuration / (float) CAPTURE_DURATION);
        if (captureAbortTimer >= ABORT_DELAY || captureDuration == 0 && defenders > 0) {
            abortCapture();
        } else if (captureDuration == 0) {
            completeCapture(true, true);
        }
        setChanged();
    }

    /** The living members of the faction inside the village, players included. */
    private int countInVillage(IFaction<?> faction) {
        List<LivingEntity> members = getLevel().getEntitiesOfClass(LivingEntity.class, villageArea,
                entity -> entity.isAlive() && faction.equals(VampirismAPI.factionRegistry().getFaction(entity)));
        return members.size();
    }

    /** The entity type a capture brings for the faction, if the faction has one. */
    private Optional<EntityType<? extends Mob>> getCaptureEntityForFaction(IFaction<?> faction) {
        if (faction == VReference.HUNTER_FACTION) {
            return Optional.<EntityType<? extends Mob>>of(ModEntities.HUNTER.get());
        }
        if (faction == VReference.VAMPIRE_FACTION) {
            return Optional.<EntityType<? extends Mob>>of(ModEntities.VAMPIRE.get());
        }
        return Optional.empty();
    }

    /**
     * Spawns one capture entity of the faction on the ground at a random spot of the village: an attacker for the capturing
     * faction, else a defender.
     */
    private void spawnCaptureEntity(IFaction<?> faction) {
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        Optional<EntityType<? extends Mob>> type = getCaptureEntityForFaction(faction);
        if (type.isEmpty()) {
            return;
        }
        Mob mob = type.get().create(level);
        if (mob == null) {
            return;
        }
        int x = (int) Math.floor(villageArea.minX) + level.random.nextInt((int) (villageArea.maxX - villageArea.minX));
        int z = (int) Math.floor(villageArea.minZ) + level.random.nextInt((int) (villageArea.maxZ - villageArea.minZ));
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, getBlockPos().getY(), z));
        mob.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, level.random.nextFloat() * 360F, 0F);
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(ground), MobSpawnType.EVENT, null);
        if (mob instanceof IVillageCaptureEntity captureEntity) {
            if (faction == capturingFaction) {
                captureEntity.attackVillage(captureAttributes);
            } else {
                captureEntity.defendVillage(captureAttributes);
            }
        }
        level.addFreshEntity(mob);
    }

    /** The capture is given up: the village stays with its faction. */
    public void abortCapture() {
        if (capturingFaction == null) {
            return;
        }
        notifyNearbyPlayers(Component.translatable("text.vampirism.village.capture_aborted"));
        endCapture();
    }

    /** The totem broke during the capture: the capture ends and the village stays with its faction. */
    public void breakCapture() {
        if (capturingFaction == null) {
            return;
        }
        notifyNearbyPlayers(Component.translatable("text.vampirism.village.capture_broken"));
        endCapture();
    }

    /** The capturing faction takes the village; the players nearby are told so, and its attackers stand down if asked. */
    private void completeCapture(boolean notifyPlayers, boolean stopAttackers) {
        if (capturingFaction == null) {
            return;
        }
        IFaction<?> winner = capturingFaction;
        if (stopAttackers) {
            for (Mob mob : getLevel().getEntitiesOfClass(Mob.class, villageArea)) {
                if (mob instanceof IVillageCaptureEntity captureEntity && captureEntity.isAttackingVillage()) {
                    captureEntity.stopVillageAttackDefense();
                }
            }
        }
        controllingFaction = winner;
        endCapture();
        if (notifyPlayers) {
            notifyNearbyPlayers(Component.translatable("text.vampirism.village.capture_completed", winner.getID().toString()));
        }
    }

    private void endCapture() {
        capturingFaction = null;
        badOmenLevel = 0;
        captureDuration = 0;
        captureAbortTimer = 0;
        captureInfo.removeAllPlayers();
        setChanged();
    }

    /** The boss bar is shown to the players inside the village while a capture runs. */
    private void updateBossBarPlayers() {
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (villageArea.contains(player.position())) {
                captureInfo.addPlayer(player);
            } else {
                captureInfo.removePlayer(player);
            }
        }
    }

    /** Sends the message to the players in or near the village. */
    public void notifyNearbyPlayers(Component message) {
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        AABB near = villageArea.inflate(VILLAGE_RADIUS);
        for (ServerPlayer player : level.players()) {
            if (near.contains(player.position())) {
                player.sendSystemMessage(message);
            }
        }
    }

    private static void tell(BiConsumer<Component, Boolean> feedback, Component message) {
        if (feedback != null) {
            feedback.accept(message, true);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (controllingFaction != null) {
            tag.putString("controlling", controllingFaction.getID().toString());
        }
        if (capturingFaction != null) {
            tag.putString("capturing", capturingFaction.getID().toString());
            tag.putInt("captureDuration", captureDuration);
            tag.putInt("captureAbortTimer", captureAbortTimer);
            tag.putInt("badOmenLevel", badOmenLevel);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        controllingFaction = tag.contains("controlling") ? faction(tag.getString("controlling")) : null;
        capturingFaction = tag.contains("capturing") ? faction(tag.getString("capturing")) : null;
        captureDuration = tag.getInt("captureDuration");
        captureAbortTimer = tag.getInt("captureAbortTimer");
        badOmenLevel = tag.getInt("badOmenLevel");
    }

    /** Vampirism's own factions by their id, any other from the faction registry. */
    private static IFaction<?> faction(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        for (IFaction<?> faction : List.of(VReference.HUNTER_FACTION, VReference.VAMPIRE_FACTION)) {
            if (faction.getID().equals(location)) {
                return faction;
            }
        }
        return VampirismAPI.factionRegistry().getFactionByID(location);
    }
}
