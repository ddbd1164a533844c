// Stand-in for Minecraft (net.minecraft): the integrated server, its levels and its tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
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
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private final Scoreboard scoreboard = new Scoreboard();
    /** The data-pack registries (read from the class path), then the built-in ones. */
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(RegistryDataLoader.load());
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Map<String, CompoundTag> worldFolder;
    /** The world's folder on disk, for the files mods write there themselves; the world folder's "level" data remembers it. */
    private final Path worldPath;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /** A server on a world folder (data files by name), which keeps what it saved across a stop and start. */
    public MinecraftServer(long seed, Map<String, CompoundTag> worldFolder) {
        this.worldFolder = worldFolder;
        this.playerList = new PlayerList(this, worldFolder);
        advancements.apply(ResourceManager.listJson("data", "advancement"));
        recipes.apply(ResourceManager.listJson("data", "recipe"));
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, seed, worldFolder);
        CompoundTag level = worldFolder.get("level");
        if (level != null) {
            overworld.setDayTime(level.getLong("DayTime"));
            overworld.setGameTime(level.getLong("Time"));
        }
        this.worldPath = level != null && level.contains("Directory") ? Path.of(level.getString("Directory")) : createWorldDirectory();
        levels.put(Level.OVERWORLD, overworld);
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    /** A new folder, deleted when the program ends (the in-memory world folder ends with it). */
    private static Path createWorldDirectory() {
        try {
            Path directory = Files.createTempDirectory("world");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<Path> paths = Files.walk(directory)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                } catch (IOException ignored) {
                }
            }));
            return directory;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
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
            level.getDataStorage().save();
        }
        playerList.saveAll();
        CompoundTag level = new CompoundTag();
        level.putLong("DayTime", overworld().getDayTime());
        level.putLong("Time", overworld().getGameTime());
        level.putString("Directory", worldPath.toString());
        worldFolder.put("level", level);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }

    /** One server tick: the tick events around every level's tick. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
