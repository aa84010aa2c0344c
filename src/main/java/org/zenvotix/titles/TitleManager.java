/*
 * Manages player titles in two tiers: fixed progression ranks, and event titles loaded from the
 * database. Ownership and the active selection are kept in LuckPerms as permission, inheritance
 * and suffix nodes. reloadEventTitles turns database rows into TitleDef records and rebuilds
 * BY_ID, so one lookup by normalized id covers both tiers. A token item carries a title id;
 * consuming it grants the owned permission. setActiveTitle and the join hook load the LuckPerms
 * user asynchronously, edit its nodes and save it. init must run first so that the table, the
 * event list and the event hooks exist.
 */
package org.zenvotix.titles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.SuffixNode;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.zenvotix.Main;

public final class TitleManager {
    private TitleManager() {}

    // ===== NBT / metadata =====
    public static final String NBT_TITLE_ID = "zenvotixTitleId";

    // ===== Permissions (LuckPerms) =====
    private static final String PERM_OWNED_PREFIX = "zenvotix.title.owned.";
    /**
     * Both keys are the prefix plus a normalized id, so an id of " Halloween " becomes
     * zenvotix.title.active.halloween.
     */
    private static final String PERM_ACTIVE_PREFIX = "zenvotix.title.active.";

    // ===== LuckPerms suffix marker =====
    private static final int EVENT_SUFFIX_PRIORITY = 9999;

    // ===== LuckPerms =====
    private static LuckPerms luckPerms;

    // ====== Data model ======

    public record TitleDef(
            String id,
            String displayName,   // "§6Rookie" etc.
            String groupName,     // LuckPerms group name
            boolean progression,  // true for gym progression ranks
            int minGyms,          // for progression ranks (auto by gyms)
            String requiresInheritedGroup, // optional special requirement (e.g. "champion")
            int sortOrder         // for ordering
    ) {}

    // ===== Hard-coded progression (never from DB) =====

    // Core / status titles
    private static final TitleDef T_DEFAULT = new TitleDef(
            "default",
            "§fDefault",
            "default",
            true,
            0,
            null,
            0
    );
    private static final TitleDef T_ROOKIE = new TitleDef(
            "rookie",
            "§aRookie",
            "rookie",
            true,
            1,
            null,
            10
    );

    private static final TitleDef T_TRAINER = new TitleDef(
            "trainer",
            "§2Trainer",
            "trainer",
            true,
            4,
            null,
            20
    );

    private static final TitleDef T_GYMCHAMP = new TitleDef(
            "gymchampion",
            "§bGymChampion",
            "gymchampion",
            true,
            8,
            null,
            30
    );
    /**
     * Champion and Elite have minGyms 0 and are reached only through LuckPerms group membership in
     * pickBestProgression, never through the gym count.
     */
    private static final TitleDef T_CHAMPION = new TitleDef(
            "champion",
            "§6Champion",
            "champion",
            true,
            0,
            "champion",
            40
    );

    private static final TitleDef T_ELITE = new TitleDef(
            "elite",
            "§dElite",
            "elite",
            true,
            0,
            "elite",
            50
    );

    /**
     * Every entry here has progression set to true, which keeps these ranks out of token grants
     * and out of active-title selection.
     */
    private static final List<TitleDef> PROGRESSION = List.of(T_DEFAULT, T_ROOKIE, T_TRAINER, T_GYMCHAMP, T_CHAMPION, T_ELITE);

    // ===== Event titles (loaded from DB) =====
    private static volatile List<TitleDef> EVENT = List.of();

    /**
     * Static fields initialize in textual order, so EVENT is already the empty list here; until
     * reloadEventTitles runs, the lookup holds only progression titles.
     */
    private static volatile Map<String, TitleDef> BY_ID = rebuildLookup();

    // ===== Init / reload =====

    public static void init() {
        // Init DB + initial load
        TitleDatabase.init();
        // Runs after TitleDatabase.init so that the table exists; if the database is unreachable,
        // the event list stays empty.
        reloadEventTitles();

        // LuckPerms init on server start
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ensureLuckPermsLoaded(true));

