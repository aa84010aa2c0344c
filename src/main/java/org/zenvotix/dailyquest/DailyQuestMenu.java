/*
 * Builds a 27-slot chest-style menu for one viewer and town. Its slots hold only item icons, which
 * stand for header info, three quest slots and close and refresh buttons. provider wraps create in
 * a class_747 so the menu can be opened, and the constructor calls rebuild. rebuild reads
 * assignments, quest definitions and the viewer's progress through DailyQuestManager, using
 * today's date in the fixed ZONE. Clicks never move items: a quest icon triggers claimSilent and
 * then a rebuild, so the icons show the state after the click.
 */
package org.zenvotix.dailyquest;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class DailyQuestMenu extends class_1707 {

    public static final int ROWS = 3;
    /**
     * ROWS 3 gives SIZE 27, so slot indices run 0..26, and the fixed positions 0, 8, 11, 13, 15,
     * 18 and 26 used below all fall inside that range.
     */
    public static final int SIZE = ROWS * 9;

    private static final ZoneId ZONE = ZoneId.of("Europe/Prague");

    private final class_1263 container;
    private final class_3222 viewer;
    private final String townId;
    private final MinecraftServer server;

    /**
     * The lambda captures player, so the menu's viewer is always the player passed here, while the
     * factory's inv argument supplies the inventory part of the menu.
     */
    public static class_747 provider(MinecraftServer server, class_3222 player, String townId) {
        class_2561 title = class_2561.method_43470("§6Daily Quests §8— §e" + townId);
        return new class_747((syncId, inv, p) -> create(syncId, inv, server, player, townId), title);
    }

    public static DailyQuestMenu create(int syncId, class_1661 inv, MinecraftServer server, class_3222 viewer, String townId) {
        return new DailyQuestMenu(syncId, inv, new class_1277(SIZE), server, viewer, townId);
    }

    private DailyQuestMenu(int syncId, class_1661 playerInventory, class_1263 container, MinecraftServer server, class_3222 viewer, String townId) {
        super(class_3917.field_17326, syncId, playerInventory, container, ROWS);
        this.container = container;
        this.server = server;
        this.viewer = viewer;
        // A null or blank town falls back to "default", but provider builds its title from the raw
        // value before this fallback applies.
        this.townId = (townId == null || townId.isBlank()) ? "default" : townId;

        rebuild();
    }

    private void rebuild() {
        // Clearing all 27 slots first means that every slot not set below shows nothing after each
        // rebuild.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, class_1799.field_8037);

        LocalDate today = LocalDate.now(ZONE);

        // header info
        set(0, named(class_1802.field_8895, "§eMěsto: §f" + townId));
        set(8, named(class_1802.field_8557, "§7Datum: §f" + today));
        set(18, named(class_1802.field_8077, "§cZavřít"));

        // Quest slots 0..2 mapped to GUI positions 11, 13, 15 (middle row)
        int[] guiSlots = new int[]{11, 13, 15};
        List<DailyQuestManager.Assignment> assigns = DailyQuestManager.getAssignmentsForTown(server, townId);

        for (int i = 0; i < guiSlots.length; i++) {
            int gui = guiSlots[i];
            int questSlot = i;

            // Assignments are matched by slot number. If several share a slot, only the first in
            // list order is shown, and a slot with none shows the Empty placeholder.
            DailyQuestManager.Assignment a = assigns.stream().filter(x -> x.slot == questSlot).findFirst().orElse(null);
            if (a == null) {
                set(gui, named(class_1802.field_8871, "§7Empty"));
                continue;
            }

            DailyQuestManager.QuestDef def = DailyQuestManager.getDef(a.questId);
            if (def == null) {
                set(gui, named(class_1802.field_8077, "§cMissing def: " + a.questId));
                continue;
            }

            // The row is null when the viewer has no progress yet, and then progress reads 0 and
            // both flags false.
            DailyQuestDatabase.ProgressRow pr = DailyQuestManager.getProgressRow(viewer, today, townId, questSlot);
            int prog = (pr != null) ? pr.progress() : 0;
            boolean completed = (pr != null) && pr.completed();
            boolean claimed = (pr != null) && pr.claimed();

            class_1799 icon = switch (def.type) {
                case CATCH -> new class_1799(class_1802.field_8378);
                case FAINT -> new class_1799(class_1802.field_8371);
                default -> new class_1799(class_1802.field_8407);
            };

            // Claimed takes precedence. A quest also shows as claimable once progress reaches
            // targetAmount even if completed is false, for example progress 5 of 5.
            String status;
            if (claimed) status = "§aCLAIMED";
            else if (completed || prog >= def.targetAmount) status = "§eCLICK TO CLAIM";
            else status = "§7" + prog + "§7/§f" + def.targetAmount;

            icon.method_57379(class_9334.field_49631, class_2561.method_43470("§f" + def.title + " §8— " + status));
            set(gui, icon);
        }

        set(26, named(class_1802.field_8777, "§aRefresh"));
    }

    private void set(int slot, class_1799 stack) { container.method_5447(slot, stack); }

    private static class_1799 named(class_1792 item, String name) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return s;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player) {
        // Clicks by a player that is not a class_3222, and clicks outside the 27 menu slots, go to
        // the default handling. Every other menu-slot click is consumed here, so no icon can be
        // picked up.
        if (!(player instanceof class_3222 sp)) { super.method_7593(slotIndex, button, clickType, player); return; }
        if (slotIndex < 0 || slotIndex >= SIZE) { super.method_7593(slotIndex, button, clickType, player); return; }

        // Slot 18 closes the screen, and slot 26 rebuilds the icons without claiming anything.
        if (slotIndex == 18) { sp.method_7346(); return; }
        if (slotIndex == 26) { rebuild(); return; }

        // Maps GUI positions back to quest slots, the reverse of guiSlots in rebuild. Any other
        // menu slot, such as a header icon, maps to -1 and does nothing.
        int questSlot = switch (slotIndex) {
            case 11 -> 0;
            case 13 -> 1;
            case 15 -> 2;
            default -> -1;
        };
        if (questSlot >= 0) {
            // requireNonNull throws if method_5682 returns null. A false result means nothing was
            // claimed, and the rebuild runs either way so the status line stays current.
            boolean ok = DailyQuestManager.claimSilent(Objects.requireNonNull(sp.method_5682()), sp, townId, questSlot);
            if (!ok) sp.method_43496(class_2561.method_43470("§cNemáš splněno / už claimnuto."));
            rebuild();
        }
    }

    /** A shift-click moves nothing: the menu slots hold only icons that each rebuild replaces. */
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
