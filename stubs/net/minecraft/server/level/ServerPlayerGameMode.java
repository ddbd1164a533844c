// Stand-in for Minecraft (net.minecraft): how a server player acts on the world; here a right click on a block.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    /**
     * The player right-clicks the block hit, holding the stack in the hand: PlayerInteractEvent.RightClickBlock
     * is posted, and a cancelled click gives the event's result; otherwise the block is used (a spectator's
     * click does nothing).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos()));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // Unlike the game, the held item is never used here.
        return level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
    }
}
