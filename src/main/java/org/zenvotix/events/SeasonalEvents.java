/*
 * Keeps a fixed catalog of seasonal events and a saved set of which ones are switched on, with
 * chat commands to toggle and list them. The static block fills the EVENTS map once, in
 * registration order. The on/off state lives in one Data object that get looks up under
 * STORAGE_KEY through FACTORY. Keys pass through normalize before they are looked up or stored, so
 * case and surrounding spaces do not matter. The commands exist only after init has run, but
 * isActive, activeKeys, def and all do not depend on it.
 */
package org.zenvotix.events;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Jednoduchý systém sezónních / svátečních eventů.
 *
 * Stav eventů je persistentní v SavedData světa, takže přežije restart serveru.
 * Admin může eventy přepínat příkazem (viz níže).
 */
public final class SeasonalEvents {
    private SeasonalEvents() {}

    public record EventDef(String key, String title, String desc) {}

    /**
     * A LinkedHashMap keeps registration order, so the /events listing and the tab suggestions
     * always show christmas first and newyear last.
     */
    private static final Map<String, EventDef> EVENTS = new LinkedHashMap<>();

    private static final String STORAGE_KEY = "zenvotix_events";
    /**
     * Data::new gives an empty set when nothing is stored yet, and Data::load rebuilds the set
     * from a stored tag.
     */
    public static final class_18.class_8645<Data> FACTORY = new class_18.class_8645<>(Data::new, Data::load, null);

    static {
        // --- predefined seasonal events ---
        register("christmas", "Vánoce", "Dárky, sníh, koledy, vánoční dropy a questy.");
        register("easter", "Velikonoce", "Vajíčka, zajíček, jarní dropy a denní výzvy.");
        register("souls", "Dušičky", "Soul shard dropy, lampičky, tiché noční questy.");
        register("halloween", "Halloween", "Trick-or-treat, candy dropy, strašidelné odměny.");
        register("mayday", "Svátek práce", "Víkendová výzva / boost (jednoduchý dlouhý event).");
        register("victory", "Den vítězství", "Víkendová výzva / komunitní milestone.");
        register("summer", "Letní event", "Rybaření, beach loot, letní bonusy.");
        register("newyear", "Nový rok", "Ohňostroje, novoroční odměny, rekap / restart žebříčků.");
    }

