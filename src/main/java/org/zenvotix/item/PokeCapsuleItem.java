/*
 * Defines a capsule item that gets a rarity tier on the server, either the first time a player
 * carries it or when it is used. On use it draws a weighted reward item for that tier from a
 * MariaDB table. The tier is stored as a string in the stack's custom data and also shown in its
 * custom name. Tier weights and reward rows live in two tables that the first successful
 * server-side construction or use creates and seeds. DB_READY gates every query, so before init
 * succeeds tiers fall back to COMMON and no reward can be drawn. Both draws use the same method:
 * pick one random integer, then scan cumulative weights until it falls inside a band.
 */
package org.zenvotix.item;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.zenvotix.Main;

public class PokeCapsuleItem extends class_1792 {

    // === DB připojení ===
    private static final String JDBC_URL  = "jdbc:mariadb://db.example:3306/capsule_db";
    /**
     * Credentials are read from environment variables once, when the class is initialized, with a
     * fallback when a variable is absent.
     */
    private static final String DB_USER   = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    /**
     * Key in the custom-data compound that holds the tier's enum name. getRarityFromStack and
     * setRarityToStack must agree on it, and renaming it makes existing capsules read as unrolled,
     * so they would roll again.
     */
    private static final String NBT_RARITY = "PokeCapsuleRarity";

    /**
     * Becomes true only after tables are created and seeded in one successful init. It is volatile
     * so the unsynchronized checks in ensureDbInitOnce and the loaders see the write. A failed
     * init leaves it false, so the next construction or use retries.
     */
    private static volatile boolean DB_READY = false;

    public PokeCapsuleItem(class_1792.class_1793 settings) {
        super(settings);
        // Init is attempted at construction as well as on every use, so an outage at startup is
        // retried later instead of leaving the item permanently without a database.
        ensureDbInitOnce();
    }

// =========================
// DataComponents helpers
// =========================

    private static class_2487 getCustomDataTag(class_1799 stack) {
        // Returns null when the stack has no custom-data component; otherwise the compound from
        // that component.
        var cd = stack.method_57824(class_9334.field_49628);
        if (cd == null) return null;
        return cd.method_57461();
    }

    private static void setCustomDataTag(class_1799 stack, class_2487 tag) {
        // Replaces the whole custom-data component with one built from the tag, so callers must
        // start from the existing tag to keep other keys.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }

    private static void setCustomName(class_1799 stack, class_2561 name) {
        stack.method_57379(class_9334.field_49631, name);
    }

    // === Rarity enum ===
    public enum Rarity {
        COMMON, UNCOMMON, RARE, EPIC, LEGENDARY, MYTHIC, PRISMATIC;

        /**
         * Trims, then upper-cases with Locale.ROOT so the result does not depend on the default
         * locale. Null, blank or unknown names give null instead of throwing: " epic " gives EPIC,
         * "gold" gives null.
         */
        public static Rarity safeValueOf(String s) {
            if (s == null || s.isBlank()) return null;
            try { return Rarity.valueOf(s.trim().toUpperCase(Locale.ROOT)); }
            catch (Exception e) { return null; }
        }
    }

    private static String rarityLabel(Rarity r) {
        // The switch covers all seven constants with no default, so a new constant needs a case
        // here. The section-sign prefixes are formatting codes that color each label.
        return switch (r) {
            case COMMON -> "§7[COMMON]";
            case UNCOMMON -> "§a[UNCOMMON]";
            case RARE -> "§9[RARE]";
            case EPIC -> "§d[EPIC]";
            case LEGENDARY -> "§6[LEGENDARY]";
            case MYTHIC -> "§c[MYTHIC]";
            case PRISMATIC -> "§b[PRISMATIC]";
        };
    }

    private static class_2561 capsuleName(Rarity r) {
        return class_2561.method_43470("§fPoké Capsule §7- " + rarityLabel(r));
    }

    // =========================
    // Init: roztočíme tier na item, jakmile je v inventáři hráče
    // =========================
    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // Returns on the client world so the roll, which reads the database, runs only on the
        // server.
        if (world.field_9236) return;
        // Only a stack carried by a server player gets rolled; other carriers leave it unrolled
        // until it is used.
        if (!(entity instanceof class_3222)) return;

        // This runs repeatedly while the stack is carried. The null check makes the roll and its
        // query happen once per stack, after which the stored tier short-circuits.
        Rarity current = getRarityFromStack(stack);
        if (current == null) {
            Rarity roll = rollTierRarity(world.method_8409());
            if (roll == null) roll = Rarity.COMMON;

            setRarityToStack(stack, roll);
            setCustomName(stack, capsuleName(roll));
        }
    }

