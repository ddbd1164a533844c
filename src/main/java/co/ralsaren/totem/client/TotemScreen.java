/*
 * Draws the totem's container screen as a hub page (page 0) plus six subpages: upgrade, hire,
 * buffs, debuffs, garrison and raid. Every number shown or used to enable a button is read from
 * the menu's synced `data` slots. Buttons send numeric ids to the server through the menu
 * button-click packet. Because `init` sets each button's enabled state only when it runs, `render`
 * calls `rebuildWidgets` whenever the tier, unlock or order slot changes.
 */
package co.ralsaren.totem.client;

import co.ralsaren.totem.DefenderOrders;
import co.ralsaren.totem.TotemMenu;
import co.ralsaren.totem.TotemService;
import co.ralsaren.totem.TotemSix;
import co.ralsaren.totem.TotemWaveSupport;
import co.ralsaren.totem.VillageReputation;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;

/**
 * `page` 0 is the hub, and 1 to 6 map to `SECTIONS[page - 1]`. The `rendered*` fields start at -1
 * so the first frame rebuilds the widgets, unless a synced value is itself -1.
 */
public final class TotemScreen extends AbstractContainerScreen<TotemMenu> {
    private int page;
    private int renderedTier = -1;
    private int renderedUnlock = -1;
    private int renderedOrder = -1;

    /**
     * Only the first six entries become hub buttons and subpage titles.
     */
    private static final String[] SECTIONS = {"upgrade", "hire", "buffs", "debuffs", "garrison", "raid", "special_protection"};
    private static final String[] HIRES = {"ordinary", "advanced", "commander", "royal"};
    private static final String[] BUFFS = {"strength", "speed", "resistance", "regeneration"};
    private static final String[] DEBUFFS = {"weakness", "slowness", "fatigue"};

    /**
     * Colours are ARGB; `BG` is slightly translucent.
     */
    private static final int BG = 0xF5121B28;
    private static final int PANEL = 0xFF223244;
    private static final int PANEL_ALT = 0xFF293A4C;
    private static final int FRAME = 0xFF547084;
    private static final int WHITE = 0xFFF0F6FF;
    private static final int DIM = 0xFFB9C9D9;
    private static final int GOLD = 0xFFFFD680;
    private static final int MINT = 0xFF80E8C6;
    private static final int RED = 0xFFF39A9A;

    /**
     * These sizes are replaced in `init` once the window size is known.
     */
    public TotemScreen(TotemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 402;
        imageHeight = 232;
    }

    private static Component text(String key) {
        return Component.translatable("vco.totem." + key);
    }

    private static Component value(String key, Object... args) {
        return Component.translatable("vco.totem." + key, args);
    }

    private boolean secretVisible() {
        return TotemExtraClient.secretVisible(this);
    }

    /**
     * The id reaches the server-side menu's button handler. Nothing is sent while no client or
     * game mode exists.
     */
    private void send(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null)
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    /**
     * Offsets are relative to the panel's top-left corner, and every button is 20 pixels tall.
     */
    private Button button(String key, int x, int y, int width, Runnable action) {
        return addRenderableWidget(Button.builder(text(key), button -> action.run())
            .bounds(leftPos + x, topPos + y, width, 20)
            .build());
    }

    private Button buttonLabel(Component label, int x, int y, int width, Runnable action) {
        return addRenderableWidget(Button.builder(label, button -> action.run())
            .bounds(leftPos + x, topPos + y, width, 20)
            .build());
    }

    /**
     * `rebuildWidgets` clears the buttons and runs `init` again, so the new page's buttons replace
     * the old ones.
     */
    private void page(int next) {
        page = next;
        rebuildWidgets();
    }

    /**
     * Splits the panel into two columns with a 16-pixel margin. At width 402, column 0 spans 16 to
     * 193 and column 1 spans 209 to 386, since `colWidth` is 177.
     */
    private int colX(int column) {
        return column == 0 ? 16 : imageWidth / 2 + 8;
    }