    private static void register(String key, String title, String desc) {
        // register lowercases the key but does not trim it, so keys given here must already be
        // free of spaces; otherwise a normalized lookup would never find them.
        EVENTS.put(key.toLowerCase(Locale.ROOT), new EventDef(key.toLowerCase(Locale.ROOT), title, desc));
    }

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> registerCommands(dispatcher));
    }

    public static boolean isActive(class_1937 level, String eventKey) {
        // Any level that is not a class_3218 gets no lookup and counts every event as off.
        if (level instanceof class_3218 sl) {
            return get(sl).isActive(normalize(eventKey));
        }
        return false;
    }

    public static Set<String> activeKeys(class_1937 level) {
        if (level instanceof class_3218 sl) {
            // The view wraps Data's live set, so callers cannot change it, yet later toggles still
            // show through it.
            return Collections.unmodifiableSet(get(sl).activeKeys());
        }
        return Set.of();
    }

    public static Optional<EventDef> def(String key) {
        // normalize makes " Christmas " find the christmas entry, and turns a null key into "",
        // which finds nothing and gives an empty Optional.
        return Optional.ofNullable(EVENTS.get(normalize(key)));
    }

    public static Collection<EventDef> all() {
        return Collections.unmodifiableCollection(EVENTS.values());
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("toggle-event")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestEventKeys(builder))
                                .executes(ctx -> {
                                    String key = normalize(StringArgumentType.getString(ctx, "name"));
                                    // State is server-wide: get reads and changes the overworld's
                                    // Data whatever the command source's level.
                                    class_3218 level = ctx.getSource().method_9225();
                                    Data data = get(level);

                                    boolean nowActive;
                                    // An unknown key returns 0 before any state is touched, so a
                                    // typo can never add a stray key to the saved set.
                                    if (!EVENTS.containsKey(key)) {
                                        ctx.getSource().method_9213(
                                                class_2561.method_43470("§cNeznámý event: §f" + key + "§c. Použij §f/events§c pro seznam.")
                                        );
                                        return 0;
                                    }

                                    nowActive = data.toggle(key);
                                    // toggle does not call method_80 on its own, unlike set, so
                                    // the command calls it right after the change.
                                    data.method_80();

                                    EventDef d = EVENTS.get(key);
                                    String state = nowActive ? "§aZAPNUT" : "§cVYPNUT";
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("Event §e" + d.title + "§r (" + d.key + ") je nyní: " + state + "§r."),
                                            true
                                    );

                                    MinecraftServer server = ctx.getSource().method_9211();
                                    // A second message is sent through the server, built from the
                                    // same title and key, and it reads START or END to match
                                    // nowActive.
                                    server.method_3760().method_43514(
                                            class_2561.method_43470("§6[EVENT]§r " + d.title + " (" + d.key + "): " + (nowActive ? "§aSTART§r" : "§cEND§r")),
                                            false
                                    );
                                    return 1;
                                })
                        )
        );

        dispatcher.register(
                class_2170.method_9247("events")
                        .executes(ctx -> {
                            class_3218 level = ctx.getSource().method_9225();
                            Data data = get(level);
                            sendEventsOverview(ctx.getSource(), data, false);
                            return 1;
                        })
                        .then(class_2170.method_9247("active")
                                .executes(ctx -> {
                                    class_3218 level = ctx.getSource().method_9225();
                                    Data data = get(level);
                                    sendEventsOverview(ctx.getSource(), data, true);
                                    return 1;
                                })
                        )
        );
    }

    private static void sendEventsOverview(class_2168 source, Data data, boolean onlyActive) {
        Set<String> active = data.activeKeys();
        // HashSet order is not stable, so the keys are sorted first; with halloween and christmas
        // active, the line reads "§achristmas§7, §ahalloween§r".
        String activeLine = active.isEmpty()
                ? "§7(nic)§r"
                : active.stream().sorted().collect(Collectors.joining("§7, §a", "§a", "§r"));

        source.method_9226(() -> class_2561.method_43470("§eAktivní eventy:§r " + activeLine), false);

        // /events active passes true and stops here, after only the line of active keys.
        if (onlyActive) return;

        source.method_9226(() -> class_2561.method_43470("§eDostupné eventy:§r"), false);

        // Only catalog entries are listed here, while the line above shows every key in the saved
        // set, so a stored key with no definition appears only there.
        for (EventDef d : EVENTS.values()) {
            // d.key is already lowercase and saved keys are normalized, so a plain contains check
            // matches them.
            boolean on = active.contains(d.key);
            String mark = on ? "§a[ON]§r " : "§7[off]§r ";
            source.method_9226(() -> class_2561.method_43470(" - " + mark + "§f" + d.key + "§r §8— §e" + d.title + "§8: §7" + d.desc), false);
        }

        source.method_9226(() -> class_2561.method_43470("§8Tip: §7/toggle-event <name>§8 (např. §f/toggle-event christmas§8)"), false);
    }

    private static CompletableFuture<Suggestions> suggestEventKeys(SuggestionsBuilder builder) {
        // The typed prefix is compared in lower case; for example "Ha" becomes "ha" and suggests
        // only halloween, and empty input suggests every key.
        String remaining = builder.getRemainingLowerCase();
        for (String k : EVENTS.keySet()) {
            if (k.startsWith(remaining)) {
                builder.suggest(k);
            }
        }
        return builder.buildFuture();
    }

    private static String normalize(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    private static Data get(class_3218 level) {
        return level.method_8503().method_30002().method_17983().method_17924(FACTORY, STORAGE_KEY);
    }

    public static final class Data extends class_18 {
        /**
         * Only Data's own methods change this set, and each of them normalizes its keys, so no key
         * is stored twice in different forms.
         */
        private final Set<String> active = new HashSet<>();

        private Data() {}

        public boolean isActive(String key) {
            return active.contains(normalize(key));
        }

        public Set<String> activeKeys() {
            // This is the live set rather than a copy; the public activeKeys(level) is the one
            // that wraps it read-only.
            return active;
        }

        /**
         * Returns the new state: true when the key was just added, false when it was just removed.
         */
        public boolean toggle(String key) {
            key = normalize(key);
            if (active.contains(key)) {
                active.remove(key);
                return false;
            }
            active.add(key);
            return true;
        }

        public void set(String key, boolean enabled) {
            key = normalize(key);
            if (enabled) {
                active.add(key);
            } else {
                active.remove(key);
            }
            method_80();
        }

        public static Data load(class_2487 tag, class_7225.class_7874 provider) {
            Data d = new Data();
            // 8 = NBT string tag type
            class_2499 list = tag.method_10554("active", 8);
            for (int i = 0; i < list.size(); i++) {
                String k = list.method_10608(i);
                // Null or blank entries are skipped, and the rest are normalized, so stored
                // entries differing only in case or spacing merge into one key.
                if (k != null && !k.isBlank()) {
                    d.active.add(normalize(k));
                }
            }
            return d;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
            class_2499 list = new class_2499();
            for (String k : active) {
                list.add(class_2519.method_23256(k));
            }
            tag.method_10566("active", list);
            return tag;
        }
    }
}
