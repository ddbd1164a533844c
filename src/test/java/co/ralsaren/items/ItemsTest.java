/*
 * Checks items registered under the "vco_hunter_patrols" namespace on a started server: golden
 * garlic used at a cleansing altar turns into holy garlic after 400 ticks unless the player moves
 * away, and staking an advanced vampire from behind drops a vampire heart once the player has the
 * stake skill. Each test starts its own server through TestWorld, places blocks or runs commands,
 * then ticks and inspects the player's main hand or the item entities in the overworld.
 */
package co.ralsaren.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.core.ModBlocks;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Start;

class ItemsTest {
    private static final BlockPos ALTAR = new BlockPos(20, 64, 20);

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", path));
    }

    /**
     * Places a cleansing altar at ALTAR with flag 3 (block update plus client sync), stands the
     * player one block diagonally from it, and fills the selected hotbar slot with count golden
     * garlic. It then uses that stack on the altar's top face, hitting the centre of the face.
     */
    private static ServerPlayer useGarlicAtAltar(MinecraftServer server, int count) {
        ServerPlayer player = TestWorld.player(server);
        server.overworld().setBlock(ALTAR, ModBlocks.ALTAR_CLEANSING.get().defaultBlockState(), 3);
        player.setPos(21, 64, 21);
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(item("golden_garlic"), count));
        player.gameMode.useItemOn(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(20.5, 65, 20.5), Direction.UP, ALTAR, false));
        return player;
    }

    @Test
    void goldenGarlicHeldInUseAtACleansingAltarBecomesHolyGarlic() {
        MinecraftServer server = TestWorld.start();
        // The namespace registers exactly eight items, so adding or removing an item changes this
        // count.
        assertEquals(8, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("vco_hunter_patrols")).count());
        ServerPlayer player = useGarlicAtAltar(server, 1);
        // After 399 ticks the garlic is still golden, and the 400th tick converts it, which pins
        // the conversion to exactly 400 ticks after use.
        TestWorld.tick(server, 399);
        assertTrue(player.getMainHandItem().is(item("golden_garlic")));
        TestWorld.tick(server, 1);
        assertTrue(player.getMainHandItem().is(item("holy_garlic")));
    }

    @Test
    void garlicTakenMoreThanSixBlocksFromTheAltarStaysGolden() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = useGarlicAtAltar(server, 3);
        // Moves the player to x 26, six blocks along x from the altar position and still one along
        // z.
        player.setPos(26, 64, 21);
        TestWorld.tick(server, 400);
        // The count of 3 shows that the whole stack is kept, not only its item type.
        assertEquals(3, player.getMainHandItem().getCount());
        assertTrue(player.getMainHandItem().is(item("golden_garlic")));
    }

    private static boolean heartDropped(ServerLevel level) {
        // Reads the item id from the entity's saved "Item" compound and compares it as a string,
        // so no Item object is looked up.
        return level.getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity drop && drop.saveWithoutId(new CompoundTag()).getCompound("Item").getString("id").equals("vco_hunter_patrols:vampire_heart"));
    }

    /** A new advanced vampire at the offset from the player, facing south, killed by the player's stake. */
    private static void staked(MinecraftServer server, String offset) {
        // The order matters: the stake must be in the player's hand before the damage credited "by
        // @s", and the damage picks the nearest advanced vampire, which is the one just summoned.
        for (String line : List.of("/item replace entity @s weapon.mainhand with vampirism:stake", "/summon vampirism:advanced_vampire " + offset,
                "/damage @e[type=vampirism:advanced_vampire,limit=1,sort=nearest] 1000 vampirism:stake by @s")) Start.runCommand(server, line);
    }

    @Test
    void anAdvancedVampireExecutedWithAStakeFromBehindDropsItsHeart() {
        MinecraftServer server = TestWorld.start();
        Start.runCommand(server, "/vampirism level vampirism:hunter 4");
        // The first kill happens before the stake skill is unlocked, so no heart may drop.
        staked(server, "~3 ~ ~");
        assertFalse(heartDropped(server.overworld()), "no execution without the skill");
        Start.runCommand(server, "/vampirism skill stake2");
        // The vampire is three blocks north and faces south, so it faces the player and the stake
        // does not count as an execution.
        staked(server, "~ ~ ~-3");
        assertFalse(heartDropped(server.overworld()), "the vampire saw it coming");
        // Uses the same east offset as the first kill, now with the skill. heartDropped scans the
        // whole level, so the earlier false results also show that no older drop can satisfy this
        // check.
        staked(server, "~3 ~ ~");
        assertTrue(heartDropped(server.overworld()));
    }
}
