/*
 * Builds a 54-slot chest-style menu whose top grid is a read-only display and whose bottom part
 * holds the viewer's own inventory. The top row works as tabs: a click on slot 0, 2 or 4 sets
 * page, and rebuild then wipes the grid and redraws the tabs and that page's items. The items are
 * read from VipManager, EventLuckManager and ProfileStatsState at the moment of each rebuild. Only
 * the player who opened the menu passes the access check.
 */
package org.zenvotix.profile;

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
import net.minecraft.server.MinecraftServer;

import org.zenvotix.events.EventLuckManager;
import org.zenvotix.vip.VipManager;

/**
 * /profile GUI menu.
 *
 * Pages:
 *  - Overview (VIP, LUCK, event)
 *  - Stats (drops/daily claims/dungeon counters)
 *  - Badges (simple cosmetic flags)
 */
public class ProfileMenu extends class_1703 {

    /**
     * A grid of 9 columns by 6 rows gives 54 top slots; the container size and the top-grid range
     * check in the click handler both derive from W * H.
     */
    private static final int W = 9;
    private static final int H = 6;

    private final class_3222 viewer;
    private final class_1277 container;

    private enum Page { OVERVIEW, STATS, BADGES }
    /**
     * It changes only in the click handler, and each change is followed by rebuild, so the grid
     * always shows this page.
     */
    private Page page = Page.OVERVIEW;