    private int colWidth() {
        return imageWidth / 2 - 24;
    }

    @Override
    protected void init() {
        // These must be set before `super.init()`, which centres `leftPos`/`topPos` using them.
        // Width is clamped to 300..402, so a 350-pixel window gives 334.
        imageWidth = Math.min(402, Math.max(300, this.width - 16));
        imageHeight = Math.min(232, Math.max(214, this.height - 12));
        super.init();
        if (page == 0) {
            // The loop lays out a 2x3 grid where button i opens page i+1. For example, i=3 goes to
            // column 1, row 1 (y=125) and opens page 4.
            for (int i = 0; i < 6; i++) {
                int target = i + 1;
                button(SECTIONS[i], colX(i % 2) + 5, 83 + (i / 2) * 42, colWidth() - 10, () -> page(target));
            }
            TotemExtraClient.afterInit(this);
            return;
        }

        // Every subpage gets a back button in the header's right corner.
        button("back", imageWidth - 91, 9, 78, () -> page(0));
        int tier = menu.data.get(0);
        if (page == 1) {
            Button deposit = button("deposit", colX(1) + 5, imageHeight - 64, colWidth() - 10, () -> send(10));
            // Tier 5 can deposit only while `secretVisible` holds, and tier 6 never can.
            deposit.active = tier < 6 && menu.data.get(7) != 0 && (tier < 5 || secretVisible());
        }
        if (page == 2) {
            for (int i = 0; i < 4; i++) {
                // Hire ids are 20 to 23, in `HIRES` order.
                int hireAction = 20 + i;
                Button hire = buttonLabel(text("hire_short_" + HIRES[i]), colX(i % 2) + 4, 79 + (i / 2) * 62,
                    colWidth() - 8, () -> send(hireAction));
                hire.setTooltip(Tooltip.create(cost(TotemService.PRICES[i])));
                // A hire needs a nonzero tier, a nonzero slot 7, and slot 1 below slot 2. The
                // royal hire (i=3) also needs slot 6 below `royalCap(tier)`.
                hire.active = tier > 0 && menu.data.get(7) != 0
                    && menu.data.get(1) < menu.data.get(2)
                    && (i != 3 || menu.data.get(6) < TotemWaveSupport.royalCap(tier));
            }
        }
        if (page == 3) {
            // Tier 6 adds a third buff slot, so the width is split three ways.
            int slotCount = tier == 6 ? 3 : 2;
            int slotWidth = (imageWidth - 24) / slotCount;
            for (int slot = 0; slot < slotCount; slot++) {
                for (int row = 0; row < 4; row++) {
                    // Ids are 30+row for slot 0, 40+row for slot 1 and 44+row for slot 2. For
                    // example, slot 2, row 1 sends 45.
                    int buffAction = (slot == 0 ? 30 : slot == 1 ? 40 : 44) + row;
                    Button buff = button(BUFFS[row], 12 + slot * slotWidth, 82 + row * 27, slotWidth - 8, () -> send(buffAction));
                    // The slots unlock at tiers 2, 5 and 6.
                    buff.active = tier >= (slot == 0 ? 2 : slot == 1 ? 5 : 6) && menu.data.get(7) != 0;
                }
            }
        }
        if (page == 4) {
            // Tier 6 adds a second debuff slot, with ids 53 to 55 next to 50 to 52.
            int slotCount = tier == 6 ? 2 : 1;
            for (int slot = 0; slot < slotCount; slot++) {
                for (int row = 0; row < 3; row++) {
                    int debuffAction = (slot == 0 ? 50 : 53) + row;
                    Button debuff = button(DEBUFFS[row], 12 + slot * (imageWidth - 24) / slotCount, 80 + row * 36,
                        (imageWidth - 24) / slotCount - 8, () -> send(debuffAction));
                    // All debuff buttons share one gate: tier 3 or higher and a nonzero slot 7.
                    debuff.active = tier >= 3 && menu.data.get(7) != 0;
                }
            }
        }
        if (page == 5) {
            int order = menu.data.get(26);
            // The label embeds the current order from slot 26. It stays correct because `render`
            // rebuilds the widgets when that slot changes. Clicking sends 70.
            Button orders = buttonLabel(text("defender_orders").copy().append(": ")
                .append(text("order_" + DefenderOrders.Order.fromId(order).name().toLowerCase(Locale.ROOT))),
                16, 109, imageWidth - 32, () -> send(70));
            orders.active = menu.data.get(7) != 0;
        }
        if (page == 6) {
            Button raid = button("raid_confirm", 32, 145, imageWidth - 64, () -> send(60));
            // Raid confirm is enabled only while slot 16 is zero, the same slot that switches the
            // raid warning text.
            raid.active = menu.data.get(16) == 0;
        }
        TotemExtraClient.afterInit(this);
    }

