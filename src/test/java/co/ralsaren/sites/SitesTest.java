/*
 * Places the mod's site structures with the place command and checks what follows. Each site
 * leaves one armor stand marker that is gone within 40 ticks; each camp holds five to nine grouped
 * residents of one faction led by a banner wearer; the fortress holds ten stationed hunters. Other
 * tests call TerrainSiteStructure.survey against prepared terrain, check that a site is refused
 * where another structure set would start, and run SiteTerrainProcessor.finalizeProcessing on
 * hand-made block lists. The last test checks that an advanced hunter flagged as a managed
 * resident gets a supporter identity only once. Residents are found through the resident flag in
 * their WarfareFactions tag.
 */
package co.ralsaren.sites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.util.SupporterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import standin.Start;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

class SitesTest {
    /** Chunk corners far from where the data pack's structure sets would start a site in the test seed's world. */
    private static final int X = 3296, Z = 2000;
    /**
     * Gaps of 304, 704 and 192 blocks let each camp's residents be picked by lying within 100
     * blocks of their own X, and the fortress by X above X + 1100.
     */
    private static final int[] SITES_X = {X, X + 304, X + 1008, X + 1200};

    /**
     * Returns the last message TestWorld records for the test player, which the tests compare with
     * the command's success or failure text.
     */
    private static String place(MinecraftServer server, String site, int x, int z) {
        Start.runCommand(server, "/place structure vco_hunter_patrols:" + site + " " + x + " 64 " + z);
        List<String> messages = TestWorld.messages(TestWorld.player(server));
        return messages.getLast();
    }

    private static List<Mob> residents(ServerLevel level, Predicate<Mob> filter) {
        // Only mobs whose tag has the resident flag set count; the caller's filter then narrows
        // them by position.
        return level.getAllEntities().stream().filter(e -> e instanceof Mob mob && WarfareFactions.tag(mob).getBoolean(SiteResidents.RESIDENT))
                .map(Mob.class::cast).filter(filter).toList();
    }

    private static long count(List<Mob> mobs, EntityType<?> type) {
        return mobs.stream().filter(mob -> mob.getType() == type).count();
    }

    @Test
    void eachPlacedSiteSpawnsItsResidentsThatKeepHomeOrStation() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        String[] sites = {"hunter_camp", "vampire_camp", "werewolf_camp", "hunter_fortress"};
        for (int i = 0; i < sites.length; i++) {
            // Sites and SITES_X share their order, so the fortress lands at X + 1200.
            assertTrue(place(server, sites[i], SITES_X[i], Z).startsWith("Generated structure"), sites[i]);
        }
        assertEquals(4, level.getAllEntities().stream().filter(e -> e instanceof ArmorStand).count(), "one marker a site");
        // After 40 ticks each marker has been replaced by its residents.
        TestWorld.tick(server, 40);
        assertEquals(0, level.getAllEntities().stream().filter(e -> e instanceof ArmorStand).count(), "the markers are gone");
        // Each row pairs the advanced and the basic type of a camp's faction, in the order hunter,
        // vampire, werewolf, matching sites.
        EntityType<?>[][] types = {{ModEntities.ADVANCED_HUNTER.get(), ModEntities.HUNTER.get()}, {ModEntities.ADVANCED_VAMPIRE.get(), ModEntities.VAMPIRE.get()},
                {AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get(), de.teamlapen.werewolves.core.ModEntities.WEREWOLF_SURVIVALIST.get()}};
        for (int i = 0; i < 3; i++) {
            int x = SITES_X[i];
            List<Mob> camp = residents(level, mob -> Math.abs(mob.getX() - x) < 100);
            assertTrue(camp.size() >= 5 && camp.size() <= 9, sites[i] + " holds 5 to 9, not " + camp.size());
            assertEquals(camp.size(), count(camp, types[i][0]) + count(camp, types[i][1]), sites[i] + " residents of its faction");
            assertTrue(count(camp, types[i][0]) >= 1 && count(camp, types[i][0]) <= 2, sites[i] + " one or two advanced");
            // orElseThrow fails the test if no resident of the camp is marked as leader.
            Mob leader = camp.stream().filter(WarfareFactions::leader).findFirst().orElseThrow();
            assertFalse(leader.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "the leader wears the banner");
            // The shared vco_warfare_patrol UUID is what groups a camp's residents into one
            // patrol.
            assertTrue(camp.stream().allMatch(mob -> WarfareFactions.tag(mob).hasUUID("vco_warfare_patrol")), "grouped");
        }
        List<Mob> fortress = residents(level, mob -> mob.getX() > X + 1100);
        assertEquals(10, fortress.size());
        // types[0][0] is the advanced hunter; the fortress holds exactly three of them among its
        // ten residents.
        assertEquals(3, count(fortress, types[0][0]), "slots 0, 1 and 7 advanced");
        assertTrue(fortress.stream().allMatch(mob -> WarfareFactions.tag(mob).contains("vco_site_station")));

