/*
 * Turns armor-stand markers tagged "vco_site:<kind>" into groups of faction mobs, then keeps those
 * mobs near their site. Every 20 ticks the tick handler calls populate on each marker. Populate
 * waits for loaded chunks and clear spots, then spawns the missing residents by index. It stores
 * each UUID in the marker's tag, so a later pass resumes where the last one stopped. On full
 * success it registers the group as a patrol, recolors banners and discards the marker. Home and
 * station positions written into each mob's tag drive the return-walking in tick and station.
 */
package co.ralsaren.sites;

import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.warfare.WarfarePatrols;
import co.ralsaren.warfare.WarfareUnits;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class SiteResidents {
    /**
     * RESIDENT flags a mob in its faction tag. PREFIX starts the marker tag that names the site
     * kind.
     */
    public static final String RESIDENT = "vco_site_resident", PREFIX = "vco_site:";
    // Default spawn offsets relative to the site marker, rotated by its yaw.
    private static final int[][] CAMP = {{0, 0}, {-7, -7}, {-6, -7}, {7, -7}, {6, -7}, {-7, 7}, {-6, 7}, {7, 7}, {6, 7}};
    /**
     * FORT has one point per fortress resident (10). CAMP's nine points cover the largest camp
     * count, 5 + 4.
     */
    private static final int[][] FORT = {{0, 10}, {-10, -3}, {-10, 0}, {-10, 3}, {10, -3}, {10, 0}, {10, 3}, {-3, 10}, {3, 10}, {0, 0}};

    /**
     * Returns the text after a "vco_site:" tag, or an empty string, which callers treat as "not a
     * marker". With several such tags, whichever the tag set yields first is used.
     */
    public static String kind(Entity marker) {
        return marker.getTags().stream().filter(t -> t.startsWith(PREFIX)).map(t -> t.substring(PREFIX.length())).findFirst().orElse("");
    }

    /**
     * Rotates (x, z) by the marker's yaw and rounds to whole blocks. Height is unchanged. Example:
     * at yaw 90, (0, 10) gives (0·0 − 10·1, 0·1 + 10·0) = (−10, 0).
     */
    private static BlockPos offset(Entity marker, int x, int z) {
        double angle = Math.toRadians(marker.getYRot());
        return marker.blockPosition().offset((int) Math.round(x * Math.cos(angle) - z * Math.sin(angle)), 0, (int) Math.round(x * Math.sin(angle) + z * Math.cos(angle)));
    }

    // Reads a comma separated integer list from a "key:..." tag on the marker.
    private static int[] layoutPoint(Entity marker, String key) {
        // Returns null when no tag matches, and callers then fall back to defaults. Bad numbers
        // throw NumberFormatException. Spawn and flag points must hold three numbers x,y,z, while
        // the radius uses only the first.
        String prefix = key + ":";
        for (String tag : marker.getTags()) {
            if (tag.startsWith(prefix)) return java.util.Arrays.stream(tag.substring(prefix.length()).split(",")).mapToInt(Integer::parseInt).toArray();
        }
        return null;
    }

    private static BlockPos layoutPosition(Entity marker, int[] point, boolean terrain) {
        // The middle number is a height above the marker. The first and third are rotated like the
        // default offsets.
        BlockPos position = offset(marker, point[0], point[2]).above(point[1]);
        if (terrain) {
            // Follow the generated surface, by at most 8 blocks either way.
            ServerLevel level = (ServerLevel) marker.level();
            // WORLD_SURFACE_WG comes from the generator's terrain, not from placed blocks, so the
            // site's own buildings do not raise it.
            int groundY = level.getChunkSource().getGenerator().getBaseHeight(position.getX(), position.getZ(), Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState()) - 1;
            // groundY is the top solid block. The point is moved so its floor lands on it, limited to 8
            // blocks up or down.
            position = position.above(Math.clamp(groundY - (position.getY() - 1), -8, 8));
        }
        return position;
    }

    public static boolean populate(ArmorStand marker) {
        // Client-side markers never populate.
        if (!(marker.level() instanceof ServerLevel level)) return false;
        String kind = kind(marker);
        if (kind.isEmpty()) return false;

        boolean fortress = kind.equals("hunter_fortress");
        // Kinds starting with "vampire" give faction 1, "werewolf" gives 2, and anything else is
        // treated as hunter (0).
        int faction = kind.startsWith("vampire") ? 1 : kind.startsWith("werewolf") ? 2 : 0;
        int[] radius = layoutPoint(marker, "vco_radius");
        int range = radius == null ? (fortress ? 19 : 14) : radius[0];
        BlockPos center = marker.blockPosition();
        // Every chunk in the square of half-width range must be loaded. Otherwise nothing spawns
        // and the next 20-tick pass tries again.
        if (!level.hasChunksAt(center.offset(-range, 0, -range), center.offset(range, 0, range))) return false;

        CompoundTag data = WarfareFactions.tag(marker);
        // The camp count runs from 5 to 9. floorMod keeps negative UUID bits in range, and the
        // count stays stable across retries. Example: bits of −3 give floorMod 2, so 7 residents.
        int count = fortress ? 10 : 5 + Math.floorMod(marker.getUUID().getLeastSignificantBits(), 5);

        int[][] layout = fortress ? FORT : CAMP;
        List<Mob> residents = new ArrayList<>();
        // An early return leaves the earlier UUIDs recorded, so the next pass skips those indexes
        // and continues here.
        for (int i = 0; i < count; i++) {
            String key = "resident_" + i;
            // A recorded index is never respawned. If its mob is not currently loaded, it is just
            // left out of the patrol.
            if (data.hasUUID(key)) {
                if (level.getEntity(data.getUUID(key)) instanceof Mob mob) residents.add(mob);
                continue;
            }
            int[] point = layoutPoint(marker, "vco_spawn_" + i);
            // Custom points follow the terrain only for camps. Default offsets stay at the
            // marker's height.
            BlockPos spot = point == null ? offset(marker, layout[i][0], layout[i][1]) : layoutPosition(marker, point, !fortress);
            // Wait until the spawn spot is clear.
            if (!level.getBlockState(spot).getCollisionShape(level, spot).isEmpty() || !level.getBlockState(spot.above()).getCollisionShape(level, spot.above()).isEmpty()) return false;
            // Index 0 is always advanced, and so are fortress indexes 1 and 7. Camp index 1 rolls
            // 35% again on each attempt.
            boolean advanced = i == 0 || (fortress && (i == 1 || i == 7)) || (!fortress && i == 1 && marker.getRandom().nextFloat() < 0.35F);
            EntityType<?> type = switch (faction) {
                case 0 -> advanced ? de.teamlapen.vampirism.core.ModEntities.ADVANCED_HUNTER.get() : de.teamlapen.vampirism.core.ModEntities.HUNTER.get();
                case 1 -> advanced ? de.teamlapen.vampirism.core.ModEntities.ADVANCED_VAMPIRE.get() : de.teamlapen.vampirism.core.ModEntities.VAMPIRE.get();
                default -> advanced ? AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get() : de.teamlapen.werewolves.core.ModEntities.WEREWOLF_SURVIVALIST.get();
            };
            Entity spawned = type.create(level);
            if (spawned == null) throw new IllegalStateException("VCO missing site mob type: " + type);
            Mob mob = (Mob) spawned;
            // Centers the mob on the block and faces it like the marker.
            mob.moveTo(spot.getX() + .5, spot.getY(), spot.getZ() + .5, marker.getYRot(), 0);
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(spot), MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            // Fortress mobs are held within 5 blocks of their own spot. Camp mobs are held within
            // 11 blocks of the site center.
            mob.restrictTo(fortress ? spot : center, fortress ? 5 : 11);
            CompoundTag mobData = WarfareFactions.tag(mob);
            mobData.putBoolean(RESIDENT, true);
            mobData.putLong("vco_site_home", center.asLong());
            // Only fortresses whose marker carries "vco_layout:3" give residents a station, which
            // the station handler then uses instead of the home-return walk.
            if (fortress && marker.getTags().contains("vco_layout:3")) mobData.putLong("vco_site_station", spot.asLong());
            // Index 0 gets the faction's leader flag and every other index an escort flag.
            mobData.putBoolean("vco_" + WarfareFactions.NAMES[faction] + "_patrol_" + (i == 0 ? "leader" : "escort"), true);
            // Werewolves are left unarmed. Other factions get an iron sword only when finalization
            // gave them no weapon.
            if (faction != 2 && mob.getMainHandItem().isEmpty()) mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));

            if (i == 0) {
                mob.setItemSlot(EquipmentSlot.HEAD, WarfareFactions.banner(level, faction));
                if (fortress) WarfareUnits.elite(mob, true);
                else if (marker.getRandom().nextFloat() < .10F) WarfareUnits.elite(mob, false);
            }
            if (fortress && i == 7 && marker.getRandom().nextFloat() < .10F) WarfareUnits.elite(mob, false);
            // Only the last index can get a banner unit, with a 25% chance.
            if (i == count - 1 && marker.getRandom().nextFloat() < .25F) WarfareUnits.banner(mob);
            // On failure the UUID is not stored, so the next pass retries this index with a new
            // mob.
            if (!level.addFreshEntity(mob)) return false;
            data.putUUID(key, mob.getUUID());
            residents.add(mob);
        }
        if (!residents.isEmpty()) {
            // Registration happens only on the pass that gets through every index. It prefers a
            // mob WarfareFactions counts as leader and otherwise takes the first one.
            Mob leader = residents.stream().filter(WarfareFactions::leader).findFirst().orElse(residents.get(0));
            WarfarePatrols.register(leader, residents, false);
        }
        // Replace existing banner blocks at the flag spots with the faction banner.
        int[][] flags = fortress ? new int[][]{{-3, -14}, {3, -14}} : new int[][]{{0, -10}, {0, 10}};
        // Each of the two flags may be moved by a "vco_flag_<n>" tag on the marker.
        for (int f = 0; f < 2; f++) {
            int[] flagPoint = layoutPoint(marker, "vco_flag_" + f);
            BlockPos flag = flagPoint == null ? offset(marker, flags[f][0], flags[f][1]) : layoutPosition(marker, flagPoint, !fortress);
            // Only existing banner blocks are swapped out, keeping their rotation. Empty flag spots
            // stay empty.
            if (!(level.getBlockState(flag).getBlock() instanceof BannerBlock)) continue;
            ItemStack stack = WarfareFactions.banner(level, faction);
            Block block = Block.byItem(stack.getItem());
            if (!(block instanceof BannerBlock)) continue;
            // withPropertiesOf copies the old block's rotation or facing onto the faction banner
            // block.
            level.setBlock(flag, block.withPropertiesOf(level.getBlockState(flag)), Block.UPDATE_ALL);
            if (level.getBlockEntity(flag) instanceof BannerBlockEntity banner && stack.getItem() instanceof BannerItem item) {
                // Copies the item's patterns into the new block entity, then pushes the change to
                // clients.
                banner.fromItem(stack, item.getColor());
                banner.setChanged();
                level.sendBlockUpdated(flag, level.getBlockState(flag), level.getBlockState(flag), Block.UPDATE_ALL);
            }
        }
        // Discarding happens only after every step succeeds. Every earlier false return keeps the
        // marker for another try.
        marker.discard();
        return true;
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Runs on the server once per 20 ticks of each entity's own tick count.
        if (!(event.getEntity().level() instanceof ServerLevel) || event.getEntity().tickCount % 20 != 0) return;
        if (event.getEntity() instanceof ArmorStand marker && !kind(marker).isEmpty()) populate(marker);
        // Idle residents without a station walk back once they stray more than 10 blocks from home.
        else if (event.getEntity() instanceof Mob mob && WarfareFactions.tag(mob).getBoolean(RESIDENT)
                && mob.getTarget() == null && !WarfareFactions.tag(mob).contains("vco_site_station")) {
            BlockPos home = BlockPos.of(WarfareFactions.tag(mob).getLong("vco_site_home"));
            // 100 is 10 blocks squared. Werewolves walk back at 0.75 and others at 1.05. The move
            // is reissued every 20 ticks while the mob stays too far.
            if (mob.distanceToSqr(home.getX() + .5, home.getY(), home.getZ() + .5) > 100) mob.getNavigation().moveTo(home.getX() + .5, home.getY(), home.getZ() + .5, WarfareFactions.faction(mob) == 2 ? .75 : 1.05);
        }
    }

    // Idle mobs with a station return to it and hold there.
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void station(EntityTickEvent.Post event) {
        // Runs every 10 ticks for any mob with a station tag, not only residents. Lowest priority
        // makes its move or stop come after other handlers of this event.
        if (event.getEntity() instanceof Mob mob && mob.level() instanceof ServerLevel && mob.tickCount % 10 == 0 && mob.getTarget() == null) {
            CompoundTag data = WarfareFactions.tag(mob);
            if (!data.contains("vco_site_station")) return;
            BlockPos station = BlockPos.of(data.getLong("vco_site_station"));
            // 4 is 2 blocks squared. Inside that range navigation is stopped, so the mob holds its
            // post.
            if (mob.distanceToSqr(station.getX() + .5, station.getY(), station.getZ() + .5) > 4) mob.getNavigation().moveTo(station.getX() + .5, station.getY(), station.getZ() + .5, 1.05);
            else mob.getNavigation().stop();
        }
    }
}