    /**
     * Lists only positive prices, each paired with the currency at the same index, and uses the
     * sibling list to tell whether a separator is needed. For example, {0, 5, 2} becomes "5
     * <currency 1> + 2 <currency 2>".
     */
    private Component cost(int[] prices) {
        MutableComponent component = Component.empty();
        for (int i = 0; i < prices.length; i++) {
            if (prices[i] > 0) {
                if (!component.getSiblings().isEmpty()) component.append(" + ");
                component.append(prices[i] + " ").append(TotemService.CURRENCY[i].getDescription());
            }
        }
        return component;
    }

    private void rect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + height, color);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Header: a gold top strip, then a 31-pixel band and a 1-pixel rule.
        rect(graphics, 0, 0, imageWidth, imageHeight, BG);
        rect(graphics, 0, 0, imageWidth, 3, GOLD);
        rect(graphics, 5, 5, imageWidth - 10, 31, PANEL_ALT);
        rect(graphics, 5, 36, imageWidth - 10, 1, FRAME);

        if (page == 0) {
            rect(graphics, 10, 43, imageWidth - 20, 30, PANEL);
            for (int i = 0; i < 6; i++) {
                int x = colX(i % 2);
                int y = 78 + (i / 2) * 42;
                // The sixth hub card (raid) gets a reddish fill and a red accent. The first gets
                // gold, and the others get mint.
                rect(graphics, x, y, colWidth(), 34, i == 5 ? 0xFF493B39 : PANEL);
                rect(graphics, x, y, 3, 34, i == 5 ? RED : i == 0 ? GOLD : MINT);
            }
        } else {
            rect(graphics, 10, 43, imageWidth - 20, imageHeight - 51, PANEL);
            rect(graphics, 11, 44, imageWidth - 22, 2, FRAME);
            if (page == 1 || page == 2 || page == 3 || page == 4 || page == 5) {
                // These per-slot column counts must match those used in `init` and `renderLabels`:
                // three for buffs at tier 6, one for debuffs below tier 6, otherwise two.
                int slotCount = page == 3 && menu.data.get(0) == 6 ? 3 : page == 4 && menu.data.get(0) != 6 ? 1 : 2;
                int slotWidth = (imageWidth - 24) / slotCount;
                for (int i = 0; i < slotCount; i++) {
                    rect(graphics, 12 + i * slotWidth, 62, slotWidth - 6, imageHeight - 80, PANEL_ALT);
                }
            }
        }
        // The footer band sits behind the hint text drawn at `imageHeight - 15`.
        rect(graphics, 5, imageHeight - 17, imageWidth - 10, 12, 0xFF172532);
    }

    private void line(GuiGraphics graphics, Component component, int x, int y, int color) {
        graphics.drawString(font, component, x, y, color, false);
    }

    private void wrap(GuiGraphics graphics, Component component, int x, int y, int width, int color) {
        graphics.drawWordWrap(font, component, x, y, width, color);
    }

    private String effect(String[] names, int index) {
        return TotemExtraClient.effectName(names, index);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        int tier = menu.data.get(0);
        // On subpages the title is shifted 36 pixels left, away from the back button that begins
        // at `imageWidth - 91`.
        graphics.drawCenteredString(font, page == 0 ? title : text(SECTIONS[page - 1]), imageWidth / 2 - (page == 0 ? 0 : 36), 16, WHITE);
        line(graphics, value("tier_chip", tier), 12, 17, GOLD);

        if (page == 0) {
            line(graphics, value("overview_auto", menu.data.get(3), menu.data.get(4)), 19, 48, MINT);
            line(graphics, value("overview_hired", menu.data.get(1), menu.data.get(2)), imageWidth / 2 + 8, 48, WHITE);
            line(graphics, text("overview_hint"), 19, 62, DIM);
            line(graphics, text("permanent_hint"), 14, imageHeight - 15, DIM);
            return;
        }

        if (page == 1) {
            if (tier < 5 || secretVisible()) line(graphics, text("next_upgrade"), colX(0) + 8, 68, GOLD);
            // This branch covers tiers below 5, and tier 5 while the secret view is on; otherwise
            // the max-level text is shown.
            if (tier < 6 && (tier != 5 || secretVisible())) {
                if (tier == 5) {
                    for (int i = 0; i < 5; i++) {
                        // The tier-5 cost reads the amounts held from slots 20 to 24 against the
                        // fixed `VI_PRICE` list.
                        int have = menu.data.get(20 + i);
                        int need = TotemSix.VI_PRICE[i];
                        wrap(graphics, Component.literal(have + " / " + need + " ")
                            .append(TotemSix.VI_ITEMS[i].getDescription()), colX(0) + 8, 87 + i * 22, colWidth() - 16,
                            have >= need ? MINT : WHITE);
                    }
                } else {
                    // `shown` counts only drawn rows, so zero-cost currencies leave no gap. For
                    // example, if only currencies 1 and 3 are needed, they land at y=88 and y=114.
                    int shown = 0;
                    for (int i = 0; i < 5; i++) {
                        if (TotemService.UPGRADES[tier][i] <= 0) continue;
                        // Amounts held for the normal upgrade are in slots 8 to 12, indexed the
                        // same as `CURRENCY`.
                        int have = menu.data.get(8 + i);
                        int need = TotemService.UPGRADES[tier][i];
                        wrap(graphics, Component.literal(have + " / " + need + " ")
                                .append(TotemService.CURRENCY[i].getDescription()), colX(0) + 8, 88 + shown++ * 26,
                            colWidth() - 16, have >= need ? MINT : WHITE);
                    }
                }
            } else {
                wrap(graphics, text("max_level"), colX(0) + 8, 91, colWidth() - 16, MINT);
            }
            if (tier < 5 || secretVisible()) {
                // Clamped to 6, so the preview never names a tier above the maximum.
                line(graphics, value("unlock_tier", Math.min(tier + 1, 6)), colX(1) + 8, 68, GOLD);
                wrap(graphics, text("reward_" + Math.min(tier + 1, 6)), colX(1) + 8, 91, colWidth() - 16, WHITE);
            }
            // This note is drawn only below tier 5.
            if ((tier != 5 || !secretVisible()) && tier < 5) wrap(graphics, text("partial_payment"), colX(1) + 8,
                imageHeight - 94, colWidth() - 16, DIM);
        }

        if (page == 2) {
            line(graphics, text("hire_explain"), colX(0) + 8, 64, DIM);
            for (int i = 0; i < 4; i++) {
                int x = colX(i % 2) + 8;
                int y = 103 + (i / 2) * 62;
                wrap(graphics, text("hire_price_" + HIRES[i]), x, y, colWidth() - 16, GOLD);
            }
        }

        if (page == 3) {
            int slotCount = tier == 6 ? 3 : 2;
            int slotWidth = (imageWidth - 24) / slotCount;
            for (int i = 0; i < slotCount; i++) {
                line(graphics, text(tier == 6
                        ? i == 0 ? "buff_slot_one_short" : i == 1 ? "buff_slot_two_short" : "buff_slot_three_short"
                        : i == 0 ? "buff_slot_one" : "buff_slot_two"),
                    17 + i * slotWidth, 66, GOLD);
                // Current buffs come from slots 13, 14 and 17. `effect` turns the slot value into
                // a translation key.
                wrap(graphics, value("buff_current", Component.translatable(effect(BUFFS,
                    menu.data.get(i == 0 ? 13 : i == 1 ? 14 : 17)))), 17 + i * slotWidth, imageHeight - 39, slotWidth - 15, MINT);
            }
        }

        if (page == 4) {
            int slotCount = tier == 6 ? 2 : 1;
            int slotWidth = (imageWidth - 24) / slotCount;
            for (int i = 0; i < slotCount; i++) {
                line(graphics, text(i == 0 ? "debuff_slot_one" : "debuff_slot_two"), 17 + i * slotWidth, 65, GOLD);
                // Current debuffs come from slots 15 and 18, one per debuff slot.
                wrap(graphics, value("debuff_current", Component.translatable(effect(DEBUFFS, menu.data.get(i == 0 ? 15 : 18)))),
                    17 + i * slotWidth, imageHeight - 45, slotWidth - 14, MINT);
            }
        }

        if (page == 5) {
            line(graphics, text("auto_header"), colX(0) + 8, 70, GOLD);
            line(graphics, value("auto_count", menu.data.get(3), menu.data.get(4)), colX(0) + 8, 92, WHITE);
            line(graphics, text("hired_header"), colX(1) + 8, 70, GOLD);
            line(graphics, value("hired_count", menu.data.get(1), menu.data.get(2)), colX(1) + 8, 92, WHITE);
            line(graphics, text("leaders_header"), colX(0) + 8, 136, GOLD);
            line(graphics, value("commander_count", menu.data.get(5)), colX(0) + 8, 157, WHITE);
            line(graphics, value("royal_count", menu.data.get(19)), colX(1) + 8, 157, WHITE);
            int reputation = menu.data.get(27);
            // Slot 27 is turned into a rank whose lowercase name completes the `reputation_` key.
            line(graphics, text("village_reputation").copy().append(": ")
                .append(text("reputation_" + VillageReputation.Rank.fromId(reputation).name().toLowerCase(Locale.ROOT))),
                colX(0) + 8, 178, MINT);
            line(graphics, text("unloaded_count"), colX(0) + 8, imageHeight - 36, DIM);
        }

        if (page == 6) {
            wrap(graphics, text("raid_help"), 25, 72, imageWidth - 50, WHITE);
            // Slot 16 picks the raid line: red "active" when nonzero, otherwise the gold warning.
            if (menu.data.get(16) != 0) line(graphics, text("raid_active"), 25, 185, RED);
            else line(graphics, text("raid_warning"), 25, 185, GOLD);
        }
        // Page 0 returns early above, so subpages reach this line and draw `back_hint`.
        line(graphics, page == 0 ? text("click_hint") : text("back_hint"), 14, imageHeight - 15, DIM);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int tier = menu.data.get(0);
        int unlock = menu.data.get(25);
        int order = menu.data.get(26);
        // Rebuild the buttons whenever the synced state they depend on changes.
        if (tier != renderedTier || unlock != renderedUnlock || order != renderedOrder) {
            renderedTier = tier;
            renderedUnlock = unlock;
            renderedOrder = order;
            rebuildWidgets();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        // Draws tooltips for hovered slots and for widgets such as the hire cost tooltips.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