        // On join: sync visible active title (from LuckPerms)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            // LuckPerms may not have been ready when the server started, so each join retries
            // quietly before syncing the suffix.
            ensureLuckPermsLoaded(false);

            applyActiveTitleFromLuckPerms(player);
        });
    }

    /**
     * Builds the new list locally, then replaces EVENT and BY_ID as whole immutable objects, so
     * readers see either the old list or the new one and never a partly built one. For a moment
     * between the two assignments, BY_ID can still reflect the previous EVENT.
     */
    public static void reloadEventTitles() {
        List<TitleDef> out = new ArrayList<>();
        for (TitleDatabase.EventTitleRow row : TitleDatabase.getEnabledEventTitles()) {
            String id = normalizeId(row.id());
            // Rows whose id is null or blank after trimming are skipped.
            if (id.isBlank()) continue;

            String group = row.groupName();
            // Example: a row with id Halloween and an empty group name gets the group
            // title_halloween.
            if (group == null || group.isBlank()) group = "title_" + id; // safe fallback

            // display_name může být null/blank → použij fallback
            String name = row.displayName();
            if (name == null || name.isBlank()) {
                name = "§f" + id;
            }

            // progression is fixed at false, which makes the title grantable by token and
            // selectable as the active title.
            out.add(new TitleDef(
                    id,
                    name,
                    group,
                    false,
                    0,
                    null,
                    row.sortOrder()
            ));
        }
        EVENT = List.copyOf(out);
        BY_ID = rebuildLookup();
        Main.LOGGER.info("TitleManager: Event titles loaded from DB: {}", EVENT.size());
    }

    private static Map<String, TitleDef> rebuildLookup() {
        Map<String, TitleDef> map = new HashMap<>();
        for (TitleDef t : PROGRESSION) map.put(normalizeId(t.id()), t);
        // Event entries are added after progression ones, so an event row with a progression id
        // such as rookie replaces that rank in the lookup.
        for (TitleDef t : EVENT) map.put(normalizeId(t.id()), t);
        return Collections.unmodifiableMap(map);
    }

    /**
     * null becomes an empty string instead of throwing; callers treat a blank id as no title.
     */
    public static String normalizeId(String id) {
        if (id == null) return "";
        return id.trim().toLowerCase(Locale.ROOT);
    }

    public static Optional<TitleDef> getTitleDef(String id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(BY_ID.get(normalizeId(id)));
    }

    /**
     * Returns a new mutable list. If an event title shares an id with a progression rank, both
     * appear here, even though BY_ID keeps only one of them.
     */
    public static List<TitleDef> allTitles() {
        List<TitleDef> all = new ArrayList<>();
        all.addAll(PROGRESSION);
        all.addAll(EVENT);
        // Example: Default (0), Rookie (10), an event title with sort order 15, then Trainer (20);
        // equal sort orders fall back to id order.
        all.sort(Comparator.<TitleDef>comparingInt(TitleDef::sortOrder).thenComparing(TitleDef::id));
        return all;
    }

    // ===== LuckPerms helpers =====

    public static boolean ensureLuckPermsLoaded(boolean logFailure) {
        // Once obtained, the API instance is cached; a failure is not cached, so later calls try
        // again.
        if (luckPerms != null) return true;
        try {
            luckPerms = LuckPermsProvider.get();
            Main.LOGGER.info("TitleManager: LuckPerms API initialized.");
            return true;
        } catch (IllegalStateException e) {
            luckPerms = null;
            if (logFailure) Main.LOGGER.error("TitleManager: LuckPerms API not available!", e);
            return false;
        }
    }

    // ===== NBT helpers =====

    private static class_2487 getCustomDataTag(class_1799 stack) {
        // Returns null when the stack has no value for this component, so every caller checks for
        // null.
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        if (cd == null) return null;
        return cd.method_57461();
    }

    private static void setCustomDataTag(class_1799 stack, class_2487 tag) {
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }

    private static void setCustomName(class_1799 stack, String legacyText) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(legacyText));
    }

    /**
     * A token must be a class_1802.field_8448 item and carry the zenvotixTitleId key in its custom
     * data. An empty stack never counts.
     */
    public static boolean isTitleToken(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (!stack.method_31574(class_1802.field_8448)) return false;
        class_2487 tag = getCustomDataTag(stack);
        return tag != null && tag.method_10545(NBT_TITLE_ID);
    }

    public static Optional<String> getTitleIdFromToken(class_1799 stack) {
        if (!isTitleToken(stack)) return Optional.empty();
        class_2487 tag = getCustomDataTag(stack);
        if (tag == null) return Optional.empty();
        String id = tag.method_10558(NBT_TITLE_ID);
        // A blank stored id counts as no id. The result is normalized, so Halloween and halloween
        // resolve to the same title.
        if (id == null || id.isBlank()) return Optional.empty();
        return Optional.of(normalizeId(id));
    }

    /**
     * Builds a token even for an unknown id; the lookup only chooses the display name, and the
     * fallback is §f plus the id.
     */
    public static class_1799 createTitleTokenStack(String titleId, int count) {
        String id = normalizeId(titleId);
        var def = BY_ID.get(id);

        // A count below 1 is raised to 1, so a count of 0 still yields one token.
        class_1799 stack = new class_1799(class_1802.field_8448, Math.max(1, count));
        class_2487 tag = new class_2487();
        tag.method_10582(NBT_TITLE_ID, id);
        setCustomDataTag(stack, tag);

        String shown = def != null ? def.displayName() : ("§f" + id);
        setCustomName(stack, "§6Title Token: §r" + shown);
        return stack;
    }

    // ===== Title ownership (LuckPerms permission) =====

    public static void consumeTitleToken(class_3222 player, class_1799 tokenStack) {
        if (player == null || tokenStack == null || tokenStack.method_7960()) return;
        if (!ensureLuckPermsLoaded(false)) {
            player.method_7353(class_2561.method_43470("§cLuckPerms not available."), false);
            return;
        }

        String id = getTitleIdFromToken(tokenStack).orElse("");
        // A stack that is not a token gives an empty id and returns silently, and the stack is not
        // reduced.
        if (id.isBlank()) return;

        TitleDef def = BY_ID.get(id);
        if (def == null) {
            player.method_7353(class_2561.method_43470("§cUnknown title id: §f" + id), false);
            return;
        }

        // cannot grant progression via token
        if (def.progression()) {
            // Progression ranks are refused here, so a token cannot bypass the group or gym
            // requirements.
            player.method_7353(class_2561.method_43470("§eThis is a progression rank, not an event title."), false);
            return;
        }

        // The grant runs asynchronously and the confirmation is sent when it completes; the stack
        // count drops by one immediately, without waiting for the grant.
        grantOwnedTitle(player, def.id()).thenRun(() -> {
            player.method_7353(class_2561.method_43470("§aTitle owned: §r" + def.displayName()), false);
        });

        // subtract token
        tokenStack.method_7934(1);
    }

    /**
     * Returns exactly one progression rank, the best match, plus each event title the player owns,
     * sorted the same way as allTitles. Example: a player with no rank groups and 5 gyms gets
     * Trainer plus any owned event titles.
     */
    public static List<TitleDef> getAvailableTitles(class_3222 player, int gymCount) {
        if (player == null) return List.of();

        List<TitleDef> out = new ArrayList<>();

        // progression rank (auto) — always exists (includes default)
        TitleDef bestProg = pickBestProgression(player.method_5667(), gymCount);
        // pickBestProgression always returns a title, so the T_DEFAULT fallback is only a guard.
        out.add(bestProg != null ? bestProg : T_DEFAULT);

        // event titles (owned)
        for (TitleDef t : EVENT) {
            // Each ownership check can block this thread while an uncached LuckPerms user loads.
            if (hasOwnedTitle(player.method_5667(), t.id())) out.add(t);
        }

        out.sort(Comparator.<TitleDef>comparingInt(TitleDef::sortOrder).thenComparing(TitleDef::id));
        return out;
    }

    /**
     * Rank groups take precedence over the gym count and are checked from the highest rank down.
     * Example: a player in the rookie group with 9 gyms still gets Rookie, because the group check
     * returns first.
     */
    private static TitleDef pickBestProgression(UUID uuid, int gymCount) {
        // primarily rely on LP groups if present
        if (hasGroup(uuid, "elite")) return T_ELITE;
        if (hasGroup(uuid, "champion")) return T_CHAMPION;
        if (hasGroup(uuid, "gymchampion")) return T_GYMCHAMP;
        if (hasGroup(uuid, "trainer")) return T_TRAINER;
        if (hasGroup(uuid, "rookie")) return T_ROOKIE;

        // fallback by gyms (pokud LP nic nemá)
        if (gymCount >= 8) return T_GYMCHAMP;
        // The thresholds 8, 4 and 1 match the minGyms of GymChampion, Trainer and Rookie; Champion
        // and Elite are never reached this way.
        if (gymCount >= 4) return T_TRAINER;
        if (gymCount >= 1) return T_ROOKIE;

        // Reached only with none of the five groups and a gym count of 0 or below.
        return T_DEFAULT;
    }

    /**
     * Checks only the user's own nodes: the key must match case-insensitively and the value must
     * be true. Returns false when LuckPerms is unavailable, an argument is null or the user can't
     * be loaded.
     */
    public static boolean hasOwnedTitle(UUID uuid, String titleId) {
        if (!ensureLuckPermsLoaded(false) || uuid == null || titleId == null) return false;
        User user = getUserCachedOrLoad(uuid);
        if (user == null) return false;

        String perm = PERM_OWNED_PREFIX + normalizeId(titleId);
        return user.getNodes().stream()
                .anyMatch(n -> n.getKey().equalsIgnoreCase(perm) && n.getValue());
    }

    /**
     * Loads the user again, adds the owned permission only when no true node with that key exists,
     * then saves. When LuckPerms is unavailable, the returned future is already complete and
     * nothing is granted.
     */
    private static CompletableFuture<Void> grantOwnedTitle(class_3222 player, String titleId) {
        if (!ensureLuckPermsLoaded(false)) return CompletableFuture.completedFuture(null);

        UUID uuid = player.method_5667();
        String perm = PERM_OWNED_PREFIX + normalizeId(titleId);

        return luckPerms.getUserManager().loadUser(uuid)
                .thenAcceptAsync(user -> {
                    if (user == null) return;
                    boolean already = user.getNodes().stream()
                            .anyMatch(n -> n.getKey().equalsIgnoreCase(perm) && n.getValue());
                    if (!already) {
                        user.data().add(PermissionNode.builder(perm).value(true).build());
                    }
                    // The save is issued whether or not a node was added.
                    luckPerms.getUserManager().saveUser(user);
                });
    }

    // ===== Active title (hybrid) =====
    //
    // 1) LP node zenvotix.title.active.<id> = true (prioritní zdroj pravdy)
    // 2) visible: suffix " <DisplayName>" s priority EVENT_SUFFIX_PRIORITY
    //
    // Pokud id === "default":
    // - smaž aktivní node, naše event suffixy (priority 9999) a event skupiny

    private static void removeOurEventSuffix(User user) {
        // Remove ONLY our managed suffixes (priority == EVENT_SUFFIX_PRIORITY)
        for (SuffixNode sn : List.copyOf(user.getNodes(NodeType.SUFFIX))) {
            // Only priority EVENT_SUFFIX_PRIORITY (9999) marks a suffix as managed here; suffixes
            // at any other priority are kept. The loop iterates over a copy so nodes can be
            // removed while it runs.
            if (sn.getPriority() == EVENT_SUFFIX_PRIORITY) {
                user.data().remove(sn);
            }
        }
    }

    /**
     * Callers supply the leading space, for example " §dHalloween", so the suffix is separated
     * from the name.
     */
    private static void addOurEventSuffix(User user, String suffixValue) {
        SuffixNode node = SuffixNode.builder(suffixValue, EVENT_SUFFIX_PRIORITY).build();
        user.data().add(node);
    }

    /**
     * Removes every active-title node, every managed suffix, and every inheritance node whose
     * group belongs to a currently loaded event title; progression and other groups are kept.
     * Because the group set comes from the current EVENT list, a group from a title no longer
     * loaded is not removed.
     */
    private static void clearEventTitleState(User user) {
        // Remove zenvotix.title.active.* nodes
        for (Node n : List.copyOf(user.getNodes())) {
            String k = n.getKey();
            // The prefix test ignores case, so differently cased active keys are removed as well.
            if (k != null && k.toLowerCase(Locale.ROOT).startsWith(PERM_ACTIVE_PREFIX)) {
                user.data().remove(n);
            }
        }

        // Remove ONLY our suffixes (do not nuke manual suffixes)
        removeOurEventSuffix(user);

        // Remove ONLY group inheritance nodes that are in EVENT titles groupName set
        Set<String> eventGroups = EVENT.stream()
                .map(TitleDef::groupName)
                .filter(Objects::nonNull)
                .map(s -> s.toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());

        for (InheritanceNode node : List.copyOf(user.getNodes(NodeType.INHERITANCE))) {
            String g = node.getGroupName();
            if (g == null) continue;
            // Group names are compared in lower case on both sides, so Title_X and title_x match.
            if (eventGroups.contains(g.toLowerCase(Locale.ROOT))) {
                user.data().remove(node);
            }
        }
    }

    /**
     * Validation and the ownership check run on the calling thread. Node changes run after the
     * user loads asynchronously, and the chat reply is scheduled back on the server thread.
     */
    public static void setActiveTitle(class_3222 player, String titleIdOrNull) {
        if (player == null) return;
        if (!ensureLuckPermsLoaded(false)) {
            player.method_7353(class_2561.method_43470("§cLuckPerms not available."), false);
            return;
        }

        // null, blank and "default" all mean clearing the event title.
        String id = titleIdOrNull == null ? "" : normalizeId(titleIdOrNull);

        // Allow "default" to clear event title selection.
        final boolean wantDefault = id.isBlank() || "default".equalsIgnoreCase(id);

        // User selects exactly one title by id.
        TitleDef chosen = wantDefault ? null : BY_ID.get(id);
        // A progression id is turned into null and therefore behaves like default, clearing the
        // event title instead of failing. An unknown id also gives null from BY_ID and clears in
        // the same way.
        if (chosen != null && chosen.progression()) {
            // do NOT allow selecting progression ranks as "active title" in event-only mode
            chosen = null;
        }

        if (chosen != null) {
            // Require ownership (permission) for non-progression titles
            if (!hasOwnedTitle(player.method_5667(), chosen.id())) {
                player.method_7353(class_2561.method_43470("§cYou do not own this event title."), false);
                return;
            }
        }

        // A final copy is needed because chosen is reassigned above and the lambdas capture it.
        final TitleDef finalChosen = chosen;

        UUID uuid = player.method_5667();
        luckPerms.getUserManager().loadUser(uuid)
                .thenAcceptAsync(user -> {
                    if (user == null) return;

                    // hard replace policy for event mode
                    clearEventTitleState(user);

                    // Clearing first leaves at most one active node, one managed suffix and one
                    // event group. For default, only the clearing happens.
                    if (finalChosen != null) {
                        // Active node (source of truth)
                        user.data().add(PermissionNode.builder(PERM_ACTIVE_PREFIX + finalChosen.id()).value(true).build());

                        // Ensure group inheritance exists (alias/group-as-title)
                        user.data().add(InheritanceNode.builder(finalChosen.groupName()).build());

                        // Visible managed suffix with leading space
                        addOurEventSuffix(user, " " + finalChosen.displayName());
                    }

                    // The save runs for both a new selection and a clear.
                    luckPerms.getUserManager().saveUser(user);
                })
                .thenRun(() -> {
                    // thenRun also runs when the loaded user was null, so the message can appear
                    // even though nothing changed; server.execute keeps the chat message on the
                    // server thread.
                    var srv = player.field_13995;
                    if (srv != null) {
                        srv.execute(() -> {
                            if (finalChosen == null) {
                                player.method_7353(class_2561.method_43470("§eEvent title cleared (rank remains)."), false);
                            } else {
                                player.method_7353(class_2561.method_43470("§eActive event title: §r" + finalChosen.displayName()), false);
                            }
                        });
                    }
                });
    }

    /**
     * Repairs only the visible suffix from the stored active node and never adds or removes active
     * nodes or groups. It saves only when the managed suffix is missing or differs. Example: if an
     * event title's display name changes in the database, the next join replaces the old suffix
     * with a space plus the new name.
     */
    public static void applyActiveTitleFromLuckPerms(class_3222 player) {
        if (player == null) return;
        if (!ensureLuckPermsLoaded(false)) return;

        UUID uuid = player.method_5667();
        luckPerms.getUserManager().loadUser(uuid).thenAcceptAsync(user -> {
            if (user == null) return;

            // find active node: zenvotix.title.active.<id>
            Optional<String> activeId = user.getNodes().stream()
                    .filter(n -> n.getKey() != null && n.getKey().toLowerCase(Locale.ROOT).startsWith(PERM_ACTIVE_PREFIX))
                    .filter(Node::getValue)
                    .map(n -> n.getKey().substring(PERM_ACTIVE_PREFIX.length()))
                    .findFirst();

            // When several active nodes exist, findFirst takes the first one in the collection's
            // iteration order.
            if (activeId.isEmpty()) return; // nothing active => do nothing
            TitleDef def = BY_ID.get(normalizeId(activeId.get()));
            // An id no longer in BY_ID, such as a disabled event title, leaves the current suffix
            // as it is.
            if (def == null) return;

            // Never apply event suffix from progression titles
            if (def.progression()) return;

            // ensure we have our managed suffix; if missing/wrong => replace our suffixes with correct one
            String want = " " + def.displayName();
            boolean hasOurSuffix = user.getNodes(NodeType.SUFFIX).stream()
                    .anyMatch(sn -> sn.getPriority() == EVENT_SUFFIX_PRIORITY && Objects.equals(sn.getMetaValue(), want));

            if (!hasOurSuffix) {
                removeOurEventSuffix(user);
                addOurEventSuffix(user, want);
                luckPerms.getUserManager().saveUser(user);
            }
        });
    }

    // ===== Helpers =====

    private static boolean hasGroup(UUID uuid, String groupName) {
        // Compares trimmed, lower-case names: first the primary group, then the groups inherited
        // under the static query options. Any error from the primary-group lookup is ignored, and
        // the inherited check still runs.
        if (!ensureLuckPermsLoaded(false) || uuid == null || groupName == null) return false;
        User user = getUserCachedOrLoad(uuid);
        if (user == null) return false;

        String want = groupName.trim().toLowerCase(Locale.ROOT);

        // check PrimaryGroup
        try {
            String pg = user.getPrimaryGroup();
            if (pg != null && pg.trim().toLowerCase(Locale.ROOT).equals(want)) return true;
        } catch (Throwable ignored) {}

        // check INHERITED groups (covers groups inherited through other groups)
        return user.getInheritedGroups(luckPerms.getContextManager().getStaticQueryOptions()).stream()
                .map(Group::getName)
                .filter(Objects::nonNull)
                .anyMatch(n -> n.trim().toLowerCase(Locale.ROOT).equals(want));
    }

    /**
     * Returns the cached user when present; otherwise it blocks until loadUser finishes and then
     * asks the cache again. Load errors are ignored, so the result may be null, which callers
     * treat as no title or no group.
     */
    private static User getUserCachedOrLoad(UUID uuid) {
        User u = luckPerms.getUserManager().getUser(uuid);
        if (u != null) return u;
        try {
            luckPerms.getUserManager().loadUser(uuid).join();
        } catch (Throwable ignored) {}
        return luckPerms.getUserManager().getUser(uuid);
    }
}