    // =========================
    // Use: při prvním použití roztočíme tier (pokud ještě není), spotřebujeme item a dáme odměnu
    // =========================
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // On the client the hand's stack is returned unchanged, so the server alone consumes it
        // and gives the reward.
        if (world.field_9236) return class_1271.method_22430(stack);
        if (!(user instanceof class_3222 player)) return class_1271.method_22430(stack);

        // Retries init in case earlier attempts failed; once DB_READY is set this is just a
        // volatile read.
        ensureDbInitOnce();

        Rarity rarity = getRarityFromStack(stack);
        // Covers capsules used before the inventory callback rolled them, with the same fallback
        // to COMMON.
        if (rarity == null) {
            rarity = rollTierRarity(world.method_8409());
            if (rarity == null) rarity = Rarity.COMMON;

            setRarityToStack(stack, rarity);
            setCustomName(stack, capsuleName(rarity));
        }

        // Null covers three cases: no usable reward rows for the tier, a database that is not
        // ready, or a failed query. All three show the same message and return without consuming
        // the capsule.
        Reward rolled = rollRewardForRarity(rarity, world.method_8409());
        if (rolled == null) {
            player.method_7353(class_2561.method_43470("§cPoké Capsule: §7V DB nejsou žádné aktivní odměny pro " + rarityLabel(rarity) + "§7."), true);
            return class_1271.method_22431(stack);
        }

        // An item_id that parses but names no registered item yields an empty stack, so a bad row
        // is caught here too.
        class_1799 rewardStack = rolled.toItemStack(world.method_8409());
        if (rewardStack.method_7960()) {
            player.method_7353(class_2561.method_43470("§cPoké Capsule: §7Vylosovaný item není registrovaný (checkni item_id v DB)."), true);
            return class_1271.method_22431(stack);
        }

        // A copy goes to the inventory so rewardStack keeps its count for the chat message below.
        // If the insert reports failure, another copy is dropped for the player.
        boolean added = player.method_31548().method_7394(rewardStack.method_7972());
        if (!added) player.method_7328(rewardStack.method_7972(), false);

        // One capsule is consumed only after the reward was handed out. A 10-tick cooldown on this
        // item then applies to the player.
        stack.method_7934(1);
        player.method_7357().method_7906(this, 10);

        world.method_8396(null, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.9f, 1.0f);

        // The chat line names the reward by display_name when it is set and non-blank, otherwise
        // by the raw item_id.
        String rewardName = (rolled.displayName != null && !rolled.displayName.isBlank())
                ? rolled.displayName
                : rolled.itemId;

        player.method_7353(
                class_2561.method_43470("§fPoké Capsule §7(" + rarityLabel(rarity) + "§7) §f→ §a" + rewardName + " §7x" + rewardStack.method_7947()),
                false
        );

