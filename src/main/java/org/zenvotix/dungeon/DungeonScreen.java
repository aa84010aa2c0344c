/*
 * Client screen that lists the dungeons sent by the server and lets the player enter one. Server
 * data arrives through the static applyServerData and is held in static fields shared by every
 * instance, so a payload that arrives while the screen is open shows on the next frame. Opening
 * the screen asks the server for fresh data, the arrow buttons move a selection through a six-row
 * window, and the enter button sends the selected id. Entering needs the player to be outside a
 * run and the entry to be unlocked, available and off cooldown; the same four checks set the
 * button's active state each frame.
 */
package org.zenvotix.dungeon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_465;

/** Client-only GUI. */
public class DungeonScreen extends class_465<DungeonMenu> {

    /** Latest synced server data (NOT cached on disk). */
    private static List<DungeonGuiDataPayload.Entry> CACHE = new ArrayList<>();

    /**
     * Run status from the last payload; CACHE_IN_RUN blocks entering any dungeon.
     */
    private static boolean CACHE_IN_RUN = false;
    private static String CACHE_CUR_ID = "";
    private static int CACHE_KOS = 0;
    private static int CACHE_KO_NEED_LEG = 0;
    private static int CACHE_LEG_DEFEATED = 0;
    private static int CACHE_LEG_KILLS_REQ = 0;

    public static void applyServerData(DungeonGuiDataPayload p) {
        // A null entry list becomes an empty one; the entries are copied into a new list before
        // sorting.
        CACHE = new ArrayList<>(p.entries() == null ? List.of() : p.entries());
        // sort by id so it's stable even if server changes the order
        CACHE.sort(Comparator.comparing(DungeonGuiDataPayload.Entry::id));

        CACHE_IN_RUN = p.inRun();
        CACHE_CUR_ID = p.currentDungeonId() == null ? "" : p.currentDungeonId();
        CACHE_KOS = p.currentKOs();
        CACHE_KO_NEED_LEG = p.koNeededForLegend();
        CACHE_LEG_DEFEATED = p.legendaryDefeatedCount();
        CACHE_LEG_KILLS_REQ = p.legendaryKillsRequired();
    }

    /**
     * selectedIndex points into the sorted CACHE; scrollOffset is the index of the first of the
     * six visible rows.
     */
    private int selectedIndex = 0;
    private int scrollOffset = 0;

    private class_4185 btnUp;
    private class_4185 btnDown;
    private class_4185 btnEnter;
    private class_4185 btnRefresh;
    private class_4185 btnClose;

    public DungeonScreen(DungeonMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        // Panel size, 220 by 184, used for every position below.
        this.field_2792 = 220;
        this.field_2779 = 184;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // request fresh data every time the GUI is opened
        requestServerData();

        // Top-left corner of the panel; all buttons are placed relative to it.
        int x = field_2776;
        int y = field_2800;

        // scroll buttons
        btnUp = class_4185.method_46430(class_2561.method_43470("▲"), b -> scroll(-1))
                .method_46434(x + 10, y + 22, 18, 18).method_46431();
        // Sits at y+130, just below the six list rows, which start at y+42 and are spaced 14
        // apart.
        btnDown = class_4185.method_46430(class_2561.method_43470("▼"), b -> scroll(1))
                .method_46434(x + 10, y + 22 + 108, 18, 18).method_46431();

        btnRefresh = class_4185.method_46430(class_2561.method_43470("Obnovit"), b -> requestServerData())
                .method_46434(x + 10, y + field_2779 - 24, 70, 18).method_46431();

        btnClose = class_4185.method_46430(class_2561.method_43470("Zavřít"), b -> this.method_25419())
                .method_46434(x + field_2792 / 2 - 35, y + field_2779 - 24, 70, 18).method_46431();

        btnEnter = class_4185.method_46430(class_2561.method_43470("Vstoupit"), b -> sendEnterSelected())
                .method_46434(x + field_2792 - 80, y + field_2779 - 24, 70, 18).method_46431();

        method_37063(btnUp);
        method_37063(btnDown);
        method_37063(btnRefresh);
        method_37063(btnClose);
        method_37063(btnEnter);
    }

