/*
 * Keeps event titles in one MariaDB table and offers static calls to create the table, upsert a
 * title and read the enabled titles. Each call opens its own connection through open() and closes
 * it with try-with-resources, so calls share no connection. init() is meant to run first: it loads
 * the driver class and makes sure the table exists. SQL errors are logged and never rethrown, so a
 * failed write is silent and a failed read returns whatever rows were gathered, possibly none.
 */
package org.zenvotix.titles;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zenvotix.Main;

public final class TitleDatabase {

    private TitleDatabase() {}

    // === JDBC konfigurace ===
    private static final String JDBC_URL =
            "jdbc:mariadb://db.example:3306/example_canvas";
    /**
     * Both credentials are read from the environment once, when the class loads; a missing
     * variable falls back to the literal default beside it.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    public static void init() {
        // Vynutíme načtení MariaDB driveru
        try {
            // Forces the driver class to load before any connection attempt; if it is absent, init
            // returns early and the table check never runs.
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("TitleDatabase: MariaDB JDBC driver úspěšně načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("TitleDatabase: MariaDB JDBC driver NENÍ v classpath!", e);
            return;
        }

        // The connection is closed right after the table check; any failure, including a refused
        // connection, is only logged, and init still returns normally.
        try (Connection c = open()) {
            createTablesIfNeeded(c);
            Main.LOGGER.info("TitleDatabase: DB inicializovaná.");
        } catch (Exception e) {
            Main.LOGGER.error("TitleDatabase: Nepodařilo se inicializovat DB", e);
        }
    }

    /**
     * A new connection on every call; callers must close it, which every caller here does through
     * try-with-resources.
     */
    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    /**
     * IF NOT EXISTS makes this repeatable, so running init on each start leaves an existing table
     * and its rows untouched. The (enabled, sort_order) index matches the filter and ordering used
     * by getEnabledEventTitles.
     */
    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            // Event titles
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS event_titles (
                    id VARCHAR(64) PRIMARY KEY,
                    display_name VARCHAR(128) NOT NULL,
                    group_name VARCHAR(64) NOT NULL,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    sort_order INT NOT NULL DEFAULT 1000,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_enabled_sort (enabled, sort_order)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    /**
     * Inserts a row, or overwrites the four non-key columns when the id already exists as primary
     * key; created_at keeps its first value. Example: upserting id halloween with sort order 5 and
     * then 7 leaves one row with sort_order 7.
     */
    public static void upsertEventTitle(String id, String displayName, String groupName, boolean enabled, int sortOrder) {
        String sql = """
            INSERT INTO event_titles (id, display_name, group_name, enabled, sort_order)
            VALUES (?, ?, ?, ?, ?)
            ON DUPLICATE KEY UPDATE
                display_name = VALUES(display_name),
                group_name   = VALUES(group_name),
                enabled      = VALUES(enabled),
                sort_order   = VALUES(sort_order)
            """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setString(1, id);
            ps.setString(2, displayName);
            ps.setString(3, groupName);
            // The boolean is stored as 1 or 0 to fit the TINYINT(1) column.
            ps.setInt(4, enabled ? 1 : 0);
            ps.setInt(5, sortOrder);
            ps.executeUpdate();

        } catch (SQLException e) {
            Main.LOGGER.error("TitleDatabase: Chyba při upsert event title id={}", id, e);
        }
    }

    /**
     * Returns enabled rows ordered by sort_order, with ties broken by id. The list is never null:
     * on a SQL error the rows read before the failure are returned.
     */
    public static List<EventTitleRow> getEnabledEventTitles() {
        List<EventTitleRow> out = new ArrayList<>();
        String sql = """
            SELECT id, display_name, group_name, enabled, sort_order
            FROM event_titles
            WHERE enabled = 1
            ORDER BY sort_order ASC, id ASC
            """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                // enabled is rebuilt from the integer column; because of the WHERE clause it is
                // true for every row read here.
                out.add(new EventTitleRow(
                        rs.getString("id"),
                        rs.getString("display_name"),
                        rs.getString("group_name"),
                        rs.getInt("enabled") == 1,
                        rs.getInt("sort_order")
                ));
            }
        } catch (SQLException e) {
            Main.LOGGER.error("TitleDatabase: Chyba při čtení event titulů", e);
        }

        return out;
    }

    /**
     * Row holder with the table's columns except created_at.
     */
    public record EventTitleRow(
            String id,
            String displayName,
            String groupName,
            boolean enabled,
            int sortOrder
    ) {}
}