    public ProfileMenu(int syncId, class_1661 viewerInv, class_3222 viewer) {
        super(class_3917.field_17327, syncId);
        this.viewer = viewer;

        this.container = new class_1277(W * H);
        // rebuild runs here, before any slot is added, so the container already holds the overview
        // items when the slots are created.
        rebuild();

        int startX = 8;
        int startY = 18;
        int slotSize = 18;

        // top container slots (read-only)
        for (int row = 0; row < H; row++) {
            for (int col = 0; col < W; col++) {
                int idx = row * W + col;
                // Top-grid slots are added first, so they take menu slot indices 0 to 53, matching
                // container index idx; for example, row 2, column 4 is idx 22 at x 80, y 54. Both
                // overridden checks return false for every stack and player.
                this.method_7621(new class_1735(container, idx, startX + col * slotSize, startY + row * slotSize) {
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                    @Override public boolean method_7674(class_1657 player) { return false; }
                });
            }
        }

        // player inventory
        int invY = startY + H * slotSize + 14;
        // invY is 18 + 6 * 18 + 14 = 140. These 27 slots map inventory indices 9 to 35 and become
        // menu slots 54 to 80, outside the top-grid range that the click handler intercepts.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = col + row * 9 + 9;
                this.method_7621(new class_1735(viewerInv, idx, startX + col * slotSize, invY + row * slotSize));
            }
        }
        // The hotbar uses inventory indices 0 to 8 at y 140 + 58 = 198 and becomes menu slots 81
        // to 89.
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(viewerInv, col, startX + col * slotSize, invY + 58));
        }
    }

    /**
     * Sets the component field_49631 on the stack to a literal text built from legacyText, with
     * any § formatting codes kept inside the string.
     */
    private static void setName(class_1799 stack, String legacyText) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(legacyText));
    }

    /**
     * Empties all 54 slots with field_8037 and then places named glass in the top row, slots 0 to
     * 8. rebuild overwrites 0, 2, 4 and 8 with tab items, so the glass stays only in slots 1, 3,
     * 5, 6 and 7.
     */
    private void fillGlass() {
        for (int i = 0; i < container.method_5439(); i++) container.method_5447(i, class_1799.field_8037);
        class_1799 glass = new class_1799(class_1802.field_8871);
        setName(glass, " ");
        for (int i = 0; i < 9; i++) container.method_5447(i, glass.method_7972());
    }

    /**
     * Adds a green arrow prefix only when selected; for example, a selected "§eBadges" becomes
     * "§a▶ §eBadges".
     */
    private class_1799 navItem(boolean selected, class_1792 item, String title) {
        class_1799 it = new class_1799(item);
        setName(it, selected ? "§a▶ " + title : title);
        return it;
    }

    /**
     * Clearing first matters because the pages fill different slots: the overview writes slots 31
     * and 42, which stats and badges never touch, so without fillGlass those items would stay
     * after a page switch.
     */
    private void rebuild() {
        fillGlass();

        container.method_5447(0, navItem(page == Page.OVERVIEW, class_1802.field_8529, "§ePřehled"));
        container.method_5447(2, navItem(page == Page.STATS, class_1802.field_8407, "§eStatistiky"));
        container.method_5447(4, navItem(page == Page.BADGES, class_1802.field_8448, "§eBadges"));
        container.method_5447(8, navItem(false, class_1802.field_8077, "§cZavřít"));

        switch (page) {
            case OVERVIEW -> buildOverview();
            case STATS -> buildStats();
            case BADGES -> buildBadges();
        }
    }

    /**
     * Tier, luck texts and the cooldown multiplier are read when this runs, so they refresh only
     * when rebuild runs again.
     */
    private void buildOverview() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);

        class_1799 who = new class_1799(class_1802.field_8575);
        setName(who, "§eProfil: §f" + viewer.method_7334().getName());
        container.method_5447(13, who);

        class_1799 vip = new class_1799(class_1802.field_8137);
        // Any tier other than VIP1 and VIP2, including NONE, falls to the no-VIP label.
        String tierText = switch (tier) {
            case VIP1 -> "§6VIP I";
            case VIP2 -> "§bVIP II (ELITE)";
            default -> "§7Bez VIP";
        };
        setName(vip, "§eVIP: " + tierText);
        container.method_5447(20, vip);

        class_1799 luck = new class_1799(class_1802.field_8687);
        String vipLuck = EventLuckManager.formatVipLuck(viewer);
        String totalLuck = EventLuckManager.formatTotalLuck(viewer);
        // Slot 22 shows only the VIP part of the luck, while the event bonus and the total sit
        // together on slot 31.
        setName(luck, "§aLUCK " + vipLuck);
        container.method_5447(22, luck);

        class_1799 luck2 = new class_1799(class_1802.field_8557);
        String eventLuck = EventLuckManager.formatEventLuck();
        setName(luck2, "§7Event bonus: §f" + eventLuck + "  §8|  §7Total: §f" + totalLuck);
        container.method_5447(31, luck2);

        class_1799 info = new class_1799(class_1802.field_8251);
        setName(info, "§eInfo");
        container.method_5447(24, info);

        class_1799 cd = new class_1799(class_1802.field_8660);
        double mul = VipManager.getDungeonCooldownMultiplier(viewer);
        // These are exact double comparisons. Only 1.0 and VIP1's 0.90 have their own labels, and any
        // other multiplier shows the third text.
        String cdTxt = (mul == 1.0) ? "§7Dungeon CD: §f0%" : (mul == 0.90 ? "§7Dungeon CD: §a-10%" : "§7Dungeon CD: §b-25%");
        setName(cd, cdTxt);
        container.method_5447(40, cd);

        class_1799 hint = new class_1799(class_1802.field_8407);
        setName(hint, "§7Tip: VIP menu má nastavení a auto-claim daily");
        container.method_5447(42, hint);
    }

    /**
     * st.get creates an all-zero entry for a viewer with no stats yet, so a first view shows 0 for
     * every counter; that lookup does not call method_80, unlike the inc methods.
     */
    private void buildStats() {
        MinecraftServer server = viewer.field_13995;
        ProfileStatsState st = ProfileStatsState.get(server);
        ProfileStatsState.PlayerStats ps = st.get(viewer.method_5667());

        class_1799 title = new class_1799(class_1802.field_8407);
        setName(title, "§eStatistiky");
        container.method_5447(13, title);

        class_1799 ev = new class_1799(class_1802.field_8397);
        setName(ev, "§6Event drops: §f" + ps.eventDrops);
        container.method_5447(20, ev);

        class_1799 dg = new class_1799(class_1802.field_8371);
        // Runs, wins and fails are separate counters, and incDungeonRun raises runs together with
        // exactly one of the other two.
        setName(dg, "§7Dungeons: §f" + ps.dungeonRuns + " §8(wins " + ps.dungeonWins + ", fails " + ps.dungeonFails + ")");
        container.method_5447(22, dg);

        class_1799 dl = new class_1799(class_1802.field_8106);
        setName(dl, "§eDaily claimed: §f" + ps.dailyClaims);
        container.method_5447(24, dl);

        class_1799 note = new class_1799(class_1802.field_8529);
        setName(note, "§7(Staty se plní voláním API – přidáme hooky do eventů/dungeonů)");
        container.method_5447(40, note);
    }

    private void buildBadges() {
        VipManager.VipTier tier = VipManager.getVipTier(viewer);

        class_1799 title = new class_1799(class_1802.field_8448);
        setName(title, "§eBadges");
        container.method_5447(13, title);

        class_1799 b1 = new class_1799(class_1802.field_8295);
        setName(b1, "§aSupporter");
        container.method_5447(20, b1);

        class_1799 b2 = new class_1799(class_1802.field_8463);
        // VIP unlocks for any tier but NONE, while ELITE unlocks only for VIP2, so a VIP1 player
        // sees VIP unlocked and ELITE locked.
        setName(b2, tier == VipManager.VipTier.NONE ? "§7VIP (locked)" : "§6VIP");
        container.method_5447(22, b2);

        class_1799 b3 = new class_1799(class_1802.field_8477);
        setName(b3, tier == VipManager.VipTier.VIP2 ? "§bELITE" : "§7ELITE (locked)");
        container.method_5447(24, b3);

        class_1799 hint = new class_1799(class_1802.field_8407);
        setName(hint, "§7Badges jsou kosmetické a jen pro profil");
        container.method_5447(40, hint);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (!(player instanceof class_3222 sp)) { super.method_7593(slotIndex, button, actionType, player); return; }

        if (slotIndex < 0 || slotIndex >= W * H) { super.method_7593(slotIndex, button, actionType, player); return; }

        if (slotIndex == 0) { page = Page.OVERVIEW; rebuild(); return; }
        if (slotIndex == 2) { page = Page.STATS; rebuild(); return; }
        if (slotIndex == 4) { page = Page.BADGES; rebuild(); return; }
        // Slot 8 calls method_7346 on the player and leaves page unchanged.
        if (slotIndex == 8) { sp.method_7346(); return; }
    }

    /**
     * Only the player the menu was built for passes this check.
     */
    @Override public boolean method_7597(class_1657 player) { return player == viewer; }
    /**
     * Returns field_8037 for every index, the same value fillGlass uses to empty a slot.
     */
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
