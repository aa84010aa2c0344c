/*
 * Stores event shop listings in a MariaDB table and reads them back per shop id as EventShopItem
 * records. init() loads the driver and creates the table. After that, EventShopMenu calls
 * getItems() each time a menu is built. No connection is kept: every call opens a fresh one
 * through open() and closes it with try-with-resources. Errors are logged rather than thrown, so
 * callers get an empty or shorter list instead of an exception.
 */
package org.zenvotix.shop;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zenvotix.Main;

public final class EventShopDatabase
{
    private static final String JDBC_URL = "jdbc:mariadb://db.example:3306/shop_db";
    /**
     * Credentials come from the ZENVOTIX_DB_USER and ZENVOTIX_DB_PASSWORD environment variables.
     * They are read once when the class loads, with fallbacks when unset.
     */
    private static final String DB_USER  = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD     = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    private EventShopDatabase() {}

    public static void init()
    {
        try
        {
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("EventShopDatabase: MariaDB JDBC driver úspěšně načten.");
        }
        catch (ClassNotFoundException e)
        {
            Main.LOGGER.error("EventShopDatabase: MariaDB JDBC driver NENÍ v classpath!", e);
            // Without the driver the table is not created, and later getItems calls fail in open()
            // and return an empty list.
            return;
        }

        try (Connection c = open())
        {
            createTablesIfNeeded(c);
            Main.LOGGER.info("EventShopDatabase: DB inicializována.");
        }
        catch (Exception e)
        {
            Main.LOGGER.error("EventShopDatabase: Nepodařilo se inicializovat DB", e);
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
            // The unique key allows at most one listing per (shop_id, slot), which EventShopMenu
            // relies on when it maps slots to rows. idx_shop_enabled covers the WHERE clause of
            // getItems. currency_item_id and title may be NULL and then arrive as null in the
            // record.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS event_shop_items (
                    id BIGINT AUTO_INCREMENT PRIMARY KEY,
                    shop_id VARCHAR(64) NOT NULL DEFAULT 'default',
                    slot INT NOT NULL,
                    item_id VARCHAR(255) NOT NULL,
                    amount INT NOT NULL DEFAULT 1,
                    price INT NOT NULL DEFAULT 0,
                    currency_item_id VARCHAR(255) NULL,
                    currency_amount INT NOT NULL DEFAULT 0,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    title VARCHAR(128) NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    UNIQUE KEY uq_shop_slot (shop_id, slot),
                    INDEX idx_shop_enabled (shop_id, enabled)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    public static List<EventShopItem> getItems(String shopId)
    {
        List<EventShopItem> out = new ArrayList<>();
        final String sql = """
            SELECT id, shop_id, slot, item_id, amount, price, currency_item_id, currency_amount, enabled, title
            FROM event_shop_items
            WHERE shop_id = ? AND enabled = 1
            ORDER BY slot ASC
            """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql))
        {
            ps.setString(1, shopId);

            try (ResultSet rs = ps.executeQuery())
            {
                // Rows are already filtered to enabled = 1, so the enabled field of every returned
                // record is true.
                while (rs.next())
                {
                    out.add(new EventShopItem(
                            rs.getLong("id"),
                            rs.getString("shop_id"),
                            rs.getInt("slot"),
                            rs.getString("item_id"),
                            rs.getInt("amount"),
                            rs.getInt("price"),
                            rs.getString("currency_item_id"),
                            rs.getInt("currency_amount"),
                            rs.getInt("enabled") == 1,
                            rs.getString("title")
                    ));
                }
            }
        }
        catch (SQLException e)
        {
            // On failure the rows read before the error are still returned. If the query itself
            // failed, the list is empty.
            Main.LOGGER.error("EventShopDatabase: Chyba při čtení itemů pro shop_id={}", shopId, e);
        }

        return out;
    }

    public record EventShopItem(
            long id,
            String shopId,
            int slot,
            String itemId,
            int amount,
            int price,
            String currencyItemId,
            int currencyAmount,
            boolean enabled,
            String title
    ) {}
}
