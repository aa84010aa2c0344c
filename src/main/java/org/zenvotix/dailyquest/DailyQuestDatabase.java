/*
 * Holds the JDBC access for daily quests. init loads the MariaDB driver and creates four tables if
 * they are missing. The other methods each run one prepared statement on a Connection that the
 * caller got from open() and must close. Assignments map a date, a town and a slot to a quest id.
 * Progress rows are keyed by player UUID, date, town and slot, so on a new date there are no rows
 * and reads give 0 or null.
 */
package org.zenvotix.dailyquest;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;

import org.zenvotix.Main;

public final class DailyQuestDatabase {

    private static final String JDBC_URL =
            "jdbc:mariadb://db.example:3306/quest_db";

    /**
     * System.getenv is read once when the class loads, so a changed variable takes effect only
     * after a restart.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    private DailyQuestDatabase() {}

    /**
     * If the driver class is missing, this logs and returns without touching the database. Any
     * connection or DDL failure is logged and swallowed, so callers cannot tell that init failed,
     * and later open() calls throw instead.
     */
    public static void init() {
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("DailyQuestDatabase: MariaDB JDBC driver úspěšně načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("DailyQuestDatabase: MariaDB JDBC driver NENÍ v classpath!", e);
            return;
        }

        try (Connection c = open()) {
            createTablesIfNeeded(c);
            Main.LOGGER.info("DailyQuestDatabase: DB inicializovaná.");
        } catch (Exception e) {
            Main.LOGGER.error("DailyQuestDatabase: Nepodařilo se inicializovat DB", e);
        }
    }

