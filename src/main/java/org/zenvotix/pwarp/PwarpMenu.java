/*
 * Shows a 9x6 menu that lists the viewer's own warps first and other players' public warps after
 * them. Hint items sit in the top row, warps in rows two to five, and paging controls in the
 * bottom row. The constructor copies both lists from PwarpData once, and rebuildGui redraws the
 * container from those copies and the current page while recording which composite warp key each
 * slot holds. method_7593 uses that slot map on each click: arrows change the page, a shift-click
 * on an owned warp flips its visibility, and a plain click teleports. Dungeon checks block use
 * while inside a dungeon and block warps that point into the dungeon dimension.
 */
package org.zenvotix.pwarp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

import org.zenvotix.dungeon.DungeonDimensionManager;
import org.zenvotix.dungeon.DungeonInstanceManager;

public class PwarpMenu extends class_1703 {
    private static final int W = 9;
    private static final int H = 6;
    /**
     * Matches the four rows between the hint row and the control row: slots 9 to 44 are exactly
     * 36.
     */
    private static final int PAGE_SIZE = 36;
    private final class_3222 viewer;
    private int page;
    private final class_1277 container;
    /**
     * Holds keys for the current page only. Hint, filler, arrow and empty slots have no key, so
     * clicks on them do nothing.
     */
    private final Map<Integer, String> slotToWarpKey = new HashMap<>();
    /**
     * Both lists are copied once at construction. Paging reuses them without rereading PwarpData,
     * while a click looks the warp up again by key.
     */
    private final List<PwarpData.WarpEntry> owned;
    private final List<PwarpData.WarpEntry> publics;

