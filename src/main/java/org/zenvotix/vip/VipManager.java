/*
 * Ties VIP ranks to LuckPerms groups "vip1" and "vip2": reads a player's tier from inherited
 * groups, derives perks (cooldown multiplier, daily roll count) and the group expiry, and applies
 * queued purchases. init() must run first; it initialises the settings store and purchase queue
 * and registers server-start and join listeners. On join, queued purchases are applied before the
 * tier is read, so a fresh purchase already counts for the defaults, the broadcast join message
 * and the daily auto-claim. The LuckPerms handle lives in one static field refreshed on each
 * lookup, and failures are logged and treated as no VIP.
 */
package org.zenvotix.vip;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;
import org.zenvotix.daily.DailyGacha;
import org.zenvotix.profile.ProfileStatsState;

/**
 * VIP + LuckPerms + purchases integration.
 *
 * The LuckPerms API is obtained lazily via LuckPermsProvider.
 */
public final class VipManager {

    /**
     * NONE means neither VIP group is inherited.
     */
    public enum VipTier {
        NONE,
        VIP1,
        VIP2
    }

    // LuckPerms group names (lowercase)
    public static final String GROUP_VIP1 = "vip1";
    /**
     * Group names are compared case-insensitively throughout.
     */
    public static final String GROUP_VIP2 = "vip2";

    /**
     * Reassigned by every ensureLuckPermsLoaded call; stays null until the first success.
     */
    private static LuckPerms luckPerms;

    private VipManager() {}

    public static void init() {
        // store init
        VipSettingsStore.init();
        VipPurchaseQueue.init();

        // Try once at server start (best effort)
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ensureLuckPermsLoaded(true));

