/*
 * Builds a 9×6 menu for one class_3222 viewer: the top row is navigation, and the other rows are
 * redrawn for the current page from VipManager tier data and VipSettingsStore toggles. The mutable
 * page field is the only state. Clicks on slots 0, 2, 4 and 29 change it, and every page change or
 * toggle click is followed by rebuild, which clears the container and redraws the nav row and the
 * current page. method_7593 matches clicks against the same fixed slot indices that the build
 * methods write to, so an item moved in one place must be moved in the other. Overview clicks can
 * also print perks or a full info summary to chat.
 */
package org.zenvotix.vip;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

import org.zenvotix.events.EventLuckManager;

/**
 * One instance serves one viewer. The shown container is rebuilt in place on each redraw, not
 * replaced.
 */
public class VipMenu extends class_1703 {

    /**
     * W and H fix the menu at 54 container slots, indices 0 to 53. method_7593 uses W * H as the
     * boundary between these slots and the viewer's own inventory slots.
     */
    private static final int W = 9;
    private static final int H = 6;

    /**
     * All tier lookups, settings keys and chat output go to this player, and method_7597 accepts
     * only this same object.
     */
    private final class_3222 viewer;
    /**
     * Holds only the display stacks written by rebuild and its page builders. Nothing in it
     * belongs to the player.
     */
    private final class_1277 container;

    /**
     * Selects which build method rebuild runs and which page-specific slot indices method_7593
     * reacts to.
     */
    private enum Page {
        OVERVIEW,
        SETTINGS,
        UPGRADE
    }

    /**
     * Starts on OVERVIEW. The constructor's rebuild draws that page before any slot is added.
     */
    private Page page = Page.OVERVIEW;

