/*
 * Keeps a MariaDB table of pending items per player name, each row with a claimed flag, and
 * provides the reads and flag updates around claiming them. init() loads the driver and creates
 * the table. getUnclaimedItemsByName lists rows not yet claimed, markItemClaimed sets the flag
 * only on rows still unclaimed, and resetClaim clears it again. Each call opens and closes its own
 * connection, and errors are logged rather than thrown.
 */
package org.zenvotix.shop;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.zenvotix.Main;

public final class ItemShopWarehouse
{
    private static final String JDBC_URL = "jdbc:mariadb://db.example:3306/shop_db";
    /**
     * Credentials are read from environment variables once at class load, with fallbacks when
     * unset.
     */
    private static final String DB_USER  = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD     = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");
    private static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Prague");

    private ItemShopWarehouse() {}

    public static void init()
    {
        try
        {
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("ItemShopWarehouse: MariaDB JDBC driver úspěšně načten.");
        }
        catch (ClassNotFoundException e)
        {
            Main.LOGGER.error("ItemShopWarehouse: MariaDB JDBC driver NENÍ v classpath! Přidej 'org.mariadb.jdbc:mariadb-java-client' jako dependency + include.", e);
            // Returning here skips table creation, so every later call fails in open() and only
            // logs its error.
            return;
        }

        try (Connection c = open())
        {
            createTablesIfNeeded(c);
            Main.LOGGER.info("ItemShopWarehouse: DB inicializována.");
        }
        catch (Exception e)
        {
            Main.LOGGER.error("ItemShopWarehouse: Nepodařilo se inicializovat DB", e);
        }
    }

    private static Connection open() throws SQLException
    {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    private static void createTablesIfNeeded(Connection c) throws SQLException
    {
        try (Statement st = c.createStatement())
        {
            // idx_shop_name_unclaimed matches the lookup in getUnclaimedItemsByName: equality on
            // player_name and claimed, then ordering by created_at. player_name holds up to 16
            // characters. player_uuid, nbt_json, source and purchase_id may be NULL.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS shop_warehouse_items (
                    id BIGINT AUTO_INCREMENT PRIMARY KEY,
                    player_name VARCHAR(16) NOT NULL,
                    player_uuid CHAR(36) NULL,
                    item_id VARCHAR(255) NOT NULL,
                    amount INT NOT NULL DEFAULT 1,
                    nbt_json TEXT NULL,
                    source VARCHAR(64) NULL,
                    purchase_id VARCHAR(64) NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    claimed TINYINT(1) NOT NULL DEFAULT 0,
                    claimed_at TIMESTAMP NULL,
                    INDEX idx_shop_name_unclaimed (player_name, claimed, created_at)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    public static List<WarehouseItem> getUnclaimedItemsByName(String playerName)
    {
        List<WarehouseItem> result = new ArrayList<>();

        // Rows come oldest first, and id breaks ties when two rows share a created_at value.
        final String sql = """
            SELECT id, item_id, amount, nbt_json, source, purchase_id, created_at
            FROM shop_warehouse_items
            WHERE player_name = ? AND claimed = 0
            ORDER BY created_at ASC, id ASC
            """;

        try (
            Connection c = open();
            PreparedStatement ps = c.prepareStatement(sql)
        )
        {
            ps.setString(1, playerName);

            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    long id = rs.getLong("id");
                    String itemId = rs.getString("item_id");
                    int amount = rs.getInt("amount");
                    String nbtJson = rs.getString("nbt_json");
                    String source = rs.getString("source");
                    String purchaseId = rs.getString("purchase_id");
                    Timestamp createdAt = rs.getTimestamp("created_at");

                    // Non-positive amounts are logged and left out of the result, but they stay
                    // unclaimed in the table.
                    if (amount <= 0)
                    {
                        Main.LOGGER.warn("ItemShopWarehouse: nalezen řádek id={} s amount <= 0, přeskočeno.", id);
                        continue;
                    }

                    // Amounts above 64 are only logged; the row is still returned with its full
                    // amount.
                    if (amount > 64)
                    {
                        Main.LOGGER.warn("ItemShopWarehouse: nalezen řádek id={} s amount > 64 ({}), doporučuji web/webhook omezit na max 64 (jeden stack).", id, amount);
                    }

                    result.add(new WarehouseItem(
                            id, itemId, amount, nbtJson, source, purchaseId, createdAt
                    ));
                }
            }
        }
        catch (SQLException e)
        {
            // A failure partway through also returns null, discarding the rows already read.
            Main.LOGGER.error("ItemShopWarehouse: Chyba při čtení unclaimed itemů pro hráče {}", playerName, e);
            return null; // not read: unlike an empty list, the warehouse is not known to be empty
        }

        return result;
    }

    /**
     * The claimed = 0 condition makes a second call for the same id change nothing, so only the
     * first call flips the flag. That outcome is only logged, not returned, and SQL errors are
     * logged too.
     */
    public static void markItemClaimed(long id)
    {
        final String sql = """
            UPDATE shop_warehouse_items
            SET claimed = 1,
                claimed_at = CURRENT_TIMESTAMP
            WHERE id = ? AND claimed = 0
            """;

        try (
            Connection c = open();
            PreparedStatement ps = c.prepareStatement(sql)
        )
        {
            ps.setLong(1, id);
            int updated = ps.executeUpdate();
            if (updated == 0)
            {
                Main.LOGGER.info("ItemShopWarehouse: markItemClaimed – řádek id={} už byl pravděpodobně claimnutý nebo neexistuje.", id);
            }
        }
        catch (SQLException e)
        {
            Main.LOGGER.error("ItemShopWarehouse: Chyba při markItemClaimed id={}", id, e);
        }
    }

    /**
     * Clears the flag and claimed_at with no condition on the current state, so an unclaimed row
     * or a missing id is left as it was. Errors are only logged.
     */
    public static void resetClaim(long id)
    {
        final String sql = """
            UPDATE shop_warehouse_items
            SET claimed = 0,
                claimed_at = NULL
            WHERE id = ?
            """;

        try (
            Connection c = open();
            PreparedStatement ps = c.prepareStatement(sql)
        )
        {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            Main.LOGGER.error("ItemShopWarehouse: Chyba při resetClaim id={}", id, e);
        }
    }

    public record WarehouseItem(
            long id,
            String itemId,
            int amount,
            String nbtJson,
            String source,
            String purchaseId,
            Timestamp createdAt
    )
    {
        /**
         * Converts createdAt to a java.sql.Date with the same millisecond value; a null createdAt
         * gives null.
         */
        public Date createdDate()
        {
            if (createdAt == null) return null;
            return new Date(createdAt.getTime());
        }
    }
}
