package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.totem.client.TotemScreen;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class TotemScreenTest {
    /** Left-clicks the screen's widget labelled with the text of the key. */
    private static void click(TotemScreen screen, String key) {
        String label = Component.translatable(key).getString();
        AbstractWidget widget = screen.children().stream().filter(each -> each.getMessage().getString().equals(label)).findFirst().orElseThrow();
        assertTrue(screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0), key + " takes the click");
    }

    @Test
    void rightClickingATotemOpensItsScreenAndTheUpgradeButtonUpgradesTheTotemOnTheServer() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        BlockPos pos = new BlockPos(3, 64, 0);
        level.setBlock(pos, ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
        CompoundTag hunterVillage = new CompoundTag();
        hunterVillage.putString("controlling", VReference.HUNTER_FACTION.getID().toString());
        ((TotemBlockEntity) level.getBlockEntity(pos)).loadWithComponents(hunterVillage, level.registryAccess());
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.HUNTER_FACTION, 1);
        player.addItem(new ItemStack(Items.IRON_BLOCK, 16));
        player.addItem(new ItemStack(Items.EMERALD_BLOCK, 2));

        InteractionResult result = player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(3.5, 65, 0.5), Direction.UP, pos, false));

        assertEquals(InteractionResult.SUCCESS, result);
        TotemMenu serverMenu = assertInstanceOf(TotemMenu.class, player.containerMenu);
        TotemScreen screen = assertInstanceOf(TotemScreen.class, Minecraft.getInstance().screen);
        TotemMenu clientMenu = screen.getMenu();
        assertNotSame(serverMenu, clientMenu);
        assertEquals(serverMenu.containerId, clientMenu.containerId);
        assertEquals(pos, clientMenu.pos);
        assertEquals(1, clientMenu.data.get(7), "the client knows the player may manage the totem");

        click(screen, "vco.totem.upgrade");
        click(screen, "vco.totem.deposit");

        assertEquals(1, TotemStore.get(level).village(pos.asLong()).getInt("Tier"));
        assertTrue(TestWorld.messages(player).contains(Component.translatable("vco.totem.upgraded").getString()));
        assertEquals(1, clientMenu.data.get(0), "the new tier reached the client");
    }
}
