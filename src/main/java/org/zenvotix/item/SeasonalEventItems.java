/*
 * Registers a fixed set of seasonal items, each tied to a normalized event key, and keeps two
 * lookup maps that are filled while the static item fields initialize. Each item field calls
 * registerEventItem, which builds an EventItem with a stack size of 64 and the given rarity,
 * registers it under the "zenvotix" namespace, and records it in both maps. init() runs its body
 * once and sorts each event's list by registry id. The lookup methods answer from those maps.
 * EventItem adds a header with its event key, its own lines and a closing tip to the tooltip.
 */
package org.zenvotix.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Holds only static state; the private constructor keeps it from being instantiated.
 */
public final class SeasonalEventItems {

    public static final String MOD_ID = "zenvotix";

    private SeasonalEventItems() {}

    // ============================================================
    // REGISTRY (runtime)
    // ============================================================

    private static final Map<class_1792, String> ITEM_TO_EVENT = new IdentityHashMap<>();
    /**
     * Both maps must stay declared above the item fields: static initializers run in source order,
     * so moving them below would leave them null when registerEventItem runs. ITEM_TO_EVENT
     * compares by identity, so only the exact instance returned by registration matches. Each list
     * here is a mutable ArrayList keyed by normalized event key.
     */
    private static final Map<String, List<class_1792>> EVENT_TO_ITEMS = new HashMap<>();

    /**
     * Set by the first init() call so later calls skip the sort.
     */
    private static boolean initialized = false;

    // ============================================================
    // PUBLIC API
    // ============================================================

    /** Inicializace (statické položky se registrují samy). */
    public static void init() {
        // Calling any static method here first runs every item initializer, so the maps are
        // already full when the sort starts.
        if (initialized) return;
        initialized = true;

        // Stabilizace pořadí
        for (List<class_1792> items : EVENT_TO_ITEMS.values()) {
            // Each event's list is sorted by full registry id, e.g. "zenvotix:christmas_gift_box"
            // before "zenvotix:frost_cookie". The result therefore does not depend on field
            // declaration order.
            items.sort(Comparator.comparing(SeasonalEventItems::idOf));
        }
    }

    /** Vrátí event key, pokud je položka sezónní event item. */
    public static Optional<String> getEventKey(class_1792 item) {
        // An item that was never registered here, or null, gives an empty Optional.
        return Optional.ofNullable(ITEM_TO_EVENT.get(item));
    }

    /** Zjistí, zda je položka sezónní event item. */
    public static boolean isSeasonalEventItem(class_1792 item) {
        return ITEM_TO_EVENT.containsKey(item);
    }

    /** Vrátí položky daného eventu (neměnný seznam). */
    public static List<class_1792> getItemsForEvent(String eventKey) {
        // The key is trimmed and lowercased as at registration, so " Christmas " finds the
        // "christmas" list. An unknown key gives an empty immutable list; a known key gives a
        // read-only view of the backing list, which shows the order set by init().
        if (eventKey == null) return List.of();
        List<class_1792> items = EVENT_TO_ITEMS.get(normalize(eventKey));
        return items == null ? List.of() : Collections.unmodifiableList(items);
    }

    // ============================================================
    // ITEMS (tady registruješ nové EVENT itemy)
    // ============================================================

    // --- Vánoce -------------------------------------------------------------

    public static final class_1792 CHRISTMAS_GIFT_BOX = registerEventItem(
            "christmas_gift_box",
            "christmas",
            class_1814.field_8907,
            "D\u00e1rek z v\u00e1no\u010dn\u00edho eventu.",
            "Pou\u017eij v event shopu / u NPC."
    );

    /**
     * Both christmas items land in one list in declaration order until init() reorders them by id.
     */
    public static final class_1792 FROST_COOKIE = registerEventItem(
            "frost_cookie",
            "christmas",
            class_1814.field_8906,
            "Sladkost s v\u016fn\u00ed zimy.",
            "Skv\u011bl\u00e1 jako m\u011bna nebo drobn\u00e1 odm\u011bna."
    );

    // --- Dušičky ------------------------------------------------------------

    public static final class_1792 SOUL_SHARD = registerEventItem(
            "soul_shard",
            "souls",
            class_1814.field_8907,
            "St\u0159\u00edpek du\u0161e z\u00edskan\u00fd z nemrtv\u00fdch.",
            "Vym\u011bniteln\u00fd za odm\u011bny."
    );

    public static final class_1792 GRAVE_CANDLE = registerEventItem(
            "grave_candle",
            "souls",
            class_1814.field_8903,
            "Du\u0161i\u010dkov\u00e1 sv\u00ed\u010dka.",
            "Symbol klidu... nebo varov\u00e1n\u00ed."
    );

