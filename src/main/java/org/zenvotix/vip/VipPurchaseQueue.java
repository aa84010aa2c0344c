/*
 * Keeps a MariaDB-backed queue of VIP purchases keyed by player name. init loads the driver and
 * creates the shop_vip_purchases table. getUnprocessedByName reads a player's pending rows oldest
 * first, and markProcessed flags one row by id. Each call opens its own connection through open()
 * and closes it before returning, so no connection or state is shared between calls. init is
 * expected to run before the other methods, and database errors are logged rather than thrown.
 */
package org.zenvotix.vip;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zenvotix.Main;

public final class VipPurchaseQueue {

    private static final String JDBC_URL  = "jdbc:mariadb://db.example:3306/tenhruska_canvas";
    /**
     * Credentials come from the ZENVOTIX_DB_USER and ZENVOTIX_DB_PASSWORD environment variables,
     * read once when the class loads; the fallback values apply only when a variable is unset.
     */
    private static final String DB_USER   = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    private VipPurchaseQueue() {}

    public static void init() {
        try {
            // Loading the driver class first means a missing MariaDB jar shows up as one logged
            // error and an early return, and table creation is skipped.
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("VipPurchaseQueue: MariaDB JDBC driver načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("VipPurchaseQueue: MariaDB driver NENÍ v classpath!", e);
            return;
        }

        try (Connection c = open();
             Statement st = c.createStatement()) {

            // IF NOT EXISTS makes repeated init calls harmless. The index on player_name,
            // processed and created_at matches the filter and ordering used by
            // getUnprocessedByName.
            st.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS shop_vip_purchases (
                        id BIGINT AUTO_INCREMENT PRIMARY KEY,
                        player_name VARCHAR(16) NOT NULL,
                        tier VARCHAR(8) NOT NULL,          -- VIP1 / VIP2
                        duration_days INT NOT NULL DEFAULT 30,
                        permanent TINYINT(1) NOT NULL DEFAULT 0,
                        purchase_id VARCHAR(64) NULL,
                        created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                        processed TINYINT(1) NOT NULL DEFAULT 0,
                        processed_at TIMESTAMP NULL,
                        INDEX idx_vip_player_unprocessed (player_name, processed, created_at)
                    ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            Main.LOGGER.info("VipPurchaseQueue: tabulka připravena.");
        } catch (Exception e) {
            Main.LOGGER.error("VipPurchaseQueue: init failed", e);
        }
    }

    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    /**
     * One pending purchase. permanent is true only when the stored TINYINT is exactly 1, and
     * purchaseId may be null because the column allows NULL.
     */
    public record VipPurchase(
            long id,
            String playerName,
            String tier,
            int durationDays,
            boolean permanent,
            String purchaseId
    ) {}

    public static List<VipPurchase> getUnprocessedByName(String playerName) {
        List<VipPurchase> list = new ArrayList<>();
        // A null or blank name returns an empty list without touching the database. That is the
        // same result a caller gets for a player with nothing pending, or after a failed query.
        if (playerName == null || playerName.isBlank()) return list;

        // Ordering by created_at and then id gives a stable oldest-first order, even when two rows
        // share a timestamp.
        final String sql = """
            SELECT id, tier, duration_days, permanent, purchase_id, created_at
            FROM shop_vip_purchases
            WHERE player_name = ? AND processed = 0
            ORDER BY created_at ASC, id ASC
        """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, playerName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // playerName is taken from the argument rather than read back from the row,
                    // since the WHERE clause matched on it.
                    list.add(new VipPurchase(
                            rs.getLong("id"),
                            playerName,
                            rs.getString("tier"),
                            rs.getInt("duration_days"),
                            rs.getInt("permanent") == 1,
                            rs.getString("purchase_id")
                    ));
                }
            }
        } catch (SQLException e) {
            Main.LOGGER.error("VipPurchaseQueue: getUnprocessedByName failed name={}", playerName, e);
        }
        return list;
    }

    /**
     * The processed = 0 guard makes a second call for the same id update nothing, so processed_at
     * keeps the time of the first call. An unknown id likewise changes no row and raises no error.
     */
    public static void markProcessed(long id) {
        final String sql = """
            UPDATE shop_vip_purchases
            SET processed = 1,
                processed_at = CURRENT_TIMESTAMP
            WHERE id = ? AND processed = 0
        """;
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            Main.LOGGER.error("VipPurchaseQueue: markProcessed failed id={}", id, e);
        }
    }
}