    private void requestServerData() {
        try {
            // Send failures are ignored; the screen keeps showing the old cache.
            ClientPlayNetworking.send(new DungeonGuiRequestPayload());
        } catch (Throwable ignored) {
        }
    }

    private void scroll(int dir) {
        int visible = 6;
        int size = CACHE.size();
        if (size == 0) return;

        // Example: 10 entries with the selection at 5 and offset 0; scrolling down selects 6 and
        // moves the offset to 1.
        selectedIndex = class_3532.method_15340(selectedIndex + dir, 0, size - 1);
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + visible) scrollOffset = selectedIndex - visible + 1;

        scrollOffset = class_3532.method_15340(scrollOffset, 0, Math.max(0, size - visible));
    }

    private DungeonGuiDataPayload.Entry selected() {
        if (CACHE.isEmpty()) return null;
        // Clamped because a refresh can shrink the list below the current selection.
        return CACHE.get(class_3532.method_15340(selectedIndex, 0, CACHE.size() - 1));
    }

    private void sendEnterSelected() {
        DungeonGuiDataPayload.Entry e = selected();
        if (e == null) return;
        // Same checks as the enter button's active state, repeated here before sending.
        if (CACHE_IN_RUN) return;
        if (e.locked()) return;
        if (!e.available()) return;
        if (e.cooldownLeftSeconds() > 0) return;

        ClientPlayNetworking.send(new DungeonEnterPayload(e.id()));
        // Closes the screen once the request is sent.
        this.method_25419();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
        // The panel and all text are drawn before the widgets, so the buttons appear on top.
        this.method_2389(g, delta, mouseX, mouseY);

        // render widgets
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 r) {
                r.method_25394(g, mouseX, mouseY, delta);
            }
        }

        this.method_2380(g, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 g, float delta, int mouseX, int mouseY) {
        int x = field_2776;
        int y = field_2800;

        g.method_25294(x, y, x + field_2792, y + field_2779, 0xCC0B0F16);
        g.method_25294(x + 6, y + 6, x + field_2792 - 6, y + field_2779 - 6, 0xCC111827);

        g.method_51433(this.field_22793, "DUNGEONY", x + 10, y + 10, 0xFFE5E7EB, false);

        int listX = x + 10;
        int listY = y + 42;

        DungeonGuiDataPayload.Entry e = selected();
        // With no entries, only the panel and its heading are drawn.
        if (e == null) return;

        // The 6 rows of the scroll window between the scroll buttons; the selected one in amber.
        for (int i = 0; i < 6 && scrollOffset + i < CACHE.size(); i++) {
            DungeonGuiDataPayload.Entry row = CACHE.get(scrollOffset + i);
            // The selected row is amber, other available rows light and unavailable rows grey.
            g.method_51433(this.field_22793, row.id(), listX, listY + i * 14, row == e ? 0xFFFBBF24 : (row.available() ? 0xFFE5E7EB : 0xFF9CA3AF), false);
        }

        g.method_51433(this.field_22793, e.id(), x + 120, y + 34, 0xFF93C5FD, false);

        g.method_51433(this.field_22793, "Levely: " + e.levelMin() + " - " + e.levelMax(),
                x + 120, y + 46, 0xFFE5E7EB, false);

        g.method_51433(this.field_22793, "Cooldown: " + (e.cooldownLeftSeconds() > 0 ? (e.cooldownLeftSeconds() + "s") : "žádný"),
                x + 120, y + 58, 0xFFF97316, false);

        boolean canEnter = !CACHE_IN_RUN
                && !e.locked()
                && e.available()
                && e.cooldownLeftSeconds() <= 0;

        // Greys out the enter button whenever sendEnterSelected would refuse.
        btnEnter.field_22763 = canEnter;
    }

    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {}
}