    // --- Velikonoce ---------------------------------------------------------

    public static final class_1792 EASTER_EGG = registerEventItem(
            "easter_egg",
            "easter",
            class_1814.field_8906,
            "Barevn\u00e9 velikono\u010dn\u00ed vaj\u00ed\u010dko.",
            "Sb\u00edrej a sm\u011b\u0148uj za odm\u011bny."
    );

    public static final class_1792 BUNNY_FOOT = registerEventItem(
            "bunny_foot",
            "easter",
            class_1814.field_8903,
            "Zaj\u00ed\u010dk\u016fv talisman pro \u0161t\u011bst\u00ed.",
            "Vz\u00e1cn\u00e1 eventov\u00e1 odm\u011bna."
    );

    // --- Halloween ----------------------------------------------------------

    public static final class_1792 CANDY = registerEventItem(
            "candy",
            "halloween",
            class_1814.field_8906,
            "Trick or treat!",
            "Sladkost jako eventov\u00e1 m\u011bna."
    );

    public static final class_1792 SPOOKY_TOKEN = registerEventItem(
            "spooky_token",
            "halloween",
            class_1814.field_8907,
            "Stra\u0161ideln\u00fd \u017eeton.",
            "Pou\u017e\u00edv\u00e1 se v halloween questech/obchod\u011b."
    );

    // ============================================================
    // INTERNAL REGISTRATION
    // ============================================================

    private static class_1792 registerEventItem(
            String path,
            String eventKey,
            class_1814 rarity,
            String... tooltipLines
    ) {
        // Normalizing here keeps the map keys equal to the key stored in EventItem.
        String normalizedKey = normalize(eventKey);

        // The trailing tooltip strings pass straight to EventItem and keep their order.
        class_1792 item = new EventItem(
                new class_1792.class_1793()
                        .method_7889(64)
                        .method_7894(rarity),
                normalizedKey,
                tooltipLines
        );

        class_2960 id = id(path);
        // The instance returned by registration is what gets stored and returned, which the
        // identity lookups rely on.
        class_1792 registered = class_2378.method_10230(class_7923.field_41178, id, item);

        ITEM_TO_EVENT.put(registered, normalizedKey);
        // The first item of an event creates its list; later items append to it.
        EVENT_TO_ITEMS.computeIfAbsent(normalizedKey, k -> new ArrayList<>()).add(registered);

        return registered;
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    private static String idOf(class_1792 item) {
        class_2960 key = class_7923.field_41178.method_10221(item);
        // An item with no id falls back to "unknown", so the sort comparator gets no null.
        return key == null ? "unknown" : key.toString();
    }

    private static String normalize(String s) {
        // Null becomes "" instead of throwing; " Easter " becomes "easter". Locale.ROOT keeps
        // lowercasing the same under any default locale.
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    // ============================================================
    // ITEM CLASS
    // ============================================================

    public static final class EventItem extends class_1792 {

        private final String eventKey;
        /**
         * Immutable: List.of copies the array and throws if any line is null.
         */
        private final List<String> tooltip;

        public EventItem(class_1792.class_1793 properties, String eventKey, String... tooltipLines) {
            super(properties);
            // Normalized again so an EventItem built outside registerEventItem also gets a clean
            // key.
            this.eventKey = normalize(eventKey);
            this.tooltip = tooltipLines == null ? List.of() : List.of(tooltipLines);
        }

        public String eventKey() {
            return eventKey;
        }

        /**
         * Appends three kinds of lines after whatever is already in tooltipOut: a header naming
         * eventKey, each stored line, then a fixed tip. Every line ends with the §r reset so its
         * color does not carry into the next line.
         */
        @Override
        public void method_7851(
                class_1799 stack,
                class_1792.class_9635 context,
                List<class_2561> tooltipOut,
                class_1836 flag
        ) {
            // nerozbíjíme default tooltipy, jen přidáme
            tooltipOut.add(class_2561.method_43470("\u00a76Sez\u00f3nn\u00ed item\u00a7r \u00a78(" + eventKey + ")\u00a7r"));

            // Each stored line gets the same §7 prefix, in the order it was given.
            for (String line : tooltip) {
                tooltipOut.add(class_2561.method_43470("\u00a77" + line + "\u00a7r"));
            }

            // tip k použití
            tooltipOut.add(class_2561.method_43470("\u00a78Tip: \u00a77Pou\u017eit\u00ed z\u00e1le\u017e\u00ed na aktivn\u00edm eventu.\u00a7r"));
        }
    }
}
