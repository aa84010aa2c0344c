// Stand-in for Fabric API's ItemGroupEvents: listeners that add entries to a tab, by its key.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_2960, Event<ModifyEntries>> EVENTS = new HashMap<>();

    private ItemGroupEvents() {}

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> key) {
        return EVENTS.computeIfAbsent(key.method_29177(), k -> EventFactory.createArrayBacked(ModifyEntries.class, ls -> e -> { for (var l : ls) l.modifyEntries(e); }));
    }

    /** The listeners of a tab by its id, or null. */
    public static Event<ModifyEntries> of(class_2960 id) { return EVENTS.get(id); }

    @FunctionalInterface
    public interface ModifyEntries { void modifyEntries(FabricItemGroupEntries entries); }
}