        return class_1271.method_22427(stack);
    }

    // =========================
    // Rarity storage (NBT)
    // =========================
    private static Rarity getRarityFromStack(class_1799 stack) {
        // Empty stacks, stacks without custom data and unparseable tier strings all read as
        // unrolled (null).
        if (stack == null || stack.method_7960()) return null;

        class_2487 tag = getCustomDataTag(stack);
        if (tag == null) return null;

        return Rarity.safeValueOf(tag.method_10558(NBT_RARITY));
    }

    private static void setRarityToStack(class_1799 stack, Rarity rarity) {
        if (stack == null || stack.method_7960()) return;
        if (rarity == null) return;

        // Starts from the existing custom data so other keys on the stack survive; only the tier
        // key is overwritten.
        class_2487 tag = getCustomDataTag(stack);
        if (tag == null) tag = new class_2487();

        tag.method_10582(NBT_RARITY, rarity.name());
        setCustomDataTag(stack, tag);
    }

    // =========================
    // DB INIT (auto-create tables + seed defaults)
    // =========================
    private static void ensureDbInitOnce() {
        // Only a dedicated server touches the database. In a client environment DB_READY stays
        // false, so capsules always roll COMMON and every use ends with the no-rewards message.
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.SERVER) return;
        if (DB_READY) return;

        synchronized (PokeCapsuleItem.class) {
            // The second test inside the lock stops two threads that both passed the first test
            // from both running init.
            if (DB_READY) return;

            try {
                // Loads the driver explicitly; if it is missing, init logs, returns without
                // connecting and leaves DB_READY false.
                Class.forName("org.mariadb.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                Main.LOGGER.error("PokeCapsule: MariaDB JDBC driver NENÍ v classpath!", e);
                return;
            }

            // Seeding needs the tables to exist. DB_READY is set only if both steps finish without
            // an exception.
            try (Connection c = open()) {
                createTablesIfNeeded(c);
                seedDefaultTiersIfEmpty(c);
                DB_READY = true;
                Main.LOGGER.info("PokeCapsule: DB inicializovaná.");
            } catch (Exception e) {
                Main.LOGGER.error("PokeCapsule: Nepodařilo se inicializovat DB", e);
            }
        }
    }

    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            // The tier table must come first because rewards.rarity is a foreign key to it.
            // Deleting a tier that rewards still reference is refused, and renaming a tier
            // cascades to its rewards. Stored names must match enum names for safeValueOf to
            // accept them.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS poke_capsule_tiers (
                    rarity VARCHAR(32) NOT NULL PRIMARY KEY,
                    weight INT NOT NULL DEFAULT 1,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS poke_capsule_rewards (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    rarity VARCHAR(32) NOT NULL,
                    item_id VARCHAR(255) NOT NULL,
                    min_amount INT NOT NULL DEFAULT 1,
                    max_amount INT NOT NULL DEFAULT 1,
                    weight INT NOT NULL DEFAULT 1,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    display_name VARCHAR(255) NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_poke_capsule_rewards_rarity (rarity),
                    CONSTRAINT fk_poke_capsule_rewards_rarity
                        FOREIGN KEY (rarity) REFERENCES poke_capsule_tiers(rarity)
                        ON DELETE RESTRICT ON UPDATE CASCADE
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    private static void seedDefaultTiersIfEmpty(Connection c) throws SQLException {
        int cnt = 0;
        try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) AS c FROM poke_capsule_tiers");
             ResultSet rs = ps.executeQuery()) {
            if (rs.next()) cnt = rs.getInt("c");
        }
        // Seeds only when the tier table is empty, so weights edited in the database are never
        // overwritten.
        if (cnt > 0) return;

        // defaultní šance (můžeš v DB přepsat)
        try (PreparedStatement ps = c.prepareStatement("""
            INSERT INTO poke_capsule_tiers (rarity, weight, enabled)
            VALUES (?, ?, 1)
            """)) {
            // The seeded weights sum to 101, so COMMON comes up 55 times in 101 draws and MYTHIC
            // and PRISMATIC once each.
            insertTier(ps, Rarity.COMMON, 55);
            insertTier(ps, Rarity.UNCOMMON, 25);
            insertTier(ps, Rarity.RARE, 12);
            insertTier(ps, Rarity.EPIC, 5);
            insertTier(ps, Rarity.LEGENDARY, 2);
            insertTier(ps, Rarity.MYTHIC, 1);
            insertTier(ps, Rarity.PRISMATIC, 1);
        }
    }

    private static void insertTier(PreparedStatement ps, Rarity rarity, int weight) throws SQLException {
        ps.setString(1, rarity.name());
        // Weight is clamped to at least 1, and each row is sent as its own one-row batch.
        ps.setInt(2, Math.max(1, weight));
        ps.addBatch();
        ps.executeBatch();
    }

    // =========================
    // Weighted roll tier + reward
    // =========================
    private static Rarity rollTierRarity(class_5819 rnd) {
        // EnumMap iterates in declaration order, so the bands follow enum order. With the seeded
        // weights the total is 101 and a roll in 0..100 maps as follows: 0-54 COMMON, 55-79
        // UNCOMMON, 80-91 RARE, 92-96 EPIC, 97-98 LEGENDARY, 99 MYTHIC, 100 PRISMATIC.
        EnumMap<Rarity, Integer> weights = loadTierWeights();
        if (weights.isEmpty()) weights.put(Rarity.COMMON, 1);

        int total = 0;
        for (int w : weights.values()) total += Math.max(0, w);
        if (total <= 0) return Rarity.COMMON;

        int roll = rnd.method_43048(total);
        int cur = 0;
        for (Map.Entry<Rarity, Integer> e : weights.entrySet()) {
            int w = Math.max(0, e.getValue());
            cur += w;
            if (roll < cur) return e.getKey();
        }
        return Rarity.COMMON;
    }

    private static EnumMap<Rarity, Integer> loadTierWeights() {
        EnumMap<Rarity, Integer> map = new EnumMap<>(Rarity.class);
        // Without a ready database the only candidate is COMMON.
        if (!DB_READY) {
            map.put(Rarity.COMMON, 1);
            return map;
        }

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement("SELECT rarity, weight FROM poke_capsule_tiers WHERE enabled = 1");
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                Rarity r = Rarity.safeValueOf(rs.getString("rarity"));
                int w = rs.getInt("weight");
                // Rows with unknown names or a non-positive weight are skipped, so weight 0
                // removes a tier just as enabled = 0 does.
                if (r == null || w <= 0) continue;
                map.put(r, w);
            }

        } catch (Exception e) {
            Main.LOGGER.error("PokeCapsule: loadTierWeights DB chyba", e);
            // On any error, partial results are discarded and the draw falls back to COMMON alone
            // rather than a half-read map.
            map.clear();
            map.put(Rarity.COMMON, 1);
        }

        return map;
    }

    private static Reward rollRewardForRarity(Rarity rarity, class_5819 rnd) {
        if (rarity == null) return null;
        // Unlike the tier roll, there is no fallback reward: without the database every use fails.
        if (!DB_READY) return null;

        List<Reward> rewards = new ArrayList<>();
        int totalWeight = 0;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement("""
                SELECT id, item_id, min_amount, max_amount, weight, display_name
                FROM poke_capsule_rewards
                WHERE enabled = 1 AND rarity = ?
                """)) {

            ps.setString(1, rarity.name());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String itemId = rs.getString("item_id");
                    int minA = rs.getInt("min_amount");
                    int maxA = rs.getInt("max_amount");
                    int w = rs.getInt("weight");
                    String displayName = rs.getString("display_name");

                    if (itemId == null || itemId.isBlank()) continue;
                    if (w <= 0) continue;

                    // validace id itemu (aby nám to nepadalo uprostřed)
                    try { class_2960.method_60654(itemId); }
                    catch (Exception ex) {
                        Main.LOGGER.warn("PokeCapsule: neplatný item_id '{}' v poke_capsule_rewards.id={}", itemId, id, ex);
                        continue;
                    }

                    // Amounts are normalized so min is at least 1 and max at least min. For
                    // example, min 0 and max 0 become 1..1, and min 5 and max 2 become 5..5.
                    if (minA <= 0) minA = 1;
                    if (maxA < minA) maxA = minA;

                    rewards.add(new Reward(id, rarity, itemId, minA, maxA, w, displayName));
                    totalWeight += w;
                }
            }

        } catch (Exception e) {
            Main.LOGGER.error("PokeCapsule: rollRewardForRarity DB chyba (rarity={})", rarity, e);
            return null;
        }

        if (rewards.isEmpty() || totalWeight <= 0) return null;

        // Same cumulative scan as the tier roll, over rows in query order. With weights 3 and 1,
        // rolls 0-2 pick the first row and roll 3 picks the second.
        int roll = rnd.method_43048(totalWeight);
        int cur = 0;
        for (Reward r : rewards) {
            cur += r.weight;
            if (roll < cur) return r;
        }
        return rewards.get(rewards.size() - 1);
    }

    /**
     * Holds one reward row after the normalization in rollRewardForRarity, so minAmount is at
     * least 1 and maxAmount is at least minAmount.
     */
    private static final class Reward {
        final int id;
        final Rarity rarity;
        final String itemId;
        final int minAmount;
        final int maxAmount;
        final int weight;
        final String displayName;

        Reward(int id, Rarity rarity, String itemId, int minAmount, int maxAmount, int weight, String displayName) {
            this.id = id;
            this.rarity = rarity;
            this.itemId = itemId;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.weight = weight;
            this.displayName = displayName;
        }

        class_1799 toItemStack(class_5819 rnd) {
            class_2960 id = class_2960.method_60654(itemId);
            // Looks the parsed identifier up in the item registry; an unknown id gives the empty
            // stack that the use path reports.
            var itemOpt = class_7923.field_41178.method_17966(id);
            if (itemOpt.isEmpty()) {
                Main.LOGGER.warn("PokeCapsule: Item '{}' není registrovaný v registries.", itemId);
                return class_1799.field_8037;
            }

            int amount;
            if (minAmount >= maxAmount) {
                amount = minAmount;
            } else {
                // The amount is uniform over min..max inclusive. With min 2 and max 5, nextInt(4)
                // gives 0-3, so the amount is 2-5.
                amount = minAmount + rnd.method_43048((maxAmount - minAmount) + 1);
            }

            return new class_1799(itemOpt.get(), Math.max(1, amount));
        }
    }
}