    /**
     * Each call makes a new connection through DriverManager with no pooling, and the caller owns
     * it and must close it.
     */
    public static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so column changes made here do
     * not reach a database that already has the table.
     */
    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {

            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_quest_defs (
                    id VARCHAR(64) PRIMARY KEY,
                    town_id VARCHAR(64) NOT NULL,
                    type VARCHAR(32) NOT NULL,
                    title VARCHAR(128) NOT NULL,
                    description TEXT NULL,
                    target_amount INT NOT NULL DEFAULT 1,
                    params_json JSON NULL,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    weight INT NOT NULL DEFAULT 10,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_daily_quest_defs_town_enabled (town_id, enabled),
                    INDEX idx_daily_quest_defs_type (type)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_quest_rewards (
                    id BIGINT AUTO_INCREMENT PRIMARY KEY,
                    quest_id VARCHAR(64) NOT NULL,
                    reward_type VARCHAR(32) NOT NULL,
                    payload_json JSON NOT NULL,
                    weight INT NOT NULL DEFAULT 1,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_daily_quest_rewards_q (quest_id)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            // The primary key (assign_date, town_id, slot) allows one quest per town slot per day,
            // and upsertAssignment's ON DUPLICATE KEY branch depends on exactly this key.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS daily_quest_assignments (
                    assign_date DATE NOT NULL,
                    town_id VARCHAR(64) NOT NULL,
                    slot INT NOT NULL,
                    quest_id VARCHAR(64) NOT NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    PRIMARY KEY (assign_date, town_id, slot),
                    INDEX idx_daily_quest_assignments_town (town_id),
                    INDEX idx_daily_quest_assignments_q (quest_id)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            // The key holds slot and date but not quest_id, so a player has one row per town slot
            // per day, and bumpProgress rewrites quest_id on that same row if the slot's quest
            // differs. updated_at refreshes on every update.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS player_daily_quest_progress (
                    player_uuid CHAR(36) NOT NULL,
                    progress_date DATE NOT NULL,
                    town_id VARCHAR(64) NOT NULL,
                    slot INT NOT NULL,
                    quest_id VARCHAR(64) NOT NULL,
                    progress INT NOT NULL DEFAULT 0,
                    completed TINYINT(1) NOT NULL DEFAULT 0,
                    claimed TINYINT(1) NOT NULL DEFAULT 0,
                    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                    PRIMARY KEY (player_uuid, progress_date, town_id, slot),
                    INDEX idx_pdqp_player_date (player_uuid, progress_date),
                    INDEX idx_pdqp_quest (quest_id)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    /**
     * Returns true once any row exists for that date and town, whatever slots it fills, so a town
     * with only slot 0 assigned counts as assigned.
     */
    public static boolean hasAssignmentsFor(Connection c, LocalDate date, String townId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT 1 FROM daily_quest_assignments WHERE assign_date=? AND town_id=? LIMIT 1")) {
            ps.setDate(1, Date.valueOf(date));
            ps.setString(2, townId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Running this again for the same date, town and slot replaces only quest_id and keeps the
     * first created_at.
     */
    public static void upsertAssignment(Connection c, LocalDate date, String townId, int slot, String questId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("""
                INSERT INTO daily_quest_assignments (assign_date, town_id, slot, quest_id)
                VALUES (?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE quest_id = VALUES(quest_id)
                """)) {
            ps.setDate(1, Date.valueOf(date));
            ps.setString(2, townId);
            ps.setInt(3, slot);
            ps.setString(4, questId);
            ps.executeUpdate();
        }
    }

    /**
     * Returns 0 both for a missing row and for a real progress of 0, so callers cannot tell the
     * two apart; getProgressRow returns null for the missing case.
     */
    public static int getProgress(Connection c, String playerUuid, LocalDate date, String townId, int slot) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("""
                SELECT progress
                FROM player_daily_quest_progress
                WHERE player_uuid=? AND progress_date=? AND town_id=? AND slot=?
                """)) {
            ps.setString(1, playerUuid);
            ps.setDate(2, Date.valueOf(date));
            ps.setString(3, townId);
            ps.setInt(4, slot);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt("progress");
                return 0;
            }
        }
    }

    public static ProgressRow getProgressRow(Connection c, String playerUuid, LocalDate date, String townId, int slot) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("""
                SELECT quest_id, progress, completed, claimed
                FROM player_daily_quest_progress
                WHERE player_uuid=? AND progress_date=? AND town_id=? AND slot=?
                """)) {
            ps.setString(1, playerUuid);
            ps.setDate(2, Date.valueOf(date));
            ps.setString(3, townId);
            ps.setInt(4, slot);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return new ProgressRow(
                            rs.getString("quest_id"),
                            rs.getInt("progress"),
                            rs.getInt("completed") == 1,
                            rs.getInt("claimed") == 1
                    );
                }
                return null;
            }
        }
    }

    /**
     * On an existing row with progress 3, delta 4 and target 5, LEAST(4+3, 5) gives 5, and since 5
     * >= 5 completed becomes 1. IF(..., 1, completed) keeps the old flag otherwise, so completed
     * never drops back to 0 here.
     */
    public static void bumpProgress(Connection c, String playerUuid, LocalDate date, String townId, int slot, String questId, int delta, int targetAmount) throws SQLException {
        // Create row if it doesn't exist; otherwise add to progress, capped at the target
        try (PreparedStatement ps = c.prepareStatement("""
                INSERT INTO player_daily_quest_progress
                    (player_uuid, progress_date, town_id, slot, quest_id, progress, completed, claimed)
                VALUES
                    (?, ?, ?, ?, ?, ?, ?, 0)
                ON DUPLICATE KEY UPDATE
                    quest_id = VALUES(quest_id),
                    progress = LEAST(VALUES(progress) + player_daily_quest_progress.progress, ?),
                    completed = IF(LEAST(VALUES(progress) + player_daily_quest_progress.progress, ?) >= ?, 1, completed)
                """)) {

            // Clamping to zero means a negative delta adds nothing on either branch, because the
            // update reuses VALUES(progress), which is this clamped insert value.
            int initial = Math.max(0, delta);
            ps.setString(1, playerUuid);
            ps.setDate(2, Date.valueOf(date));
            ps.setString(3, townId);
            ps.setInt(4, slot);
            ps.setString(5, questId);
            ps.setInt(6, initial);
            // On the insert branch, a first delta that already reaches the target marks the row
            // completed at once, for example delta 5 with target 5.
            ps.setInt(7, (initial >= targetAmount) ? 1 : 0);
            // The same targetAmount fills three placeholders: the cap in the progress LEAST, the
            // cap in the completed LEAST, and the threshold it is compared against.
            ps.setInt(8, targetAmount);
            ps.setInt(9, targetAmount);
            ps.setInt(10, targetAmount);

            ps.executeUpdate();
        }
    }

    /**
     * Changes only an existing row: if the player has no progress row for that slot, nothing
     * happens and no error is raised. It does not look at completed, so the caller must check that
     * before claiming.
     */
    public static void setClaimed(Connection c, String playerUuid, LocalDate date, String townId, int slot, boolean claimed) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("""
                UPDATE player_daily_quest_progress
                SET claimed = ?
                WHERE player_uuid=? AND progress_date=? AND town_id=? AND slot=?
                """)) {
            ps.setInt(1, claimed ? 1 : 0);
            ps.setString(2, playerUuid);
            ps.setDate(3, Date.valueOf(date));
            ps.setString(4, townId);
            ps.setInt(5, slot);
            ps.executeUpdate();
        }
    }

    /**
     * One progress row as read by getProgressRow, which returns null instead when no row exists.
     */
    public record ProgressRow(String questId, int progress, boolean completed, boolean claimed) {}
}
