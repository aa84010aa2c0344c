/*
 * Runs a once-per-day weighted reward roll for a player, keeping its state in a MariaDB database
 * reached over plain JDBC. init loads the driver and creates the rewards, claims and claim-log
 * tables if they are absent. Each rollDaily call opens its own connection and refuses a second
 * claim for the same player and server-zone date. It then loads the enabled, valid rewards and
 * draws up to ten of them in proportion to weight, each with a random amount in its range. Last,
 * it writes the claim and one log row per roll in a transaction and returns a DailyResult with a
 * short summary.
 */
package org.zenvotix.daily;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2960;

import org.zenvotix.Main;

public final class DailyGacha {

    private DailyGacha() {}

    /**
     * The labels run from most to least frequent; rarity is derived from weight by rarityForWeight
     * and is never stored.
     */
    public enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        ULTRA_RARE
    }

    /**
     * A higher weight means a more frequent reward and so a commoner label: 40 and up is COMMON,
     * 20 to 39 UNCOMMON, 5 to 19 RARE, and below 5 ULTRA_RARE, so a weight of 12 is RARE.
     */
    public static Rarity rarityForWeight(int weight) {
        if (weight >= 40) return Rarity.COMMON;
        if (weight >= 20) return Rarity.UNCOMMON;
        if (weight >= 5)  return Rarity.RARE;
        return Rarity.ULTRA_RARE;
    }

    private static final String JDBC_URL =
            "jdbc:mariadb://db.example:3306/canvas_db";
    /**
     * Credentials are read from environment variables once, when the class loads, and fall back to
     * fixed values when a variable is unset.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    /**
     * This sets the claim day: a new day starts at midnight in this zone, whatever the host's
     * default zone is.
     */
    private static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Prague");
    /**
     * One shared generator serves both pickReward and computeAmount.
     */
    private static final Random RANDOM = new Random();

    /**
     * Holds one daily_rewards row after loadRewards' checks: weight is positive, minAmount is at
     * least 1 and maxAmount is at least minAmount, while displayName may be null.
     */
    public record Reward(
            int id,
            String itemId,
            int minAmount,
            int maxAmount,
            int weight,
            String displayName
    ) {}

    public record Roll(Reward reward, int amount, Rarity rarity) {}

    /**
     * The factories give three combinations: success is (true, false) with the rolls, while
     * alreadyClaimed is (false, true) and error is (false, false), both with an empty list.
     */
    public record DailyResult(
            boolean success,
            boolean alreadyClaimed,
            String message,
            List<Roll> rolls
    ) {
        public static DailyResult alreadyClaimed(LocalDate today) {
            return new DailyResult(
                    false,
                    true,
                    "Už máš dnešní daily vyzvednutou (" + today + ").",
                    List.of()
            );
        }

        public static DailyResult success(String message, List<Roll> rolls) {
            return new DailyResult(true, false, message, rolls);
        }

        public static DailyResult error(String message) {
            return new DailyResult(false, false, message, List.of());
        }
    }

    /**
     * Ověří JDBC driver a vytvoří tabulky, pokud chybí.
     */
    public static void init() {
        // 1) Garant, že driver je v classpath
        try {
            // Loading the class lets the driver register with DriverManager, which open relies on;
            // if the class is absent, table creation is skipped entirely.
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("DailyGacha: MariaDB JDBC driver úspěšně načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("DailyGacha: MariaDB JDBC driver NENÍ v classpath! Přidej 'org.mariadb.jdbc:mariadb-java-client' jako dependency + include.", e);
            return; // bez driveru nemá smysl dál
        }

        // 2) Inicializace schema
        try (Connection c = open()) {
            createTablesIfNeeded(c);
            Main.LOGGER.info("DailyGacha: DB inicializovaná.");
        } catch (Exception e) {
            Main.LOGGER.error("DailyGacha: Nepodařilo se inicializovat DB", e);
        }
    }

    /**
     * Opens a fresh connection on every call, with no pooling; each caller closes it through
     * try-with-resources.
     */
    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            // IF NOT EXISTS makes repeated calls harmless, but tables that already exist are left
            // unchanged, columns included.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_rewards (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    item_id VARCHAR(255) NOT NULL,
                    min_amount INT NOT NULL DEFAULT 1,
                    max_amount INT NOT NULL DEFAULT 1,
                    weight INT NOT NULL DEFAULT 1,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    display_name VARCHAR(255) NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """);

            // The composite key allows one row per player UUID and date, which is the pair that
            // hasClaimedToday and insertClaim use.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_claims (
                    player_uuid CHAR(36) NOT NULL,
                    claim_date DATE NOT NULL,
                    claim_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    PRIMARY KEY (player_uuid, claim_date)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """);

            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_claim_log (
                    id BIGINT AUTO_INCREMENT PRIMARY KEY,
                    player_uuid CHAR(36) NOT NULL,
                    reward_id INT NOT NULL,
                    reward_item_id VARCHAR(255) NOT NULL,
                    amount INT NOT NULL,
                    claim_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_daily_claim_log_player (player_uuid)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """);
        }
    }

    // ========= HLAVNÍ API =========

    public static DailyResult rollDaily(UUID playerUuid, String playerName) {
        return rollDaily(playerUuid, playerName, 1);
    }

    /**
     * Roll daily.
     *
     * @param rolls kolik odměn se vylosuje (omezeno na 1 až 10)
     */
    public static DailyResult rollDaily(UUID playerUuid, String playerName, int rolls) {
        // The date is taken once, before connecting, so the claim check and the inserted row share
        // a date even if midnight passes in between.
        LocalDate today = LocalDate.now(SERVER_ZONE);

        // The count is clamped to 1 to 10: 0 or -3 becomes 1, and 25 becomes 10.
        if (rolls <= 0) rolls = 1;
        if (rolls > 10) rolls = 10;

        try (Connection c = open()) {

            if (hasClaimedToday(c, playerUuid, today)) {
                return DailyResult.alreadyClaimed(today);
            }

            List<Reward> rewards = loadRewards(c);
            if (rewards.isEmpty()) {
                return DailyResult.error("Daily gacha nemá žádné aktivní odměny (tabulka daily_rewards).");
            }

            List<Roll> rolled = new ArrayList<>(rolls);

            for (int i = 0; i < rolls; i++) {
                Reward r = pickReward(rewards);
                // A null pick is skipped, so rolled can hold fewer entries than the rolls
                // requested.
                if (r == null) continue;

                int amount = computeAmount(r);
                Rarity rarity = rarityForWeight(r.weight());
                rolled.add(new Roll(r, amount, rarity));
            }

            if (rolled.isEmpty()) {
                return DailyResult.error("Nepodařilo se vybrat odměny – zkontroluj 'weight' v daily_rewards.");
            }

            // The claim row is written only after at least one roll succeeded. The log rows
            // follow, one per roll, in one transaction: a failed log leaves no claim either.
            c.setAutoCommit(false);
            insertClaim(c, playerUuid, today);

            for (Roll rr : rolled) {
                insertClaimLog(c, playerUuid, rr.reward(), rr.amount());
            }
            c.commit();

            // The message is given the clamped requested count, not rolled.size().
            String msg = buildMessage(rolled, rolls);
            return DailyResult.success(msg, rolled);

        } catch (Exception e) {
            Main.LOGGER.error("DailyGacha: Chyba při rollu daily pro hráče {}", playerName, e);
            return DailyResult.error("Nastala chyba při komunikaci s databází. Zkus to prosím později.");
        }
    }

    private static String buildMessage(List<Roll> rolled, int requestedRolls) {
        StringBuilder sb = new StringBuilder();
        sb.append("Daily odměny: ");

        // At most three rolls are named: five rolls A x2, B x1, C x3, D x1, E x4 give "Daily
        // odměny: A x2, B x1, C x3 ..." followed by the VIP suffix showing 5.
        int shown = Math.min(rolled.size(), 3);
        for (int i = 0; i < shown; i++) {
            Roll rr = rolled.get(i);
            Reward r = rr.reward();
            // A null or empty display name falls back to the raw item id.
            String name = (r.displayName() != null && !r.displayName().isEmpty())
                    ? r.displayName()
                    : r.itemId();
            sb.append(name).append(" x").append(rr.amount());
            if (i < shown - 1) sb.append(", ");
        }

        if (rolled.size() > shown) {
            sb.append(" ...");
        }

        if (requestedRolls > 1) {
            sb.append(" §7(VIP odměny: ").append(requestedRolls).append(")");
        }

        return sb.toString();
    }

    // ========= HELPERY =========

    private static boolean hasClaimedToday(Connection c, UUID playerUuid, LocalDate today) throws SQLException {
        // Any returned row means the player has claimed; the UUID is compared as its 36-character
        // text form, matching the CHAR(36) column.
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT 1 FROM daily_claims WHERE player_uuid = ? AND claim_date = ?")) {
            ps.setString(1, playerUuid.toString());
            ps.setDate(2, Date.valueOf(today));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static void insertClaim(Connection c, UUID playerUuid, LocalDate today) throws SQLException {
        // If the player and date row already exists, the insert refreshes claim_at instead of
        // raising a duplicate-key error.
        try (PreparedStatement ps = c.prepareStatement("""
            INSERT INTO daily_claims (player_uuid, claim_date)
            VALUES (?, ?)
            ON DUPLICATE KEY UPDATE claim_at = CURRENT_TIMESTAMP
        """)) {
            ps.setString(1, playerUuid.toString());
            ps.setDate(2, Date.valueOf(today));
            ps.executeUpdate();
        }
    }

    private static void insertClaimLog(Connection c, UUID playerUuid, Reward reward, int amount) throws SQLException {
        // The item id is copied into the log next to the reward id, so a log row keeps the item as
        // rolled even if the reward row is later edited.
        try (PreparedStatement ps = c.prepareStatement("""
            INSERT INTO daily_claim_log (player_uuid, reward_id, reward_item_id, amount)
            VALUES (?, ?, ?, ?)
        """)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, reward.id());
            ps.setString(3, reward.itemId());
            ps.setInt(4, amount);
            ps.executeUpdate();
        }
    }

    /**
     * Only enabled rows are read, and rows with a null or empty item_id, a weight of 0 or less, or
     * an item_id that class_2960.method_60654 throws on are skipped.
     */
    private static List<Reward> loadRewards(Connection c) throws SQLException {
        List<Reward> list = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement("""
            SELECT id, item_id, min_amount, max_amount, weight, display_name
            FROM daily_rewards
            WHERE enabled = 1
        """);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                int id = rs.getInt("id");
                String itemId = rs.getString("item_id");
                int minAmount = rs.getInt("min_amount");
                int maxAmount = rs.getInt("max_amount");
                int weight = rs.getInt("weight");
                String displayName = rs.getString("display_name");

                if (itemId == null || itemId.isEmpty() || weight <= 0) continue;

                try {
                    // ověření, že item_id je platný identifikátor
                    class_2960.method_60654(itemId);
                } catch (Exception ex) {
                    Main.LOGGER.warn("DailyGacha: Neplatný item_id '{}' v daily_rewards.id={}", itemId, id, ex);
                    continue;
                }

                // Bad amounts are repaired rather than rejected: min 0 and max 0 become 1 and 1,
                // and min 5 with max 2 becomes 5 and 5.
                if (minAmount <= 0) minAmount = 1;
                if (maxAmount < minAmount) maxAmount = minAmount;

                list.add(new Reward(id, itemId, minAmount, maxAmount, weight, displayName));
            }
        }
        return list;
    }

    /**
     * Does a cumulative weighted pick: with weights 50, 30 and 20 the total is 100, and a draw of
     * 65 passes 50 but falls below 80, so the second reward is chosen, each with a chance equal to
     * its weight over the total.
     */
    private static Reward pickReward(List<Reward> rewards) {
        int totalWeight = 0;
        for (Reward r : rewards) {
            if (r.weight() > 0) totalWeight += r.weight();
        }
        if (totalWeight <= 0) return null;

        int roll = RANDOM.nextInt(totalWeight);
        int cumulative = 0;

        for (Reward r : rewards) {
            cumulative += r.weight();
            if (roll < cumulative) {
                return r;
            }
        }

        return rewards.get(rewards.size() - 1);
    }

    /**
     * The range is inclusive of both ends: min 2 and max 5 give nextInt(4), which is 0 to 3, so
     * the amount is 2 to 5.
     */
    private static int computeAmount(Reward reward) {
        int min = reward.minAmount();
        int max = reward.maxAmount();
        if (min >= max) return min;
        return min + RANDOM.nextInt(max - min + 1);
    }
}