    public PwarpMenu(int syncId, class_1661 viewerInv, class_3222 viewer, int page) {
        super(class_3917.field_17327, syncId);
        this.viewer = viewer;
        // A negative page becomes 0. A page that is too large is clamped in rebuildGui once the
        // total is known.
        this.page = Math.max(0, page);

        PwarpData data = PwarpData.get(viewer.method_5682());
        this.owned = new ArrayList<>(data.listOwned(viewer.method_5667()));
        List<PwarpData.WarpEntry> allPub = data.listPublicAll();
        this.publics = new ArrayList<>();
        for (PwarpData.WarpEntry w : allPub) {
            if (w == null) continue;
            if (!w.isPublic) continue;
            // Leaves out the viewer's own public warps, which already appear in owned, so no warp
            // is listed twice.
            if (w.ownerUuid != null && w.ownerUuid.equals(viewer.method_5667())) continue;
            this.publics.add(w);
        }

        // Holds W * H = 54 slots.
        this.container = new class_1277(54);

        rebuildGui();

        // container slots
        int startX = 8;
        int startY = 18;
        int slotSize = 18;

        for (int row = 0; row < H; row++) {
            for (int col = 0; col < W; col++) {
                int idx = row * W + col;
                // Menu slot idx is the same as container index idx, so menu slots 0 to 53 map one
                // to one. Both overrides return false for any player and any stack.
                this.method_7621(new class_1735(container, idx, startX + col * slotSize, startY + row * slotSize) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }

                    @Override
                    public boolean method_7680(class_1799 stack) {
                        return false;
                    }
                });
            }
        }

        // The player inventory starts 14 pixels below the grid: 18 + 6 * 18 + 14 = 140. The hotbar
        // starts 58 below that, at 198.
        int invY = startY + H * slotSize + 14;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 become menu slots 54 to 80, and hotbar indices 0 to 8
                // become 81 to 89. method_7593 hands clicks on these to super.
                this.method_7621(new class_1735(viewerInv, col + row * 9 + 9, startX + col * slotSize, invY + row * slotSize));
            }
        }

        for (int hot = 0; hot < 9; hot++) {
            this.method_7621(new class_1735(viewerInv, hot, startX + hot * slotSize, invY + 58));
        }
    }

    private static void setName(class_1799 stack, String legacyText) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(legacyText));
    }

    /**
     * Any failure in the dungeon check counts as not in a dungeon, so the menu stays usable.
     */
    private static boolean isInDungeonNow(class_3222 p) {
        try {
            return DungeonInstanceManager.isInDungeon(p);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Compares the stored id string with the toString form of the dungeon dimension id. A null id
     * counts as outside the dungeon.
     */
    private static boolean isDungeonDimId(String dimId) {
        if (dimId == null) return false;
        return DungeonDimensionManager.DUNGEON_DIMENSION_ID.toString().equals(dimId);
    }

    private void rebuildGui() {
        // Clears the key map and every slot first, so nothing from the previous page is left
        // behind.
        slotToWarpKey.clear();

        for (int i = 0; i < container.method_5439(); i++) {
            container.method_5447(i, class_1799.field_8037);
        }

        // Header info
        class_1799 info = new class_1799(class_1802.field_8529);
        setName(info, "§ePWarpy: §fowned §7+ §bpublic");
        container.method_5447(4, info);

        // Hint items
        class_1799 tip = new class_1799(class_1802.field_8407);
        setName(tip, "§7Klik = TP • SHIFT klik (owned) = toggle public");
        container.method_5447(0, tip);

        class_1799 tip2 = new class_1799(class_1802.field_8448);
        setName(tip2, "§7Rename: §e/pwarp rename <old> <new>");
        container.method_5447(1, tip2);

        class_1799 tip3 = new class_1799(class_1802.field_8634);
        setName(tip3, "§7Set: §e/pwarp set <name>  §7•  Public: §e/pwarp public <name> on|off");
        container.method_5447(2, tip3);

        int total = owned.size() + publics.size();
        // For example, 40 warps give ceil(40 / 36) = 2 pages. 0 warps give 0, which is raised to 1
        // so the label reads 1/1.
        int maxPages = (int) Math.ceil(total / (double) PAGE_SIZE);
        if (maxPages <= 0) maxPages = 1;
        // Pulls a page that is too high back to the last one; a requested page 5 with 2 pages
        // shows page index 1.
        if (page >= maxPages) page = maxPages - 1;

        class_1799 prev = new class_1799(class_1802.field_8107); // arrow
        setName(prev, page > 0 ? "§a<< Předchozí" : "§7<< Předchozí");
        // The bottom row starts at 9 * 5 = 45: the previous arrow is at 45, the page label at 49,
        // the next arrow at 53, and fillers at 46 to 48 and 50 to 52. The green or grey arrow name
        // only shows whether paging is possible; the click handler checks again.
        container.method_5447(9 * (H - 1) + 0, prev);

        class_1799 pageIt = new class_1799(class_1802.field_8557);
        setName(pageIt, "§eStránka: §f" + (page + 1) + "§7/§f" + maxPages + "  §7(§f" + total + "§7)");
        container.method_5447(9 * (H - 1) + 4, pageIt);

        class_1799 next = new class_1799(class_1802.field_8107); // arrow
        setName(next, (page + 1) < maxPages ? "§aDalší >>" : "§7Další >>");
        container.method_5447(9 * (H - 1) + 8, next);

        for (int i = 9 * (H - 1) + 1; i <= 9 * (H - 1) + 7; i++) {
            if (i == (9 * (H - 1) + 4)) continue;
            class_1799 filler = new class_1799(class_1802.field_8871);
            setName(filler, " ");
            container.method_5447(i, filler);
        }

        // Owned warps always come first. With 40 owned and 10 public warps, page two shows owned
        // warps 36 to 39 and then all 10 public ones.
        List<PwarpData.WarpEntry> combined = new ArrayList<>(owned.size() + publics.size());
        combined.addAll(owned);
        combined.addAll(publics);

        int from = page * PAGE_SIZE;
        int to = Math.min(combined.size(), from + PAGE_SIZE);

        int slot = 9; // start at second row
        for (int i = from; i < to; i++) {
            PwarpData.WarpEntry w = combined.get(i);
            if (w == null) continue;

            // Owned entries show their PUBLIC/PRIVATE state. Other entries show the owner name, or
            // "?" when it is missing or blank.
            boolean mine = w.ownerUuid != null && w.ownerUuid.equals(viewer.method_5667());

            class_1799 it = new class_1799(mine ? class_1802.field_8634 : class_1802.field_27063);
            String owner = (w.ownerName == null || w.ownerName.isBlank()) ? "?" : w.ownerName;
            String pubTag = w.isPublic ? "§bPUBLIC" : "§7PRIVATE";

            if (mine) {
                setName(it, "§f" + w.nameKey + " §7(" + pubTag + "§7)");
            } else {
                setName(it, "§b" + w.nameKey + " §7(§f" + owner + "§7)");
            }
            container.method_5447(slot, it);

            // The slot keeps the composite key, not the entry, so a click resolves the current
            // stored warp.
            slotToWarpKey.put(slot, PwarpData.key(w.ownerUuid, w.nameKey));
            slot++;
            if (slot > 44) break; // reserve bottom row for controls
        }

        // The barrier sits in slot 22, the middle of the warp area, and appears only when both
        // lists are empty.
        if (total == 0) {
            class_1799 none = new class_1799(class_1802.field_8077); // barrier
            setName(none, "§7Žádné warpy. §e/pwarp set <name>");
            container.method_5447(22, none);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            super.method_7593(slotIndex, button, clickType, player);
            return;
        }
        class_3222 sp = (class_3222) player;

        if (isInDungeonNow(sp)) {
            sp.method_7353(class_2561.method_43470("§cV dungeonu nelze používat /pwarp."), true);
            sp.method_7346();
            return;
        }

        // Arrow clicks never reach the warp lookup. On the first or last page they do nothing.
        if (slotIndex == 9 * (H - 1) + 0) {
            if (page > 0) {
                page--;
                rebuildGui();
            }
            return;
        }
        if (slotIndex == 9 * (H - 1) + 8) {
            int total = owned.size() + publics.size();
            // Uses the same page count as rebuildGui, so Next stops on the last page.
            int maxPages = (int) Math.ceil(total / (double) PAGE_SIZE);
            if (maxPages <= 0) maxPages = 1;
            if (page + 1 < maxPages) {
                page++;
                rebuildGui();
            }
            return;
        }

        // Indices outside the 54 container slots, such as the player inventory or a click outside
        // the window, get default handling. Container slots never reach super.
        if (slotIndex < 0 || slotIndex >= 9 * H) {
            super.method_7593(slotIndex, button, clickType, player);
            return;
        }

        String key = slotToWarpKey.get(slotIndex);
        if (key == null) return;

        PwarpData data = PwarpData.get(sp.method_5682());
        // Looking the warp up again means a deleted warp is reported instead of teleporting to the
        // copied entry. The redraw still uses the copied lists.
        PwarpData.WarpEntry w = data.getByCompositeKey(key);
        if (w == null) {
            sp.method_7353(class_2561.method_43470("§cWarp už neexistuje."), true);
            rebuildGui();
            return;
        }

        boolean mine = w.ownerUuid != null && w.ownerUuid.equals(sp.method_5667());

        // SHIFT-click toggles public/private for owned warps
        if (mine && clickType == class_1713.field_7794) {
            w.isPublic = !w.isPublic;
            // w is the stored object, so the flip is already in the map. upsertWarp puts it back
            // under the same key and calls method_80, and the rebuilt label reflects the change
            // when the owned copy holds that same object.
            data.upsertWarp(w);
            sp.method_7353(class_2561.method_43470(w.isPublic ? ("§aPwarp §f" + w.nameKey + " §aje teď §bPUBLIC§a.") : ("§aPwarp §f" + w.nameKey + " §aje teď §7PRIVATE§a.")), true);
            rebuildGui();
            return;
        }

        // Normal click teleports

        // Warps located in the dungeon dimension cannot be used
        if (isDungeonDimId(w.dimensionId)) {
            sp.method_7353(class_2561.method_43470("§cNa pwarp v dungeon dimenzi nelze teleportovat."), true);
            return;
        }

        class_3218 target = PwarpData.resolveLevel(sp.method_5682(), w.dimensionId);
        if (target == null) {
            sp.method_7353(class_2561.method_43470("§cNelze najít dimenzi: §f" + w.dimensionId), true);
            return;
        }

        // The menu closes only once the target level has been found, so a failed lookup leaves it
        // open.
        sp.method_7346();
        sp.method_14251(target, w.x, w.y, w.z, w.yaw, w.pitch);
        sp.field_6017 = 0f;
        // The owner suffix is dropped when the owner name is missing or blank.
        String ownerTxt = (w.ownerName == null || w.ownerName.isBlank()) ? "" : ("§7 • §f" + w.ownerName);
        sp.method_7353(class_2561.method_43470("§aTeleport: §f" + w.nameKey + ownerTxt), true);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return player == viewer;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }
}
