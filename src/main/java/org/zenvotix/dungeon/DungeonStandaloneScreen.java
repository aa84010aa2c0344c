/*
 * Client-side screen that lists dungeon entries sent by the server, lets the player pick one and
 * asks the server to enter it. applyServerData replaces a static cache, sorted by id, that every
 * instance reads, so data arriving while the screen is open appears on the next frame. Fresh data
 * is requested when the screen initialises and from the refresh button. Wheel, arrow buttons and
 * clicks move `selected` and `scrollOffset` over that cache, and render clamps both each frame
 * before drawing the list and a detail pane whose reward lines become item icons with tooltips.
 * Entering needs an unlocked, available entry with no cooldown and no run in progress, and the
 * same test drives the enter button's state during render.
 */
package org.zenvotix.dungeon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class DungeonStandaloneScreen extends class_437 {

    // Cache dat ze serveru (jednoduchá, stačí pro výběr dungeonu)
    private static List<DungeonGuiDataPayload.Entry> CACHE = new ArrayList<>();
    /**
     * Mirrors the payload's run flag and current dungeon id. While the flag is true, entering is
     * refused and the row whose id equals CACHE_CUR_ID shows RUN.
     */
    private static boolean CACHE_IN_RUN = false;
    private static String CACHE_CUR_ID = "";
    /**
     * Copies into a new list instead of sorting the payload's list in place. A null entry list
     * becomes empty and a null current id becomes "", so later equals calls and string
     * concatenation never see null. Open screens keep their indices, which render clamps to the
     * new size.
     */
    public static void applyServerData(DungeonGuiDataPayload payload) {
        CACHE = new ArrayList<>(payload.entries() == null ? List.of() : payload.entries());
        CACHE.sort(Comparator.comparing(DungeonGuiDataPayload.Entry::id));
        CACHE_IN_RUN = payload.inRun();
        CACHE_CUR_ID = payload.currentDungeonId() == null ? "" : payload.currentDungeonId();
    }

    /**
     * Does nothing when the client instance is null. Each call builds a new screen, so selection
     * and scroll start at 0.
     */
    public static void open() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.method_1507(new DungeonStandaloneScreen());
    }

    /**
     * Index into CACHE. It can be out of range after the cache is replaced, so every reader clamps
     * it before use.
     */
    private int selected = 0; // index v CACHE
    /**
     * Index of the first visible row, kept within 0..max(0, size - LIST_ROWS). With 10 entries and
     * 7 rows it ranges over 0..3.
     */
    private int scrollOffset = 0; // posun seznamu

    private class_4185 btnEnter;
    private class_4185 btnClose;
    private class_4185 btnRefresh;

    // Scroll tlačítka u seznamu dungeonů
    private class_4185 btnUp;
    private class_4185 btnDown;

    // layout
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 200;

    /**
     * The list is LIST_ROWS * ROW_H = 126 px tall. Init, both mouse handlers and render each
     * recompute the same list geometry, so a layout change must be made in all of them.
     */
    private static final int LIST_ROWS = 7;
    private static final int ROW_H = 18;

    // reward icon layout
    private static final int REWARD_ICON_SIZE = 16;
    private static final int REWARD_ICON_PAD = 4;

    public DungeonStandaloneScreen() {
        super(class_2561.method_43470("Dungeony"));
    }

    @Override
    protected void method_25426() {
        // vypni případný post-processing efekt
        try {
            class_310.method_1551().field_1773.method_3207();
        } catch (Throwable ignored) { }

        // The bottom buttons sit 40 px above the lower edge, around the centre: refresh at cx-170,
        // close at cx-45 and enter at cx+80, each 90 wide.
        int cx = this.field_22789 / 2;
        int by = this.field_22790 - 40;

        btnRefresh = class_4185.method_46430(class_2561.method_43470("Obnovit"), b -> {
            try {
                ClientPlayNetworking.send(new DungeonGuiRequestPayload());
            } catch (Throwable ignored) { }
        }).method_46434(cx - 170, by, 90, 20).method_46431();

        btnClose = class_4185.method_46430(class_2561.method_43470("Zav\u0159\u00edt"), b -> method_25419())
                .method_46434(cx - 45, by, 90, 20).method_46431();

        btnEnter = class_4185.method_46430(class_2561.method_43470("Vstoupit"), b -> enterSelected())
                .method_46434(cx + 80, by, 90, 20).method_46431();

        // layout pro mini seznam
        int px = cx - PANEL_W / 2;
        // The panel is centred on screen. The list starts 12 px right and 38 px down from the
        // panel's top-left corner, the same offsets the mouse handlers and render use.
        int py = this.field_22790 / 2 - PANEL_H / 2;

        int listX = px + 12;
        int listY = py + 38;
        int listW = 140;

        // ▲ nad seznam, ▼ pod seznam
        btnUp = class_4185.method_46430(class_2561.method_43470("\u25b2"), b -> scrollBy(-1))
                .method_46434(listX + listW - 18, listY - 18, 18, 18).method_46431();

        // Both arrows sit on the list's right edge: up just above the first row, down just below
        // the last row at listY + 126.
        btnDown = class_4185.method_46430(class_2561.method_43470("\u25bc"), b -> scrollBy(1))
                .method_46434(listX + listW - 18, listY + (LIST_ROWS * ROW_H), 18, 18).method_46431();

        method_37063(btnRefresh);
        method_37063(btnClose);
        method_37063(btnEnter);
        method_37063(btnUp);
        method_37063(btnDown);

        // vyžádej čerstvá data
        try {
            // Data is requested every time this method runs. A failed send is swallowed, and the
            // previous cache stays on screen.
            ClientPlayNetworking.send(new DungeonGuiRequestPayload());
        } catch (Throwable ignored) { }
    }

    @Override
    public void method_25419() {
        // Passes null to the same call open uses, so the screen is dropped rather than replaced by
        // an earlier one.
        class_310.method_1551().method_1507(null);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Clamps the selection first, because the cache may have shrunk since it was set. The checks
     * match the expression that sets the enter button's state in renderDungeonDetailsAndRewards.
     * Any refusal returns without closing. Once the checks pass, the screen closes even if sending
     * the id threw.
     */
    private void enterSelected() {
        if (CACHE.isEmpty()) return;
        selected = class_3532.method_15340(selected, 0, CACHE.size() - 1);

        DungeonGuiDataPayload.Entry e = CACHE.get(selected);
        if (CACHE_IN_RUN) return; // v runu nelze vstoupit znovu
        if (e.locked()) return;
        if (!e.available()) return;
        if (e.cooldownLeftSeconds() > 0) return;

        try {
            ClientPlayNetworking.send(new DungeonEnterPayload(e.id()));
        } catch (Throwable ignored) { }
        method_25419();
    }

    /**
     * Moves the selection itself, not only the view, then shifts the offset just enough to keep
     * the selection visible. Example: with size 10, selected 6 and offset 0, delta +1 gives
     * selected 7. Since 7 >= 0 + 7, the offset becomes 1, and the final clamp keeps it within
     * 0..3.
     */
    private void scrollBy(int delta) {
        int size = CACHE.size();
        if (size <= 0) return;

        // posuň výběr i scroll
        selected = class_3532.method_15340(selected + delta, 0, size - 1);

        if (selected < scrollOffset) scrollOffset = selected;
        if (selected >= scrollOffset + LIST_ROWS) scrollOffset = selected - LIST_ROWS + 1;

        int maxOff = Math.max(0, size - LIST_ROWS);
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxOff);
    }

    // --- vstup: klikání + scroll v seznamu ---
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int cx = this.field_22789 / 2;
        int px = cx - PANEL_W / 2;
        int py = this.field_22790 / 2 - PANEL_H / 2;

        int listX = px + 12;
        int listY = py + 38;
        int listW = 140;
        int listH = LIST_ROWS * ROW_H;

        // The bounds include the right and bottom edges. Wheel movement outside the list is passed
        // to the parent handler.
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // A positive vertical amount moves the selection one row up. Any other value, zero
            // included, moves it one row down.
            int dir = (verticalAmount > 0) ? -1 : 1;
            scrollBy(dir);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int cx = this.field_22789 / 2;
        int px = cx - PANEL_W / 2;
        int py = this.field_22790 / 2 - PANEL_H / 2;

        int listX = px + 12;
        int listY = py + 38;
        int listW = 140;
        int listH = LIST_ROWS * ROW_H;

        if (button == 0 && mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // The row comes from the vertical distance into the list: 40 px below listY gives row
            // 2. Adding scrollOffset turns it into a cache index. Clicks on rows past the end of
            // the cache fall through to the parent handler.
            int row = (int) ((mouseY - listY) / ROW_H);
            int idx = scrollOffset + row;
            if (idx >= 0 && idx < CACHE.size()) {
                selected = idx;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // post-processing vypni i při každém renderu
        try {
            class_310.method_1551().field_1773.method_3207();
        } catch (Throwable ignored) { }

        // ztmavení
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);

        int cx = this.field_22789 / 2;
        int x = cx - PANEL_W / 2;
        int y = this.field_22790 / 2 - PANEL_H / 2;

        // panel
        ctx.method_25294(x, y, x + PANEL_W, y + PANEL_H, 0xCC0B0F16);
        ctx.method_25294(x + 6, y + 6, x + PANEL_W - 6, y + PANEL_H - 6, 0xCC111827);

        ctx.method_51433(this.field_22793, "DUNGEONY", x + 12, y + 12, 0xFFFFFFFF, false);

        if (CACHE_IN_RUN) {
            ctx.method_51433(this.field_22793, "Prob\u00edh\u00e1 dungeon: " + CACHE_CUR_ID, x + 12, y + 24, 0xFFFBBF24, false);
        }

        // list box
        int listX = x + 12;
        int listY = y + 38;
        int listW = 140;
        int listH = LIST_ROWS * ROW_H;

        // The list frame extends 2 px beyond the list on every side.
        ctx.method_25294(listX - 2, listY - 2, listX + listW + 2, listY + listH + 2, 0xCC0F172A);

        renderDungeonList(ctx, listX, listY, listW);

        // detail panel (vpravo)
        int detX = x + 160;
        int detY = y + 38;
        // The detail pane starts 160 px right of the panel edge. It is PANEL_W - 172 = 188 px wide
        // and 150 px tall.
        int detW = PANEL_W - 172;
        int detH = 150;

        ctx.method_25294(detX - 2, detY - 2, detX + detW + 2, detY + detH + 2, 0xCC0F172A);

        renderDungeonDetailsAndRewards(ctx, detX, detY, detW, detH, mouseX, mouseY);

        // draw children (buttons)
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(ctx, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * Also sets the state of the two arrow buttons. When the cache is empty, it shows loading text
     * and disables the enter button and both arrows. Clamping here keeps drawing correct after the
     * cache has been replaced by a shorter list.
     */
    private void renderDungeonList(class_332 ctx, int listX, int listY, int listW) {
        if (CACHE.isEmpty()) {
            ctx.method_51433(this.field_22793, "Na\u010d\u00edt\u00e1m...", listX + 6, listY + 6, 0xFF9CA3AF, false);
            if (btnEnter != null) btnEnter.field_22763 = false;
            if (btnUp != null) btnUp.field_22763 = false;
            if (btnDown != null) btnDown.field_22763 = false;
            return;
        }

        selected = class_3532.method_15340(selected, 0, CACHE.size() - 1);
        int maxOff = Math.max(0, CACHE.size() - LIST_ROWS);
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxOff);

        // Up is enabled only when rows are hidden above, and down only while the offset is below
        // its maximum. With 7 or fewer entries, both are disabled.
        if (btnUp != null) btnUp.field_22763 = scrollOffset > 0;
        if (btnDown != null) btnDown.field_22763 = scrollOffset < maxOff;

        for (int row = 0; row < LIST_ROWS; row++) {
            int idx = scrollOffset + row;
            int ry = listY + row * ROW_H;
            // Rows past the end of the cache are drawn as dark placeholder bars.
            if (idx >= CACHE.size()) {
                ctx.method_25294(listX, ry, listX + listW, ry + ROW_H - 2, 0x66000000);
                continue;
            }

            DungeonGuiDataPayload.Entry e = CACHE.get(idx);

            boolean sel = idx == selected;
            int bg = sel ? 0xCC1F2937 : 0x661F2937;
            ctx.method_25294(listX, ry, listX + listW, ry + ROW_H - 2, bg);

            // status / lock
            String status;
            int color;
            // The first matching status wins, in this order: current run, locked, cooldown,
            // available, otherwise NE. A locked entry that is also on cooldown therefore shows the
            // lock.
            if (CACHE_IN_RUN && e.id().equals(CACHE_CUR_ID)) {
                status = "RUN";
                color = 0xFFFBBF24;
            } else if (e.locked()) {
                status = "Z\u00c1M";
                color = 0xFFF87171;
            } else if (e.cooldownLeftSeconds() > 0) {
                status = "CD";
                color = 0xFFF97316;
            } else if (e.available()) {
                status = "OK";
                color = 0xFF34D399;
            } else {
                status = "NE";
                color = 0xFF9CA3AF;
            }

            String name = e.id();
            // Ids are cut to 14 characters so they stay clear of the status text drawn at listX +
            // listW - 26.
            if (name.length() > 14) name = name.substring(0, 14);

            ctx.method_51433(this.field_22793, name, listX + 6, ry + 5, 0xFFE5E7EB, false);
            ctx.method_51433(this.field_22793, status, listX + listW - 26, ry + 5, color, false);
        }
    }

    // --- pravý detail: level/cd/spawn + reward icons ---
    private static class RewardIcon {
        final class_1799 stack;
        final String extraLine;
        RewardIcon(class_1799 stack, String extraLine) {
            this.stack = stack;
            this.extraLine = extraLine;
        }
    }

    /**
     * Draws text lines from the top down, advancing yy by 12 or 14 px, then lays the reward icons
     * out in a grid below them. It also sets the enter button's state every frame, so the button
     * tracks whichever entry is selected.
     */
    private void renderDungeonDetailsAndRewards(class_332 ctx, int x, int y, int w, int h, int mouseX, int mouseY) {
        if (CACHE.isEmpty()) return;

        DungeonGuiDataPayload.Entry e = CACHE.get(class_3532.method_15340(selected, 0, CACHE.size() - 1));

        int yy = y + 6;
        ctx.method_51433(this.field_22793, e.id(), x + 6, yy, 0xFF93C5FD, false);
        yy += 14;

        ctx.method_51433(this.field_22793, "Levely: " + e.levelMin() + " \u2013 " + e.levelMax(), x + 6, yy, 0xFFE5E7EB, false);
        yy += 12;

        if (e.cooldownLeftSeconds() > 0) {
            ctx.method_51433(this.field_22793, "Cooldown: " + e.cooldownLeftSeconds() + "s", x + 6, yy, 0xFFF97316, false);
        } else {
            ctx.method_51433(this.field_22793, "Cooldown: \u017e\u00e1dn\u00fd", x + 6, yy, 0xFF34D399, false);
        }
        yy += 14;

        ctx.method_51433(this.field_22793, "Legenda:", x + 6, yy, 0xFFE5E7EB, false);
        yy += 12;

        // The legendary section shows "Vypnuto" when the kill count is 0 or less, or the species
        // is null or blank. Otherwise it shows species, level and kill count.
        if (e.legendaryKillsRequired() <= 0 || e.legendarySpecies() == null || e.legendarySpecies().isBlank()) {
            ctx.method_51433(this.field_22793, "Vypnuto", x + 6, yy, 0xFF9CA3AF, false);
            yy += 14;
        } else {
            ctx.method_51433(this.field_22793, e.legendarySpecies() + " (lvl " + e.legendaryLevel() + ")", x + 6, yy, 0xFFD8B4FE, false);
            yy += 12;
            ctx.method_51433(this.field_22793, "Spawn po KO: " + e.legendaryKillsRequired(), x + 6, yy, 0xFF9CA3AF, false);
            yy += 14;
        }

        // reward icons
        ctx.method_51433(this.field_22793, "Odm\u011bny:", x + 6, yy, 0xFFE5E7EB, false);
        yy += 14;

        // Reward lines are parsed again on every frame.
        List<RewardIcon> icons = parseRewardIcons(e.rewardLines());

        int startX = x + 6;
        int startY = yy;
        // Icons per row: with w = 188, (188 - 12) / 20 = 8. The max keeps at least one per row on
        // a narrow pane.
        int perRow = Math.max(1, (w - 12) / (REWARD_ICON_SIZE + REWARD_ICON_PAD));

        int col = 0;
        int row = 0;

        boolean tooltipShown = false;
        for (RewardIcon ri : icons) {
            int px = startX + col * (REWARD_ICON_SIZE + REWARD_ICON_PAD);
            int py = startY + row * (REWARD_ICON_SIZE + REWARD_ICON_PAD);

            ctx.method_51427(ri.stack, px, py);
            ctx.method_51431(this.field_22793, ri.stack, px, py);

            // tooltip only for first hovered icon
            if (!tooltipShown && mouseX >= px && mouseX <= px + REWARD_ICON_SIZE && mouseY >= py && mouseY <= py + REWARD_ICON_SIZE) {
                ctx.method_51446(this.field_22793, ri.stack, mouseX, mouseY);
                if (ri.extraLine != null && !ri.extraLine.isBlank()) {
                    var lines = this.field_22793.method_1728(class_2561.method_43470(ri.extraLine), 220);
                    ctx.method_51447(this.field_22793, lines, mouseX, mouseY + 12);
                }
                tooltipShown = true;
            }

            col++;
            if (col >= perRow) {
                col = 0;
                row++;
                // The check runs only after a row fills. It stops once the next row would start
                // below y + h - 22, so icons do not run past the pane's bottom.
                if (startY + row * (REWARD_ICON_SIZE + REWARD_ICON_PAD) > y + h - 22) break;
            }
        }

        // aktivace tlačítka Vstoupit
        if (btnEnter != null) {
            // Uses the same conditions as enterSelected, so the button is active exactly when
            // entering would go ahead.
            btnEnter.field_22763 = !CACHE_IN_RUN && !e.locked() && e.available() && e.cooldownLeftSeconds() <= 0L;
        }
    }

    /**
     * Each line is trimmed, a leading dash or • bullet and the whitespace after it are stripped,
     * and blank lines are skipped. Prefixes are tested in order (coins, item, unlock, then
     * fallback) against a lowercased copy. The original case is kept for display and for item ids.
     */
    private List<RewardIcon> parseRewardIcons(List<String> rewardLines) {
        List<RewardIcon> out = new ArrayList<>();
        if (rewardLines == null || rewardLines.isEmpty()) return out;

        for (String raw : rewardLines) {
            if (raw == null) continue;
            String s = raw.trim();
            // odstraň úvodní odrážku
            s = s.replaceFirst("^[-\u2022\\u2022]\\s*", "");
            if (s.isBlank()) continue;

            String low = s.toLowerCase();

            // Coins
            if (startsWithAny(low, "coins:", "coin:", "coins ", "coiny:", "coiny ", "coin\u016f:", "coinu:")) {
                // Takes the first run of digits: "Coins: 250 (bonus 5)" gives 250. A line with no
                // digits gives -1, which is shown as "?".
                int amount = parseFirstInt(s);
                class_1799 stack = new class_1799(class_1802.field_8397, 1);
                out.add(new RewardIcon(stack, "Coiny: +" + (amount > 0 ? amount : "?")));
                continue;
            }

            // Item: id xN
            if (startsWithAny(low, "item:", "p\u0159edm\u011bt:", "predmet:", "polo\u017eka:", "polozka:")) {
                // Only the first colon is cut, so "item: minecraft:diamond x3" leaves
                // "minecraft:diamond x3". That gives id minecraft:diamond and count 3. The last
                // token starting with x or X sets the count, and a non-numeric suffix falls back
                // to 1.
                String rest = cutAfterColon(s);
                // expects: <id> xN (optional)
                String[] parts = rest.split("\\s+");
                String id = parts.length > 0 ? parts[0].trim() : "";
                int count = 1;
                for (String p : parts) {
                    if (p.startsWith("x") || p.startsWith("X")) {
                        count = parseIntSafe(p.substring(1), 1);
                    }
                }
                class_1799 stack = itemStackFromId(id, count);
                // The tooltip shows max(1, count), while itemStackFromId separately clamps the
                // stack to 1..64.
                out.add(new RewardIcon(stack, "P\u0159edm\u011bt: " + id + " x" + Math.max(1, count)));
                continue;
            }

            // Unlock
            if (startsWithAny(low, "unlock:", "odemkne:", "odemknout:", "odem\u010den\u00ed:", "odemceni:")) {
                String unlockId = cutAfterColon(s).trim();
                class_1799 stack = new class_1799(class_1802.field_8361, 1);
                out.add(new RewardIcon(stack, "Odemkne: " + unlockId));
                continue;
            }

            // Fallback - ikona s textem řádku
            class_1799 stack = new class_1799(class_1802.field_8407, 1);
            out.add(new RewardIcon(stack, s));
        }

        return out;
    }

    private static boolean startsWithAny(String low, String... prefixes) {
        for (String p : prefixes) {
            if (low.startsWith(p)) return true;
        }
        return false;
    }

    /**
     * Without a colon, the whole trimmed string is returned.
     */
    private static String cutAfterColon(String s) {
        int i = s.indexOf(':');
        if (i < 0) return s.trim();
        return s.substring(i + 1).trim();
    }

    /**
     * Resolves the id through the item registry. An unparsable id, an unknown id, the item
     * field_8162 or any throwable each yield a single field_8077 stack as a placeholder. The count
     * is clamped to 1..64.
     */
    private static class_1799 itemStackFromId(String id, int count) {
        try {
            class_2960 rl = class_2960.method_12829(id);
            if (rl == null) return new class_1799(class_1802.field_8077, 1);
            Optional<class_1792> opt = class_7923.field_41178.method_17966(rl);
            if (opt.isEmpty()) return new class_1799(class_1802.field_8077, 1);
            class_1792 item = opt.get();
            if (item == class_1802.field_8162) return new class_1799(class_1802.field_8077, 1);
            int c = Math.max(1, Math.min(64, count));
            return new class_1799(item, c);
        } catch (Throwable ignored) {
            return new class_1799(class_1802.field_8077, 1);
        }
    }

    /**
     * Collects only the first run of consecutive digits and ignores signs, so "-5" gives 5. A run
     * too long for an int fails in parseIntSafe and gives -1.
     */
    private static int parseFirstInt(String s) {
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                sb.append(ch);
                found = true;
            } else if (found) {
                break;
            }
        }
        return parseIntSafe(sb.toString(), -1);
    }

    /**
     * Trims before parsing. Returns def for null, blank or unparsable input instead of throwing.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            if (s == null || s.isBlank()) return def;
            return Integer.parseInt(s.trim());
        } catch (Throwable ignored) {
            return def;
        }
    }
}
