// Stand-in for Minecraft (net.minecraft): the integrated server, its levels and its tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private final Scoreboard scoreboard = new Scoreboard();
    /** The data-pack registries (read from the class path), then the built-in ones. */
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(RegistryDataLoader.load());
    private final Commands commands = new Commands(registryAccess);
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    /** The world's folder on disk: the levels, players and advancements are saved there, and mods write their own files there. */
    private final Path worldPath;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /** A server on a world folder, loading what was saved there (a folder that does not exist yet is a new world). */
    public MinecraftServer(long seed, Path worldPath) {
        try {
            this.worldPath = Files.createDirectories(worldPath);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.playerList = new PlayerList(this, worldPath);
        advancements.apply(ResourceManager.listJson("data", "advancement"));
        recipes.apply(ResourceManager.listJson("data", "recipe"));
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, seed, worldPath);
        CompoundTag level = NbtIo.readCompressed(worldPath.resolve("level.dat"));
        if (level != null) {
            overworld.setDayTime(level.getLong("DayTime"));
            overworld.setGameTime(level.getLong("Time"));
            difficulty = Difficulty.valueOf(level.getString("Difficulty"));
        }
        // Only the overworld exists in this stub; the game's server also creates the nether and
        // the end.
        levels.put(Level.OVERWORLD, overworld);
        ServerLifecycleHooks.handleServerAboutToStart(this);
        levels.values().forEach(ServerLevel::load);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Stops: the stopping event, then the world is saved, then the stopped event. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        playerList.saveAll();
        // The game's level.dat nests its fields in a Data compound and stores Difficulty as a
        // byte; this file keeps three top-level entries and the enum name, so the two formats are
        // not interchangeable.
        CompoundTag level = new CompoundTag();
        level.putLong("DayTime", overworld().getDayTime());
        level.putLong("Time", overworld().getGameTime());
        level.putString("Difficulty", difficulty.name());
        NbtIo.writeCompressed(level, worldPath.resolve("level.dat"));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }

    /** One server tick: the tick events around every level's tick; every second each client gets its level's time. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // No periodic autosave happens in this tick, unlike the game's server, which also saves
        // the world at intervals while ticking.
        if (tickCount % 20 == 0) {
            for (ServerPlayer player : playerList.getPlayers()) {
                if (player.client != null) {
                    player.client.handleSetTime(player.level().getDayTime());
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