    /**
     * The container is filled by rebuild before the slots that show it are created. The slot order
     * set here (54 menu slots, then 27 inventory slots, then 9 hotbar slots) is what makes indices
     * 0–53 the menu's in method_7593.
     */
    public VipMenu(int syncId, class_1661 viewerInv, class_3222 viewer) {
        super(class_3917.field_17327, syncId);
        this.viewer = viewer;
        this.container = new class_1277(W * H);

        rebuild();

        int startX = 8;
        int startY = 18;
        int slotSize = 18;

        for (int row = 0; row < H; row++)
            for (int col = 0; col < W; col++) {
                // Row-major index. For example, idx 13 is row 1, col 4, placed at x = 8 + 4·18 =
                // 80 and y = 18 + 1·18 = 36.
                int idx = row * W + col;
                this.method_7621(new class_1735(container, idx, startX + col * slotSize, startY + row * slotSize) {
                    // Both overrides return false unconditionally, for every player and every
                    // stack.
                    @Override public boolean method_7674(class_1657 player) { return false; }
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                });
            }

        // With the values above, invY = 18 + 6·18 + 14 = 140, so the three inventory rows sit at y
        // = 140, 158 and 176.
        int invY = startY + H * slotSize + 14;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < W; col++)
                this.method_7621(new class_1735(viewerInv, col + row * 9 + 9, startX + col * slotSize, invY + row * slotSize));
        // The hotbar uses viewerInv indices 0–8 at y = invY + 58 = 198.
        for (int hot = 0; hot < 9; hot++)
            this.method_7621(new class_1735(viewerInv, hot, startX + hot * slotSize, invY + 58));
    }

    // --- Helpers
    private static void setName(class_1799 stack, String legacyText) {
        // The § formatting codes stay inside the literal text passed to method_43470, and the
        // result is stored under class_9334.field_49631 on the stack.
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(legacyText));
    }

    private void fillGlass() {
        // Every slot is reset first, so items from the previously shown page cannot survive a page
        // switch. Only the top row then gets the filler.
        for (int i = 0; i < container.method_5439(); i++) container.method_5447(i, class_1799.field_8037);
        class_1799 glass = new class_1799(class_1802.field_8157);
        setName(glass, " ");
        // Each of the nine slots receives its own method_7972 result instead of sharing one stack
        // object.
        for (int i = 0; i < 9; i++) container.method_5447(i, glass.method_7972());
    }

    // --- GUI build
    private void rebuild() {
        // Runs before any page builder reads settings. The builders still treat a null result from
        // VipSettingsStore.get as all toggles OFF.
        VipSettingsStore.ensureDefaults(viewer.method_5667());
        fillGlass();

        // Slots 1, 3, 5, 6 and 7 keep the filler. The close item always passes false, so it is
        // never highlighted.
        container.method_5447(0, navItem(page == Page.OVERVIEW, class_1802.field_8529, "§ePřehled"));
        container.method_5447(2, navItem(page == Page.SETTINGS, class_1802.field_8725, "§eNastavení"));
        container.method_5447(4, navItem(page == Page.UPGRADE, class_1802.field_8137, "§eUpgrade"));
        container.method_5447(8, navItem(false, class_1802.field_8077, "§cZavřít"));

        switch (page) {
            case OVERVIEW -> buildOverview();
            case SETTINGS -> buildSettings();
            case UPGRADE -> buildUpgrade();
        }
    }

    /**
     * A selected item gets a prefix in front of its own codes. For example, "§ePřehled" becomes
     * "§a▶ §ePřehled".
     */
    private class_1799 navItem(boolean selected, class_1792 item, String title) {
        class_1799 stack = new class_1799(item);
        setName(stack, selected ? "§a▶ " + title : title);
        return stack;
    }

    private void buildOverview() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());

        class_1799 head = new class_1799(class_1802.field_8477);
        // Any tier other than VIP2 or VIP1 falls to the default label.
        String tierText = switch (tier) {
            case VIP2 -> "§bVIP II";
            case VIP1 -> "§6VIP I";
            default -> "§7Žádné VIP";
        };
        setName(head, "§eTvoje VIP: " + tierText);
        container.method_5447(13, head);

        // Tahák výhod (klik)
        class_1799 perks = new class_1799(class_1802.field_8407);
        setName(perks, "§eVýhody §7(klik)");
        container.method_5447(21, perks);

        // Info (chat) - fallback / kompletní overview
        class_1799 info = new class_1799(class_1802.field_8529);
        setName(info, "§eVIP info §7(klik)");
        container.method_5447(23, info);

        // Platnost
        class_1799 exp = new class_1799(class_1802.field_8557);
        Optional<Instant> expOpt = VipManager.getVipExpiryInstant(viewer);
        // NONE is checked first, so no expiry is shown without a tier even if an instant is
        // present. An empty Optional with a tier reads as PERMANENT.
        if (tier == VipManager.VipTier.NONE) setName(exp, "§7Platnost: §f—");
        else if (expOpt.isEmpty()) setName(exp, "§7Platnost: §ePERMANENT");
        else {
            // A past expiry clamps to 0 and shows "0d 0h". For example, 200000 s gives 200000 /
            // 86400 = 2 days, and the remaining 27200 s / 3600 gives 7 hours. Minutes are dropped.
            long sec = Math.max(0, Duration.between(Instant.now(), expOpt.get()).getSeconds());
            long days = sec / 86400;
            long hours = (sec % 86400) / 3600;
            setName(exp, "§7Platnost: §f" + days + "d " + hours + "h");
        }
        container.method_5447(31, exp);

        // Rychlé togglery (klik) - keď nie si vo Settings strane
        class_1799 togg = new class_1799(class_1802.field_8865);
        setName(togg, "§eRychlé přepínače §7(klik)");
        container.method_5447(29, togg);

        // Efektivní info
        double cdMul = VipManager.getDungeonCooldownMultiplier(viewer);
        int rolls = VipManager.getDailyTotalRolls(viewer);

        // Doubles are compared exactly. Only 1.0 or VIP1's 0.90 pick the first two labels, and any other
        // multiplier shows the last one. In the same way, any roll count other than 1 or 2 shows
        // "3".
        String cdTxt = cdMul == 1.0 ? "§7Dungeon cooldown: §f0%" : cdMul == 0.90 ? "§7Dungeon cooldown: §a-10%" : "§7Dungeon cooldown: §b-25%";
        String rollTxt = rolls == 1 ? "§7Daily odměny: §f1" : rolls == 2 ? "§7Daily odměny: §a2" : "§7Daily odměny: §b3";
        // Without a tier, formatVipLuck is not called and a fixed +0% is shown.
        String luckTxt; if (tier == VipManager.VipTier.NONE) luckTxt = "§7Luck: §f+0%"; else luckTxt = "§7Luck: §a" + EventLuckManager.formatVipLuck(viewer);

        // Slots 38, 39 and 40 form the left half of row 4. The three toggles fill slots 41–43 on
        // the same row.
        class_1799 line0 = new class_1799(class_1802.field_8687);
        setName(line0, luckTxt);
        container.method_5447(38, line0);

        class_1799 line1 = new class_1799(class_1802.field_8656);
        setName(line1, cdTxt);
        container.method_5447(39, line1);

        class_1799 line2 = new class_1799(class_1802.field_8581);
        setName(line2, rollTxt);
        container.method_5447(40, line2);

        // Mini nastavení (klik aj tu)
        boolean auto = settings != null && settings.autoClaimDaily();
        boolean join = settings != null && settings.joinMessageEnabled();
        boolean fx = settings != null && settings.vipEffectsEnabled();

        class_1799 autoIt = new class_1799(auto ? class_1802.field_8131 : class_1802.field_8298);
        setName(autoIt, "§eAuto-claim daily: " + (auto ? "§aON" : "§cOFF") + " §7(klik)");
        // Slots 41, 42 and 43 must match the OVERVIEW branch of method_7593. These toggles still
        // check the tier when clicked.
        container.method_5447(41, autoIt);

        class_1799 joinIt = new class_1799(join ? class_1802.field_8131 : class_1802.field_8298);
        setName(joinIt, "§eJoin message: " + (join ? "§aON" : "§cOFF") + " §7(klik)");
        container.method_5447(42, joinIt);

        class_1799 fxIt = new class_1799(fx ? class_1802.field_8131 : class_1802.field_8298);
        setName(fxIt, "§eVIP efekty: " + (fx ? "§aON" : "§cOFF") + " §7(klik)");
        container.method_5447(43, fxIt);
    }

    private void buildSettings() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());

        class_1799 title = new class_1799(class_1802.field_8857);
        setName(title, "§eNastavení VIP");
        container.method_5447(13, title);

        // With no tier, slots 20 and 24 stay empty and slot 22 shows the notice. A click on 22
        // still reaches toggleJoinMessage, which refuses on its own tier check.
        if (tier == VipManager.VipTier.NONE) {
            class_1799 none = new class_1799(class_1802.field_8407);
            setName(none, "§7Nemáš VIP – nastavení není dostupné");
            container.method_5447(22, none);
            return;
        }

        boolean auto = settings != null && settings.autoClaimDaily();
        boolean join = settings != null && settings.joinMessageEnabled();
        boolean fx = settings != null && settings.vipEffectsEnabled();

        class_1799 autoIt = new class_1799(auto ? class_1802.field_8131 : class_1802.field_8298);
        // Unlike the overview toggles, these names carry no "(klik)" suffix. Slots 20, 22 and 24
        // must match the SETTINGS branch of method_7593.
        setName(autoIt, "§eAuto-claim daily: " + (auto ? "§aON" : "§cOFF"));
        container.method_5447(20, autoIt);

        class_1799 joinIt = new class_1799(join ? class_1802.field_8131 : class_1802.field_8298);
        setName(joinIt, "§eJoin message: " + (join ? "§aON" : "§cOFF"));
        container.method_5447(22, joinIt);

        class_1799 fxIt = new class_1799(fx ? class_1802.field_8131 : class_1802.field_8298);
        setName(fxIt, "§eVIP efekty: " + (fx ? "§aON" : "§cOFF"));
        container.method_5447(24, fxIt);
    }

    private void buildUpgrade() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);

        class_1799 title = new class_1799(class_1802.field_8137);
        setName(title, "§eUpgrade");
        container.method_5447(13, title);

        // The NONE branch shows both purchasable tiers and a hint, then returns.
        if (tier == VipManager.VipTier.NONE) {
            class_1799 vip1 = new class_1799(class_1802.field_8695);
            setName(vip1, "§6VIP I §7(na shopu)");
            container.method_5447(20, vip1);

            class_1799 vip2 = new class_1799(class_1802.field_8477);
            setName(vip2, "§bVIP II §7(na shopu)");
            container.method_5447(24, vip2);

            class_1799 hint = new class_1799(class_1802.field_8407);
            setName(hint, "§7Koupíš na shopu → aktivuje se automaticky při joinu");
            container.method_5447(40, hint);
            return;
        }

        // The VIP1 comparison lines are fixed text, not values read from VipManager or
        // EventLuckManager.
        if (tier == VipManager.VipTier.VIP1) {
            class_1799 have = new class_1799(class_1802.field_8695);
            setName(have, "§aMáš VIP I");
            container.method_5447(20, have);

            class_1799 up = new class_1799(class_1802.field_8477);
            setName(up, "§eUpgrade na VIP II přidá:");
            container.method_5447(24, up);

            class_1799 diff1 = new class_1799(class_1802.field_8656);
            setName(diff1, "§7Dungeon cooldown: §a-10% → §b-25%");
            container.method_5447(39, diff1);

            class_1799 diff2 = new class_1799(class_1802.field_8581);
            setName(diff2, "§7Daily odměny: §a2 → §b3");
            container.method_5447(40, diff2);

            class_1799 diff3 = new class_1799(class_1802.field_8687);
            setName(diff3, "§7Luck: §a+10% → §b+15%");
            container.method_5447(41, diff3);

            class_1799 hint = new class_1799(class_1802.field_8407);
            setName(hint, "§7Kup na shopu VIP II → aktivuje se automaticky");
            container.method_5447(42, hint);
            return;
        }

        // VIP2 (top)
        class_1799 have = new class_1799(class_1802.field_8477);
        setName(have, "§aMáš VIP II");
        container.method_5447(22, have);

        class_1799 hint = new class_1799(class_1802.field_8407);
        setName(hint, "§7Nejvyšší tier – díky!");
        container.method_5447(40, hint);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player) {
        // Players that are not class_3222 get the default handling for every slot.
        if (!(player instanceof class_3222 sp)) {
            super.method_7593(slotIndex, button, clickType, player);
            return;
        }
        // Indices outside 0–53 belong to the viewer's own inventory and hotbar slots, so they get
        // the default handling. Indices inside the range never reach super.
        if (slotIndex < 0 || slotIndex >= W * H) {
            super.method_7593(slotIndex, button, clickType, player);
            return;
        }

        // --- top menu (0-8)
        if (slotIndex == 0) { page = Page.OVERVIEW; rebuild(); return; }
        if (slotIndex == 2) { page = Page.SETTINGS; rebuild(); return; }
        if (slotIndex == 4) { page = Page.UPGRADE; rebuild(); return; }
        // Calls method_7346 on the player and returns without redrawing.
        if (slotIndex == 8) { sp.method_7346(); return; } // zavrieť inventory

        // --- page-specific
        if (page == Page.OVERVIEW) {
            if (slotIndex == 21) { sendPerksToChat(); return; }
            if (slotIndex == 23) { sendVipInfoToChat(); return; }
            // Slot 29 only switches to the SETTINGS page. It changes no setting.
            if (slotIndex == 29) { page = Page.SETTINGS; rebuild(); return; } // rýchle prepínače -> settings
            if (slotIndex == 41) { toggleAutoClaim(); rebuild(); return; }
            if (slotIndex == 42) { toggleJoinMessage(); rebuild(); return; }
            if (slotIndex == 43) { toggleEffects(); rebuild(); return; }
            // Every other overview slot, including the filler and the display items, is consumed
            // with no effect.
            return;
        }

        // The UPGRADE page has no branch here, so clicks on its items fall through and do nothing.
        if (page == Page.SETTINGS) {
            if (slotIndex == 20) { toggleAutoClaim(); rebuild(); return; }
            if (slotIndex == 22) { toggleJoinMessage(); rebuild(); return; }
            if (slotIndex == 24) { toggleEffects(); rebuild(); return; }
        }
    }

    // --- Chat render helpers
    private void sendPerksToChat() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);

        // The header is sent before the tier branches, so it appears for every tier.
        viewer.method_7353(class_2561.method_43470("§6§lVIP Výhody"), false);

        if (tier == VipManager.VipTier.NONE) {
            viewer.method_7353(class_2561.method_43470("§7Nemáš VIP. Koupíš na shopu, aktivuje se automaticky při joinu."), false);
            viewer.method_7353(class_2561.method_43470("§7VIP I: -10% dungeon cooldown, 2 daily odměny, Luck +10%"), false);
            viewer.method_7353(class_2561.method_43470("§7VIP II: -25% dungeon cooldown, 3 daily odměny, Luck +15%"), false);
            return;
        }

        if (tier == VipManager.VipTier.VIP1) {
            viewer.method_7353(class_2561.method_43470("§6VIP I:"), false);
            viewer.method_7353(class_2561.method_43470("§a• Luck: +10%"), false);
            viewer.method_7353(class_2561.method_43470("§a• Dungeon cooldown: -10%"), false);
            viewer.method_7353(class_2561.method_43470("§a• Daily odměny: 2"), false);
            viewer.method_7353(class_2561.method_43470("§a• Player warpy: 2"), false);
            viewer.method_7353(class_2561.method_43470("§a• Nastavení: auto-claim, join message, efekty"), false);
            return;
        }

        // Reached by any tier that is neither NONE nor VIP1.
        viewer.method_7353(class_2561.method_43470("§bVIP II:"), false);
        viewer.method_7353(class_2561.method_43470("§b• Luck: +15%"), false);
        viewer.method_7353(class_2561.method_43470("§b• Dungeon cooldown: -25%"), false);
        viewer.method_7353(class_2561.method_43470("§b• Daily odměny: 3"), false);
        viewer.method_7353(class_2561.method_43470("§b• Player Warpy: 3"), false);
        viewer.method_7353(class_2561.method_43470("§b• Nastavení: auto-claim, join message, efekty"), false);
    }

    private void sendVipInfoToChat() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());

        viewer.method_7353(class_2561.method_43470("§e§lVIP Info"), false);
        // The no-tier label here is "NONE", unlike the GUI's "Žádné VIP".
        String tierText = switch (tier) { case VIP2 -> "§bVIP II"; case VIP1 -> "§6VIP I"; default -> "§7NONE"; };
        viewer.method_7353(class_2561.method_43470("§7Tier: " + tierText), false);

        Optional<Instant> expOpt = VipManager.getVipExpiryInstant(viewer);
        if (tier == VipManager.VipTier.NONE) viewer.method_7353(class_2561.method_43470("§7Platnost: §f—"), false);
        else if (expOpt.isEmpty()) viewer.method_7353(class_2561.method_43470("§7Platnost: §ePERMANENT"), false);
        else {
            long sec = Math.max(0, Duration.between(Instant.now(), expOpt.get()).getSeconds());
            long days = sec / 86400;
            long hours = (sec % 86400) / 3600;
            viewer.method_7353(class_2561.method_43470("§7Platnost: §f" + days + "d " + hours + "h"), false);
        }

        // Unlike buildOverview, formatVipLuck is called for every tier, including NONE.
        viewer.method_7353(class_2561.method_43470("§7Luck bonus: §f" + EventLuckManager.formatVipLuck(viewer)), false);

        double cdMul = VipManager.getDungeonCooldownMultiplier(viewer);
        int daily = VipManager.getDailyTotalRolls(viewer);
        // This uses the same exact-double mapping as the overview item. The daily count is printed
        // as the raw number rather than mapped to 1, 2 or 3.
        viewer.method_7353(class_2561.method_43470("§7Dungeon cooldown bonus: " + (cdMul == 1.0 ? "§f0%" : cdMul == 0.90 ? "§a-10%" : "§b-25%")), false);
        viewer.method_7353(class_2561.method_43470("§7Daily odměny: §f" + daily), false);

        boolean auto = settings != null && settings.autoClaimDaily();
        boolean join = settings != null && settings.joinMessageEnabled();
        boolean fx = settings != null && settings.vipEffectsEnabled();

        viewer.method_7353(class_2561.method_43470("§7Auto-claim daily: " + (auto ? "§aON" : "§cOFF")), false);
        viewer.method_7353(class_2561.method_43470("§7Join message: " + (join ? "§aON" : "§cOFF")), false);
        viewer.method_7353(class_2561.method_43470("§7VIP efekty: " + (fx ? "§aON" : "§cOFF")), false);
    }

    /**
     * All three toggles follow the same order: refuse when the tier is NONE, read the current
     * flag, write its negation, then report the result. The caller redraws afterwards.
     */
    private void toggleAutoClaim() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        if (tier == VipManager.VipTier.NONE) {
            viewer.method_7353(class_2561.method_43470("§cNemáš VIP – přepínače nejsou dostupné."), false);
            return;
        }
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());
        // A null settings record counts as OFF, so the first toggle in that case writes true.
        boolean cur = settings != null && settings.autoClaimDaily();
        VipSettingsStore.setAutoClaimDaily(viewer.method_5667(), !cur);
        // Reports the locally computed !cur rather than re-reading the store after the write.
        viewer.method_7353(class_2561.method_43470("§eAuto-claim daily: " + (!cur ? "§aON" : "§cOFF")), false);
    }

    private void toggleJoinMessage() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        if (tier == VipManager.VipTier.NONE) {
            viewer.method_7353(class_2561.method_43470("§cNemáš VIP – přepínače nejsou dostupné."), false);
            return;
        }
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());
        boolean cur = settings != null && settings.joinMessageEnabled();
        VipSettingsStore.setJoinMessageEnabled(viewer.method_5667(), !cur);
        viewer.method_7353(class_2561.method_43470("§eJoin message: " + (!cur ? "§aON" : "§cOFF")), false);
    }

    private void toggleEffects() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);
        if (tier == VipManager.VipTier.NONE) {
            viewer.method_7353(class_2561.method_43470("§cNemáš VIP – přepínače nejsou dostupné."), false);
            return;
        }
        VipSettingsStore.VipSettings settings = VipSettingsStore.get(viewer.method_5667());
        boolean cur = settings != null && settings.vipEffectsEnabled();
        VipSettingsStore.setVipEffectsEnabled(viewer.method_5667(), !cur);
        viewer.method_7353(class_2561.method_43470("§eVIP efekty: " + (!cur ? "§aON" : "§cOFF")), false);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Uses reference comparison, so only the exact class_3222 object passed to the constructor
        // passes.
        return player == viewer;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Returns class_1799.field_8037 for every index, the same constant fillGlass uses to clear
        // slots.
        return class_1799.field_8037;
    }
}
