// Stand-in for Minecraft (net.minecraft): the /item replace entity <targets> <slot> with <item> command, for the armour and hand slots.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCommands {
    private static final Map<String, EquipmentSlot> SLOTS = Map.of("armor.head", EquipmentSlot.HEAD, "armor.chest", EquipmentSlot.CHEST,
            "armor.legs", EquipmentSlot.LEGS, "armor.feet", EquipmentSlot.FEET, "weapon.mainhand", EquipmentSlot.MAINHAND,
            "weapon.offhand", EquipmentSlot.OFFHAND);

    private ItemCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("item").requires(source -> source.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.literal("entity")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("slot", reader -> {
                                    // Only these six slot names parse in this stub; the game's
                                    // slot argument also accepts container, hotbar, inventory and
                                    // other slots.
                                    int start = reader.getCursor();
                                    String slot = reader.readUnquotedString();
                                    if (!SLOTS.containsKey(slot)) {
                                        reader.setCursor(start);
                                        throw reader.error("Unknown slot '" + slot + "'");
                                    }
                                    return SLOTS.get(slot);
                                }).then(Commands.literal("with")
                                        .then(Commands.argument("item", ResourceArgument.resource(BuiltInRegistries.ITEM, "Unknown item '%s'"))
                                                .executes(context -> replace(context.getSource(), EntityArgument.getEntities(context, "targets"),
                                                        context.getArgument("slot", EquipmentSlot.class),
                                                        ResourceArgument.<Item>getResource(context, "item").value())))))))));
    }

    private static int replace(CommandSourceStack source, Collection<? extends Entity> targets, EquipmentSlot slot, Item item) throws CommandSyntaxException {
        int changed = 0;
        for (Entity target : targets) {
            if (target instanceof LivingEntity living) {
                // Each target gets a single item with no components; the game's item argument also
                // takes components, and the command takes an optional count.
                living.setItemSlot(slot, new ItemStack(item));
                changed++;
            }
        }
        if (changed == 0) {
            throw new CommandSyntaxException("No targets accepted item into slot");
        }
        String name = item.getDescription().getString();
        source.sendSuccess(() -> Component.literal("Replaced a slot on " + DataCommands.names(targets) + " with [" + name + "]"), true);
        return changed;
    }
}
