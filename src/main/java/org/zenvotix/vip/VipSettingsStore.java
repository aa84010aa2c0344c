/*
 * Stores three per-player on/off VIP preferences in a MariaDB table keyed by the UUID string. init
 * loads the driver and creates vip_settings, and ensureDefaults inserts an all-enabled row when
 * none exists. get reads the row back as a VipSettings record. The three setters all route through
 * setField, which calls ensureDefaults first so its UPDATE has a row to change. Each method opens
 * and closes its own connection, and SQL errors are logged rather than thrown.
 */
package org.zenvotix.vip;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.zenvotix.Main;

public final class VipSettingsStore {

    private static final String JDBC_URL  = "jdbc:mariadb://db.example:3306/tenhruska_canvas";
    private static final String DB_USER   = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    private VipSettingsStore() {}

    /**
     * Each flag mirrors one TINYINT column, and only a stored 1 maps to true.
     */
    public record VipSettings(
            boolean autoClaimDaily,
            boolean joinMessageEnabled,
            boolean vipEffectsEnabled
    ) {}

    public static void init() {
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("VipSettingsStore: MariaDB JDBC driver načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("VipSettingsStore: MariaDB driver NENÍ v classpath!", e);
            return;
        }

        try (Connection c = open();
             Statement st = c.createStatement()) {

            // The schema defaults of 1 match the literal 1s that ensureDefaults inserts. The
            // database refreshes updated_at whenever an update changes the row.
            st.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS vip_settings (
                        player_uuid CHAR(36) PRIMARY KEY,
                        auto_claim_daily TINYINT(1) NOT NULL DEFAULT 1,
                        join_message_enabled TINYINT(1) NOT NULL DEFAULT 1,
                        vip_effects_enabled TINYINT(1) NOT NULL DEFAULT 1,
                        updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
                    ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            Main.LOGGER.info("VipSettingsStore: tabulka připravena.");
        } catch (Exception e) {
            Main.LOGGER.error("VipSettingsStore: init failed", e);
        }
    }

    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    public static void ensureDefaults(UUID uuid) {
        // A null UUID is ignored without logging or touching the database.
        if (uuid == null) return;

        // ON DUPLICATE KEY UPDATE player_uuid = player_uuid turns a repeat insert into a no-op.
        // Existing preferences are therefore never reset to defaults, and the call can be repeated
        // freely.
        final String sql = """
            INSERT INTO vip_settings (player_uuid, auto_claim_daily, join_message_enabled, vip_effects_enabled)
            VALUES (?, 1, 1, 1)
            ON DUPLICATE KEY UPDATE player_uuid = player_uuid
        """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            Main.LOGGER.error("VipSettingsStore: ensureDefaults failed uuid={}", uuid, e);
        }
    }

    /**
     * Returns null in three cases: a null UUID, no row for that player, or an SQL error. The
     * result alone does not show which case occurred.
     */
    public static VipSettings get(UUID uuid) {
        if (uuid == null) return null;

        final String sql = """
            SELECT auto_claim_daily, join_message_enabled, vip_effects_enabled
            FROM vip_settings
            WHERE player_uuid = ?
        """;

        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                return new VipSettings(
                        rs.getInt("auto_claim_daily") == 1,
                        rs.getInt("join_message_enabled") == 1,
                        rs.getInt("vip_effects_enabled") == 1
                );
            }
        } catch (SQLException e) {
            Main.LOGGER.error("VipSettingsStore: get failed uuid={}", uuid, e);
            return null;
        }
    }

    /**
     * The three setters differ only in the column name they pass. For a player without a row, a
     * toggle first creates the default row and then overwrites one column.
     */
    public static void setAutoClaimDaily(UUID uuid, boolean enabled) {
        setField(uuid, "auto_claim_daily", enabled);
    }

    public static void setJoinMessageEnabled(UUID uuid, boolean enabled) {
        setField(uuid, "join_message_enabled", enabled);
    }

    public static void setVipEffectsEnabled(UUID uuid, boolean enabled) {
        setField(uuid, "vip_effects_enabled", enabled);
    }

    /**
     * Runs in two steps on separate connections: ensureDefaults inserts the row if it is missing,
     * then the UPDATE writes 1 or 0. Without the first step, an UPDATE for a new player would
     * match zero rows and the change would be lost. For example, setVipEffectsEnabled(u, false)
     * for a new u leaves auto_claim_daily = 1, join_message_enabled = 1 and vip_effects_enabled =
     * 0.
     */
    private static void setField(UUID uuid, String field, boolean enabled) {
        if (uuid == null) return;
        if (field == null || field.isBlank()) return;

        ensureDefaults(uuid);

        // The column name is joined into the SQL text because placeholders can bind only values,
        // not identifiers. All three callers pass fixed column names.
        final String sql = "UPDATE vip_settings SET " + field + " = ? WHERE player_uuid = ?";
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, enabled ? 1 : 0);
            ps.setString(2, uuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            Main.LOGGER.error("VipSettingsStore: setField failed uuid={} field={}", uuid, field, e);
        }
    }
}
