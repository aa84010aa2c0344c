/*
 * Registers the dungeon payload types and server receivers, and builds the dungeon list sent to a
 * player's GUI. Payload types are registered in init, which must run before openGui or sendGuiData
 * sends anything. Both receivers capture the player and queue their work with server().execute, so
 * entering a dungeon and building GUI data happen on the server thread. sendGuiData reloads the
 * config, turns each DungeonDef into an Entry with cooldown, lock state, normalized numbers and
 * reward lines, then adds the player's current run progress.
 */
package org.zenvotix.dungeon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side networking for dungeon GUI + enter requests.
 *
 * Flow:
 *  - Client sends DungeonGuiRequestPayload -> server replies with DungeonGuiDataPayload
 *  - openGui(player) sends OpenDungeonGuiPayload + DungeonGuiDataPayload
 *  - Client "Enter" button -> sends DungeonEnterPayload(dungeonId)
 */
public class DungeonNetworking {

    public static final String MODID = "zenvotix";

    public static void init() {
        // Client -> Server
        PayloadTypeRegistry.playC2S().register(DungeonEnterPayload.TYPE, DungeonEnterPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonGuiRequestPayload.TYPE, DungeonGuiRequestPayload.CODEC);

        // Server -> Client
        PayloadTypeRegistry.playS2C().register(DungeonGuiDataPayload.TYPE, DungeonGuiDataPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenDungeonGuiPayload.TYPE, OpenDungeonGuiPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(DungeonEnterPayload.TYPE, (payload, context) -> {
            final class_3222 player = context.player();
            context.server().execute(() -> {
                String id = payload.dungeonId();
                // A null or blank dungeon id is ignored here; any other id is passed to
                // DungeonInstanceManager.enter as is.
                if (id != null && !id.isBlank()) {
                    DungeonInstanceManager.enter(context.server(), player, id);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(DungeonGuiRequestPayload.TYPE, (payload, context) -> {
            final class_3222 player = context.player();
            context.server().execute(() -> sendGuiData(context.server(), player));
        });
    }

    public static void openGui(class_3222 player) {
        if (player == null) return;

        // The open payload is sent first and the data payload after it.
        ServerPlayNetworking.send(player, new OpenDungeonGuiPayload());
        sendGuiData(player.field_13995, player);
    }

    public static void sendGuiData(MinecraftServer server, class_3222 player) {
        if (server == null || player == null) return;

        // ensure the GUI reads the freshest dungeon config on demand
        try { DungeonConfig.reloadAll(); } catch (Throwable ignored) {}

        // One timestamp is used for every dungeon's cooldown in this reply.
        long now = System.currentTimeMillis();
        List<DungeonGuiDataPayload.Entry> entries = new ArrayList<>();

        for (DungeonDef def : DungeonConfig.getAll().values()) {
            if (def == null || def.id == null) continue;

            boolean locked = false;
            long cdLeftSec = 0;
            try {
                DungeonProgressionState st = DungeonProgressionState.get(server);
                long leftMs = st.cooldownRemainingMs(player, def.id, now);
                // Milliseconds are rounded up to whole seconds: 1 ms and 1000 ms both show 1, 1001
                // ms shows 2, and 0 stays 0.
                cdLeftSec = (leftMs + 999) / 1000;

                String req = (def.requiredUnlockId == null) ? "none" : def.requiredUnlockId;
                // A null or "none" requirement, in any letter case, never locks; otherwise the
                // dungeon is locked unless the player's unlocked set holds that id. An exception
                // keeps whatever was set before it, e.g. a computed cooldown with locked still
                // false.
                if (!"none".equalsIgnoreCase(req)) {
                    DungeonProgressionState.PlayerProg pp = st.getPlayer(player.method_5667());
                    locked = !pp.unlocked.contains(req);
                }
            } catch (Throwable ignored) {}

            // Rewards (best-effort summarized lines for GUI display)
            List<String> rewardLines = buildRewardLines(def);

            // Legendary
            int legNeed = Math.max(0, def.legendaryKillsRequired);
            String legSpecies = def.legendarySpecies == null ? "" : def.legendarySpecies;
            int legLevel = def.legendaryLevel > 0 ? def.legendaryLevel : 0;

            // Values are normalized for display: levelMin at least 1, levelMax at least that
            // minimum, keyCost and the legendary kill count at least 0, and a non-positive
            // legendary level shown as 0.
            entries.add(new DungeonGuiDataPayload.Entry(
                    def.id,
                    locked,
                    cdLeftSec,
                    Math.max(1, def.levelMin),
                    Math.max(Math.max(1, def.levelMin), def.levelMax),
                    Math.max(0, def.keyCost),
                    def.requiredUnlockId == null ? "none" : def.requiredUnlockId,
                    legNeed,
                    legSpecies,
                    legLevel,
                    rewardLines
            ));
        }

        // Sorting by id gives a fixed order whatever the order of DungeonConfig.getAll's map; ids
        // are non-null because null ones were skipped above.
        entries.sort(Comparator.comparing(DungeonGuiDataPayload.Entry::id));

        boolean inRun = DungeonInstanceManager.isInDungeon(player);
        String curId = "";
        int kos = 0;
        int koNeed = 0;
        boolean legSpawned = false;

        // Run fields keep their empty defaults unless the player is in a dungeon and a run is
        // found; legSpawned becomes true once a legendary is defeated or the run is finishing.
        if (inRun) {
            DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(player);
            if (run != null) {
                curId = run.dungeonId == null ? "" : run.dungeonId;
                kos = run.defeatedPokemon;

                DungeonDef d = DungeonConfig.get(curId);
                if (d != null) koNeed = Math.max(0, d.legendaryKillsRequired);

                legSpawned = (run.legendaryDefeatedCount > 0) || (run.finishing);
            }
        }

        ServerPlayNetworking.send(player, new DungeonGuiDataPayload(entries, inRun, curId, kos, koNeed, legSpawned));
    }

    /**
     * applyDefaults runs on the def first. Types are matched after trimming and lowercasing, but
     * unknown ones are shown with their raw text. Coins need a positive amount, items and unlocks
     * need a non-blank id, and items show at least x1.
     */
    private static List<String> buildRewardLines(DungeonDef def) {
        List<String> out = new ArrayList<>();
        try {
            if (def != null) {
                try { def.applyDefaults(); } catch (Throwable ignored) {}

                if (def.rewards != null) {
                    for (DungeonDef.Reward r : def.rewards) {
                        if (r == null || r.type == null) continue;
                        String t = r.type.trim().toLowerCase(Locale.ROOT);

                        if ("coins".equals(t)) {
                            if (r.amount > 0) out.add("Coiny: +" + r.amount);
                        } else if ("item".equals(t)) {
                            if (r.id != null && !r.id.isBlank()) {
                                int amt = Math.max(1, r.amount);
                                out.add("P\u0159edm\u011bt: " + r.id + " x" + amt);
                            }
                        } else if ("unlock".equals(t)) {
                            if (r.id != null && !r.id.isBlank()) {
                                out.add("Odemkne: " + r.id);
                            }
                        } else {
                            // Unknown reward type - show raw
                            if (r.id != null && !r.id.isBlank()) out.add(r.type + ": " + r.id);
                            else out.add(r.type);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // An exception partway through keeps the lines already built; only an empty result gets
        // the single placeholder line.
        if (out.isEmpty()) out.add("Rewards: none");
        return out;
    }
}