        // If LP is not ready yet on some servers, we try again on join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.field_14140;
            // Join handling is deferred through server.execute instead of running inside the
            // connection callback.
            server.execute(() -> onPlayerJoin(server, p));
        });
    }

    /**
     * Fetches the API from the provider on each call and caches it; returns false instead of
     * throwing while LuckPerms is unavailable, logging only when asked. Internal lookups pass
     * false so repeated checks stay quiet.
     */
    public static boolean ensureLuckPermsLoaded(boolean logFailure) {
        try {
            luckPerms = LuckPermsProvider.get();
            return true;
        } catch (Throwable t) {
            if (logFailure) {
                Main.LOGGER.error("VipManager: LuckPerms API not available!", t);
            }
            return false;
        }
    }

    /**
     * Prefers the already loaded user and otherwise loads it, blocking on join() until storage
     * answers. A null uuid, a missing API or any error gives null.
     */
    private static User getOrLoadUser(UUID uuid) {
        if (uuid == null) return null;
        if (!ensureLuckPermsLoaded(false)) return null;
        try {
            User u = luckPerms.getUserManager().getUser(uuid);
            if (u != null) return u;
            return luckPerms.getUserManager().loadUser(uuid).join();
        } catch (Throwable t) {
            Main.LOGGER.error("VipManager: getOrLoadUser failed for {}", uuid, t);
            return null;
        }
    }

    /**
     * VIP2 is checked first, so a player inheriting both groups counts as VIP2. Any failure,
     * including a missing LuckPerms, yields NONE.
     */
    public static VipTier getVipTier(class_3222 player) {
        if (player == null) return VipTier.NONE;
        try {
            User user = getOrLoadUser(player.method_5667());
            if (user == null) return VipTier.NONE;

            boolean hasVip2 = user.getInheritedGroups(user.getQueryOptions()).stream()
                    .anyMatch(g -> GROUP_VIP2.equalsIgnoreCase(g.getName()));
            if (hasVip2) return VipTier.VIP2;

            boolean hasVip1 = user.getInheritedGroups(user.getQueryOptions()).stream()
                    .anyMatch(g -> GROUP_VIP1.equalsIgnoreCase(g.getName()));
            if (hasVip1) return VipTier.VIP1;

            return VipTier.NONE;
        } catch (Throwable t) {
            Main.LOGGER.error("VipManager: getVipTier failed for {}", player.method_7334().getName(), t);
            return VipTier.NONE;
        }
    }

    /** Multiplier used for dungeon cooldowns. */
    public static double getDungeonCooldownMultiplier(class_3222 player) {
        // Any tier other than VIP1 or VIP2 falls to 1.00, leaving the cooldown unchanged.
        VipTier tier = getVipTier(player);
        return switch (tier) {
            case VIP1 -> 0.90;
            case VIP2 -> 0.75;
            default -> 1.00;
        };
    }

    /** Total daily rolls (includes base roll). */
    public static int getDailyTotalRolls(class_3222 player) {
        // NONE gets just the base roll, VIP1 one extra and VIP2 two extra.
        VipTier tier = getVipTier(player);
        return switch (tier) {
            case VIP1 -> 2;
            case VIP2 -> 3;
            default -> 1;
        };
    }

    /** Returns the latest expiry of the player's VIP group from LuckPerms; empty if permanent or none. */
    public static Optional<Instant> getVipExpiryInstant(class_3222 player) {
        if (player == null) return Optional.empty();
        try {
            User user = getOrLoadUser(player.method_5667());
            if (user == null) return Optional.empty();

            // Only the group of the current tier is examined, so a VIP2 player's leftover vip1
            // nodes do not affect the result.
            VipTier tier = getVipTier(player);
            String group = (tier == VipTier.VIP2) ? GROUP_VIP2 : (tier == VipTier.VIP1) ? GROUP_VIP1 : null;
            if (group == null) return Optional.empty();

            Instant best = null;
            // Scans the user's own nodes, not those reached through other groups.
            for (Node n : user.data().toCollection()) {
                if (!(n instanceof InheritanceNode)) continue;
                InheritanceNode in = (InheritanceNode) n;
                if (!group.equalsIgnoreCase(in.getGroupName())) continue;

                // One permanent node overrides any timed ones, returning empty even if other nodes
                // of the group carry an expiry.
                if (!in.hasExpiry()) return Optional.empty(); // permanent

                Instant exp = in.getExpiry();
                if (exp == null) continue;
                // Keeps the latest expiry: nodes ending in 10 and 40 days give 40 days.
                if (best == null || exp.isAfter(best)) best = exp;
            }
            return Optional.ofNullable(best);
        } catch (Throwable t) {
            Main.LOGGER.error("VipManager: getVipExpiryInstant failed for {}", player.method_7334().getName(), t);
            return Optional.empty();
        }
    }

    // =========================
    // Player join
    // =========================

    public static void onPlayerJoin(MinecraftServer server, class_3222 player) {
        if (server == null || player == null) return;

        // 1) apply queued purchases
        applyVipPurchasesForPlayer(player);

        // 2) ensure defaults
        VipTier tier = getVipTier(player);
        // Settings defaults are created only for VIP players; non-VIP players get no store entry
        // here.
        if (tier != VipTier.NONE) {
            VipSettingsStore.ensureDefaults(player.method_5667());
        }

        // 3) join message (if enabled)
        if (tier != VipTier.NONE) {
            VipSettingsStore.VipSettings s = VipSettingsStore.get(player.method_5667());
            // Missing settings skip the message rather than failing.
            if (s != null && s.joinMessageEnabled()) {
                // The tag follows the tier read after purchases were applied, so a VIP1 player who
                // just bought VIP2 is announced as VIP II.
                String tag = (tier == VipTier.VIP2) ? "§b✦ VIP II" : "§6✦ VIP I";
                class_2561 msg = class_2561.method_43470(tag + " §e" + player.method_7334().getName() + " §7přišel na server!");
                for (class_3222 p : server.method_3760().method_14571()) {
                    p.method_7353(msg, false);
                }
            }
        }

        // 4) auto-claim daily (if enabled)
        if (tier != VipTier.NONE) {
            VipSettingsStore.VipSettings s = VipSettingsStore.get(player.method_5667());
            // Settings are read again so this step does not depend on the message step's variable.
            if (s != null && s.autoClaimDaily()) {
                tryAutoClaimDaily(player);
            }
        }
    }

    /** Apply LuckPerms purchases from queue for this player (best effort). */
    private static void applyVipPurchasesForPlayer(class_3222 player) {
        if (player == null) return;
        if (!ensureLuckPermsLoaded(false)) return;

        String name = player.method_7334().getName();
        // Purchases are matched by profile name, not UUID, so a purchase queued under a name
        // applies to whoever joins with that name.
        List<VipPurchaseQueue.VipPurchase> purchases = VipPurchaseQueue.getUnprocessedByName(name);
        if (purchases.isEmpty()) return;

        // Each purchase is applied on its own; only successful ones are marked processed, so a
        // failed one remains unprocessed and is attempted again on a later join.
        for (VipPurchaseQueue.VipPurchase p : purchases) {
            boolean ok = applyPurchaseToLuckPerms(player.method_5667(), p.tier(), p.durationDays(), p.permanent());
            if (ok) {
                VipPurchaseQueue.markProcessed(p.id());
                player.method_7353(class_2561.method_43470("§aVIP bylo aktivováno: §f" + p.tier() + (p.permanent() ? " §7(§ePERMANENT§7)" : " §7(" + p.durationDays() + " dní)")), false);
            } else {
                player.method_7353(class_2561.method_43470("§cNepodařilo se aplikovat VIP (LP). Zkus relog / kontaktuj admina."), false);
            }
        }
    }

    private static boolean applyPurchaseToLuckPerms(UUID uuid, String tier, int durationDays, boolean permanent) {
        if (uuid == null) return false;
        if (!ensureLuckPermsLoaded(false)) return false;

        // A null tier becomes empty, and the text is upper-cased, so "vip2" and "Vip2" both map to
        // group vip2; any other tier returns false and the purchase stays queued.
        String group = switch ((tier == null ? "" : tier).toUpperCase()) {
            case "VIP2" -> GROUP_VIP2;
            case "VIP1" -> GROUP_VIP1;
            default -> null;
        };
        if (group == null) return false;

        try {
            // Loads the user from storage on every purchase, blocking until it returns.
            User user = luckPerms.getUserManager().loadUser(uuid).join();

            // Special rule: VIP II removes VIP I
            if (GROUP_VIP2.equalsIgnoreCase(group)) {
                // Buying VIP2 removes every vip1 node, timed or permanent; buying VIP1 leaves vip2
                // untouched.
                user.data().clear(n ->
                        n instanceof InheritanceNode in && GROUP_VIP1.equalsIgnoreCase(in.getGroupName())
                );
            }

            if (permanent) {
                // remove existing VIP nodes of same group, then add permanent
                user.data().clear(n ->
                        n instanceof InheritanceNode in && group.equalsIgnoreCase(in.getGroupName())
                );
                user.data().add(InheritanceNode.builder(group).build());

                luckPerms.getUserManager().saveUser(user);
                return true;
            }

            // extend: keep existing expiry if later
            if (durationDays <= 0) durationDays = 30;
            Instant now = Instant.now();
            Instant currentExpiry = null;

            for (Node n : user.data().toCollection()) {
                if (!(n instanceof InheritanceNode)) continue;
                InheritanceNode in = (InheritanceNode) n;
                if (!group.equalsIgnoreCase(in.getGroupName())) continue;

                // An existing permanent node turns a timed purchase into a no-op that still
                // reports success, so the purchase gets marked processed.
                if (!in.hasExpiry()) {
                    // already permanent
                    return true;
                }
                Instant exp = in.getExpiry();
                if (exp != null && (currentExpiry == null || exp.isAfter(currentExpiry))) {
                    currentExpiry = exp;
                }
            }

            // Extends from the later of the current expiry and now: with 5 days left, a 30-day
            // purchase ends 35 days from now; if the group expired last week, it ends 30 days from
            // now.
            Instant base = (currentExpiry != null && currentExpiry.isAfter(now)) ? currentExpiry : now;
            Instant newExp = base.plus(Duration.ofDays(durationDays));

            // remove old node(s), add new with expiry
            user.data().clear(n ->
                    n instanceof InheritanceNode in && group.equalsIgnoreCase(in.getGroupName())
            );
            user.data().add(InheritanceNode.builder(group).expiry(newExp).build());

            luckPerms.getUserManager().saveUser(user);
            return true;

        } catch (Throwable t) {
            Main.LOGGER.error("VipManager: applyPurchaseToLuckPerms failed for {} tier={}", uuid, tier, t);
            return false;
        }
    }

    /**
     * Rolls with the tier's roll count; on success it counts the claim in profile stats, hands out
     * each reward with a positive amount and reports the result message. An unsuccessful roll
     * returns without any message.
     */
    private static void tryAutoClaimDaily(class_3222 player) {
        if (player == null) return;
        int rolls = getDailyTotalRolls(player);

        DailyGacha.DailyResult result = DailyGacha.rollDaily(player.method_5667(), player.method_7334().getName(), rolls);
        if (!result.success()) return;
        ProfileStatsState.get(player.field_13995).incDailyClaim(player.method_5667());

        // Rewards
        if (result.rolls() != null) {
            for (DailyGacha.Roll r : result.rolls()) {
                // Null rolls, rolls without a reward and zero or negative amounts are skipped
                // rather than producing empty stacks.
                if (r == null || r.reward() == null) continue;
                if (r.amount() <= 0) continue;
                giveRewardToPlayer(player, r.reward().itemId(), r.amount());
            }
        }

        player.method_7353(class_2561.method_43470("§6[VIP] §aAuto-claim daily: §f" + result.message()), false);
    }

    private static void giveRewardToPlayer(class_3222 player, String itemId, int amount) {
        try {
            // The id is parsed and looked up in the item registry; an unknown id is logged and
            // skipped, and a parse error lands in the catch below.
            class_2960 itemRl = class_2960.method_60654(itemId);
            class_1792 item = class_7923.field_41178.method_17966(itemRl).orElse(null);
            if (item == null) {
                Main.LOGGER.warn("VipManager: Neznámý item '{}' pro daily reward", itemId);
                return;
            }
            class_1799 stack = new class_1799(item, amount);
            boolean added = player.method_31548().method_7394(stack);
            // When insertion reports failure, the same stack is passed to method_7328 instead.
            if (!added) player.method_7328(stack, false);
        } catch (Exception e) {
            // Only Exception is caught, so one bad reward is logged and the remaining rolls in the
            // caller's loop still run.
            Main.LOGGER.error("VipManager: Chyba při přidávání itemu '{}' hráči {}", itemId, player.method_7334().getName(), e);
        }
    }
}