        // Sends a hunter camp resident 20 blocks east of its home and a fortress guard 8 blocks
        // east of its station; both positions are stored in the tag as packed BlockPos longs.
        Mob stray = residents(level, mob -> Math.abs(mob.getX() - X) < 100).getFirst();
        BlockPos home = BlockPos.of(WarfareFactions.tag(stray).getLong("vco_site_home"));
        stray.moveTo(home.getX() + 20.5, 64, home.getZ() + .5, 0, 0);
        Mob guard = fortress.getFirst();
        BlockPos station = BlockPos.of(WarfareFactions.tag(guard).getLong("vco_site_station"));
        guard.moveTo(station.getX() + 8.5, 64, station.getZ() + .5, 0, 0);
        TestWorld.tick(server, 200);
        // Squared distances: 100 allows ten blocks from home and 4 allows two blocks from the
        // station, after 200 ticks.
        assertTrue(stray.distanceToSqr(home.getX() + .5, 64, home.getZ() + .5) <= 100, "the stray walked home");
        assertTrue(guard.distanceToSqr(station.getX() + .5, 64, station.getZ() + .5) <= 4, "the guard is back at its station");
    }

    @Test
    void theSurveyRefusesSpreadFluidIceAndStepsAndAFortressAGateBelowTheTop() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        var chunkSource = level.getChunkSource();
        // Builds the generation context by hand, with seed 0, chunk 0, 0 and a biome check that
        // accepts every biome, so survey can be called directly.
        Structure.GenerationContext context = new Structure.GenerationContext(server.registryAccess(), chunkSource.getGenerator(),
                chunkSource.getGenerator().getBiomeSource(), chunkSource.randomState(), server.getStructureManager(), 0L, new ChunkPos(0, 0), level, biome -> true);
        // The box covers 29 by 29 columns from y 63 to 66; untouched ground passes, and every case
        // below reuses the same last argument of 4.
        BoundingBox box = new BoundingBox(0, 63, 0, 28, 66, 28);
        assertTrue(TerrainSiteStructure.survey(context, box, 4).accepted());
        // Each case changes column 14, 14 at the box centre: a stone column to 69 for height
        // spread, water at 62 or ice at 63 for the fluid check, and a column to 65 for the slope
        // check.
        Object[][] cases = {{Blocks.STONE, 69, 4, "height spread"}, {Blocks.WATER, 62, 4, "water/ice"}, {Blocks.ICE, 63, 4, "water/ice"}, {Blocks.STONE, 65, 4, "abrupt slope"}};
        for (Object[] change : cases) {
            BlockPos pos = new BlockPos(14, (int) change[1], 14);
            // Keeps the original state so the ground can be restored after the case.
            BlockState before = level.getBlockState(pos);
            // For the water case the loop runs zero times, since 62 is below 64, so only the water
            // block changes.
            for (int y = 64; y <= (int) change[1]; y++) {
                level.setBlock(new BlockPos(14, y, 14), Blocks.STONE.defaultBlockState(), 3);
            }
            level.setBlock(pos, ((net.minecraft.world.level.block.Block) change[0]).defaultBlockState(), 3);
            assertEquals(change[3], TerrainSiteStructure.survey(context, box, (int) change[2]).reason());
            // Clears the column and restores the block, so the next case sees only its own change.
            for (int y = 64; y <= (int) change[1]; y++) {
                level.setBlock(new BlockPos(14, y, 14), Blocks.AIR.defaultBlockState(), 3);
            }
            level.setBlock(pos, before, 3);
        }
        // A pit three deep, sloping one a block every four, at each point a fortress gate could be: gentle ground for the
        // survey, but three below the top at the gate.
        for (int i = -2; i <= 2; i += 2) {
            for (int j = -2; j <= 2; j += 2) {
                for (int[] gate : new int[][]{{24, 0}, {-24, 0}, {0, 24}, {0, -24}}) {
                    for (int dx = -11; dx <= 11; dx++) {
                        for (int dz = -11; dz <= 11; dz++) {
                            // Depth is 3 minus the larger offset divided by 4: 3 for offsets 0 to
                            // 3, 2 for 4 to 7 and 1 for 8 to 11, so each pit is 23 blocks square.
                            for (int depth = 3 - Math.max(Math.abs(dx), Math.abs(dz)) / 4; depth > 0; depth--) {
                                // Clears from y 63 down to 64 minus depth, so the deepest centre
                                // reaches y 61.
                                level.setBlock(new BlockPos(X + 16 * i + gate[0] + dx, 64 - depth, Z + 16 * j + gate[1] + dz), Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                    }
                }
            }
        }
        // The same pitted ground refuses the fortress but accepts the camp.
        assertEquals("Failed to place structure", place(server, "hunter_fortress", X, Z));
        assertTrue(place(server, "hunter_camp", X, Z).startsWith("Generated structure"), "a camp has no gate");
    }

    @Test
    void aSiteWhereAnotherSetWouldStartIsRefused() {
        MinecraftServer server = TestWorld.start();
        var sets = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        // Asks the hunter camp set's placement which chunk it would choose for chunk 100, 60 under
        // the world seed, so the next line places a camp exactly on that start.
        ChunkPos start = sets.get(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "hunter_camp")).placement()
                .getPotentialStructureChunk(server.overworld().getChunkSource().randomState().seed(), 100, 60);
        assertTrue(place(server, "hunter_camp", start.getMinBlockX(), start.getMinBlockZ()).startsWith("Generated structure"), "its own start");
        // At 48 blocks east of that start the vampire camp is refused; at 320 blocks east it is
        // placed.
        assertEquals("Failed to place structure", place(server, "vampire_camp", start.getMinBlockX() + 48, start.getMinBlockZ()));
        assertTrue(place(server, "vampire_camp", start.getMinBlockX() + 320, start.getMinBlockZ()).startsWith("Generated structure"));
    }

    /** A template block entry, its state added to the palette. */
    private static CompoundTag block(ListTag palette, String name, int x, int y, int z, CompoundTag nbt) {
        CompoundTag state = new CompoundTag();
        state.putString("Name", name);
        palette.add(state);
        ListTag pos = new ListTag();
        for (int c : new int[]{x, y, z}) {
            pos.add(IntTag.valueOf(c));
        }
        CompoundTag block = new CompoundTag();
        block.put("pos", pos);
        block.putInt("state", palette.size() - 1);
        block.put("nbt", nbt);
        return block;
    }

    @Test
    void aPlacedSiteSeatsItsAnchoredBlockOnTheGroundAndFillsUnderItsFoundation() throws Exception {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        // Starts from the real hunter camp file, keeping its other keys, and replaces only the
        // palette and the block list.
        CompoundTag file = NbtIo.readCompressed(SitesTest.class.getResourceAsStream("/data/vco_hunter_patrols/structure/hunter_camp.nbt"));
        CompoundTag anchor = new CompoundTag();
        anchor.putIntArray("vco_anchor", new int[]{10, 2, 10});
        CompoundTag foundation = new CompoundTag();
        foundation.putBoolean("vco_foundation", true);
        ListTag palette = new ListTag();
        ListTag blocks = new ListTag();
        // A gold block at template height 2 carries the anchor key, and an iron block at height 3
        // carries the foundation flag.
        blocks.add(block(palette, "minecraft:gold_block", 10, 2, 10, anchor));
        blocks.add(block(palette, "minecraft:iron_block", 18, 3, 18, foundation));
        file.put("palette", palette);
        file.put("blocks", blocks);
        StructureTemplate template = new StructureTemplate(new Vec3i(0, 0, 0));
        template.load(file);
        // Registering the edited template under the hunter camp name makes the place command use
        // it.
        server.getStructureManager().add(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "hunter_camp"), template);
        assertTrue(place(server, "hunter_camp", X, Z).startsWith("Generated structure"));
        List<Integer> gold = new ArrayList<>();
        List<Integer> cobblestone = new ArrayList<>();
        // Scans 65 by 65 columns from y 60 to 70 and records the height of every gold and
        // cobblestone block; other blocks go to a throwaway list.
        for (int x = X - 32; x <= X + 32; x++) {
            for (int z = Z - 32; z <= Z + 32; z++) {
                for (int y = 60; y <= 70; y++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    (state.is(Blocks.GOLD_BLOCK) ? gold : state.is(Blocks.COBBLESTONE) ? cobblestone : new ArrayList<Integer>()).add(y);
                }
            }
        }
        assertEquals(List.of(63), gold, "from 65 onto the top of the ground");
        assertEquals(List.of(64, 65), cobblestone, "under the foundation at 66");
    }

    @Test
    void theProcessorSeatsAnchorsWithinEightFillsFoundationsAndStripsItsKeys() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        BlockPos origin = new BlockPos(500, 64, 500);
        // A stone column at x 502 from 64 to 75 puts the surface at 76, twelve above the first
        // anchor's 64.
        for (int y = 64; y < 76; y++) {
            level.setBlock(new BlockPos(502, y, 500), Blocks.STONE.defaultBlockState(), 3);
        }
        // Air at 63 and 62 under x 503 leaves 61 as the top solid block for the second anchor.
        level.setBlock(new BlockPos(503, 63, 500), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(503, 62, 500), Blocks.AIR.defaultBlockState(), 3);
        // Under x 505 lie air at 63 and water at 62, so the fill has to go through the water.
        level.setBlock(new BlockPos(505, 63, 500), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(505, 62, 500), Blocks.WATER.defaultBlockState(), 3);
        CompoundTag high = new CompoundTag();
        high.putIntArray("vco_anchor", new int[]{2, 0, 0});
        high.putString("keep", "yes");
        CompoundTag low = new CompoundTag();
        low.putIntArray("vco_anchor", new int[]{3, 0, 0});
        CompoundTag foundation = new CompoundTag();
        foundation.putBoolean("vco_foundation", true);
        // The first three results are read by index below, so the test relies on the processor
        // keeping input order at the front of its output.
        List<StructureBlockInfo> blocks = List.of(new StructureBlockInfo(new BlockPos(502, 64, 500), Blocks.STONE.defaultBlockState(), high),
                new StructureBlockInfo(new BlockPos(503, 64, 500), Blocks.STONE.defaultBlockState(), low),
                new StructureBlockInfo(new BlockPos(504, 70, 500), Blocks.SPRUCE_PLANKS.defaultBlockState(), foundation),
                new StructureBlockInfo(new BlockPos(505, 64, 500), Blocks.COBBLESTONE.defaultBlockState(), foundation.copy()),
                new StructureBlockInfo(new BlockPos(506, 90, 500), Blocks.COBBLESTONE.defaultBlockState(), foundation.copy()));
        // The same list serves as both the raw and the processed block list, and origin is passed
        // for both positions, with default placement settings.
        List<StructureBlockInfo> placed = SiteTerrainProcessor.INSTANCE.finalizeProcessing(level, origin, origin, blocks, blocks, new StructurePlaceSettings());
        assertEquals(new BlockPos(502, 72, 500), placed.get(0).pos(), "surface 76 is twelve up, cut to eight");
        assertEquals("yes", placed.get(0).nbt().getString("keep"));
        assertFalse(placed.get(0).nbt().contains("vco_anchor"));
        assertEquals(new BlockPos(503, 61, 500), placed.get(1).pos(), "onto the top solid block, three down");
        assertNull(placed.get(1).nbt(), "an emptied tag is dropped");
        List<StructureBlockInfo> logs = placed.stream().filter(info -> info.state().is(Blocks.STRIPPED_SPRUCE_LOG)).toList();
        // Planks at 70 get stripped spruce logs under them from 69 down to 64, listed top first.
        assertEquals(List.of(69, 68, 67, 66, 65, 64), logs.stream().map(info -> info.pos().getY()).toList(), "logs down to the ground under planks");
        assertNull(placed.get(2).nbt());
        // Two fill blocks go below x 505: one in the air at 63 and one in the water at 62.
        assertEquals(2, placed.stream().filter(info -> info.pos().getX() == 505 && info.pos().getY() < 64).count(), "through the water, down to dry stone");
        // The column under the cobblestone at 90 stops after twelve fill blocks.
        assertEquals(12, placed.stream().filter(info -> info.pos().getX() == 506 && info.pos().getY() < 90).count(), "twelve at most");
    }

    @Test
    void aManagedAdvancedHunterWithNoIdentityIsFinalizedOnce() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        // Registers a hunter supporter named Site Test, which is the name the managed hunter
        // should read back.
        SupporterManager.addSupporter(new SupporterManager.Supporter(VReference.HUNTER_FACTION.getID(), "Site Test", "site_test"));
        AdvancedHunterEntity managed = ModEntities.ADVANCED_HUNTER.get().create(level);
        // Only this hunter gets the escort and resident flags; the second hunter gets neither.
        WarfareFactions.tag(managed).putBoolean("vco_hunter_patrol_escort", true);
        WarfareFactions.tag(managed).putBoolean(SiteResidents.RESIDENT, true);
        AdvancedHunterEntity plain = ModEntities.ADVANCED_HUNTER.get().create(level);
        level.addFreshEntity(managed);
        level.addFreshEntity(plain);
        // Adding the hunter to the level already runs finalization and records the attempt in its
        // tag.
        assertTrue(WarfareFactions.tag(managed).getBoolean("vco_hunter_finalize_attempted"));
        CompoundTag identity = new CompoundTag();
        managed.addAdditionalSaveData(identity);
        assertEquals("Site Test", identity.getString("name"), "finalized");
        // Overwrites the saved identity with blank values and loads it back, so any second
        // finalization during the next 41 ticks would show up as a changed name.
        identity.putInt("type", 0);
        identity.putString("name", "none");
        identity.putString("texture", "none");
        managed.readAdditionalSaveData(identity);
        TestWorld.tick(server, 41);
        CompoundTag after = new CompoundTag();
        managed.addAdditionalSaveData(after);
        assertEquals("none", after.getString("name"), "not a second time");
        assertFalse(WarfareFactions.tag(plain).contains("vco_hunter_finalize_attempted"), "an unmanaged hunter is left alone");
    }
}
