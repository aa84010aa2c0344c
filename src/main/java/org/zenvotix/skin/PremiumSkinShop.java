/*
 * Stores and reads premium skin ownership in a database table whose rows are keyed by the
 * lowercased player name. Each database method opens its own connection, binds values through a
 * prepared statement and closes both with try-with-resources. On an SQLException the method logs
 * and returns a fallback: a list with whatever was read, false or null. grantSkin only logs.
 * hasSkin and getSkinUrlForPlayer pass the skin argument through normalizePremiumIdToSkinName, so
 * a "premium_" prefixed id and a bare name find the same rows.
 */
package org.zenvotix.skin;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zenvotix.Main;

public final class PremiumSkinShop {

    private static final String JDBC_URL = "jdbc:mariadb://db.example:3306/shop_db";
    /**
     * User and password are read once, when the class initialises, from environment variables,
     * with built-in defaults when they are unset.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");
    /**
     * The table name is joined into the SQL text, while all player and skin values are bound as
     * parameters.
     */
    private static final String TABLE_NAME = "zenvotix_premium_skins";

    private PremiumSkinShop() {}

    public static void init() {
        try {
            // Loading the driver class lets DriverManager find it. A missing driver is only
            // logged, and each later connection attempt then fails with an SQLException that its
            // method logs.
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("PremiumSkinShop: MariaDB JDBC driver úspěšně načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("PremiumSkinShop: MariaDB JDBC driver NENÍ v classpath!", e);
        }
    }

    private static Connection openConnection() throws SQLException {
        // Every call opens a new connection, and the caller's try-with-resources closes it.
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    private static String normalizeName(String playerName) {
        // A null name becomes the empty string, so the queries still run and match rows stored
        // under an empty name.
        if (playerName == null) return "";
        // Locale.ROOT keeps case folding independent of the server locale. Because grantSkin
        // stores names the same way, "Steve" and "steve" find the same rows.
        return playerName.toLowerCase(Locale.ROOT);
    }

    public static List<String> getSkinsForPlayer(String playerName) {
        List<String> result = new ArrayList<>();
        String normalized = normalizeName(playerName);
        String sql = "SELECT skin_name FROM " + TABLE_NAME +
                " WHERE player_name = ? ORDER BY created_at ASC";

        try (Connection conn = openConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, normalized);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString("skin_name"));
                }
            }

        } catch (SQLException e) {
            // If reading fails midway, the rows already added are still returned.
            Main.LOGGER.error("PremiumSkinShop: Chyba při načítání skinů pro hráče " + normalized, e);
        }

        return result;
    }

    public static boolean hasSkin(String playerName, String skinNameOrId) {
        String normalized = normalizeName(playerName);
        String skinName = normalizePremiumIdToSkinName(skinNameOrId);

        String sql = "SELECT 1 FROM " + TABLE_NAME +
                " WHERE player_name = ? AND skin_name = ? LIMIT 1";

        try (Connection conn = openConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, normalized);
            ps.setString(2, skinName);

            try (ResultSet rs = ps.executeQuery()) {
                // True when at least one matching row exists; LIMIT 1 stops after the first.
                return rs.next();
            }

        } catch (SQLException e) {
            Main.LOGGER.error("PremiumSkinShop: Chyba při ověřování skinu " + skinName + " pro hráče " + normalized, e);
            return false;
        }
    }

    public static String getSkinUrlForPlayer(String playerName, String skinNameOrId) {
        String normalized = normalizeName(playerName);
        String skinName = normalizePremiumIdToSkinName(skinNameOrId);

        String sql = "SELECT skin_url FROM " + TABLE_NAME +
                " WHERE player_name = ? AND skin_name = ? " +
                "ORDER BY created_at DESC LIMIT 1";

        try (Connection conn = openConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, normalized);
            ps.setString(2, skinName);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("skin_url");
                }
            }

        } catch (SQLException e) {
            Main.LOGGER.error("PremiumSkinShop: Chyba při načítání URL skinu " + skinName +
                    " pro hráče " + normalized, e);
        }

        // null is returned both when no row matches and when the query fails, and the caller
        // cannot tell the two apart.
        return null;
    }

    public static String normalizePremiumIdToSkinName(String skinNameOrId) {
        if (skinNameOrId == null) return "";
        // Only a leading prefix is removed, once: "premium_knight" becomes "knight", and a name
        // without the prefix is returned unchanged.
        if (skinNameOrId.startsWith("premium_")) {
            return skinNameOrId.substring("premium_".length());
        }
        return skinNameOrId;
    }

    public static void grantSkin(String playerName, String skinName, String skinUrl,
                                 String source, String purchaseId) {
        // Only the player name is normalised here; the skin name, URL, source and purchase id are
        // stored exactly as passed.
        String normalized = normalizeName(playerName);

        // id and created_at are not inserted here and are left to the table, although
        // getPurchasesForPlayer reads both.
        String sql = "INSERT INTO " + TABLE_NAME +
                " (player_name, skin_name, skin_url, source, purchase_id) " +
                "VALUES (?,?,?,?,?)";

        try (Connection conn = openConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, normalized);
            ps.setString(2, skinName);
            ps.setString(3, skinUrl);
            ps.setString(4, source);
            ps.setString(5, purchaseId);
            // A failed insert is logged and not rethrown, so callers get no signal that the grant
            // did not happen.
            ps.executeUpdate();

            Main.LOGGER.info("PremiumSkinShop: Hráči {} byl přiřazen skin {} (url={})",
                    normalized, skinName, skinUrl);

        } catch (SQLException e) {
            Main.LOGGER.error("PremiumSkinShop: Chyba při přiřazení skinu " + skinName +
                    " hráči " + normalized, e);
        }
    }

    public static List<SkinPurchase> getPurchasesForPlayer(String playerName) {
        List<SkinPurchase> result = new ArrayList<>();
        String normalized = normalizeName(playerName);

        String sql = "SELECT id, skin_name, skin_url, source, purchase_id, created_at " +
                "FROM " + TABLE_NAME +
                " WHERE player_name = ? ORDER BY created_at ASC";

        try (Connection conn = openConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, normalized);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong("id");
                    String skinName = rs.getString("skin_name");
                    String skinUrl = rs.getString("skin_url");
                    String source = rs.getString("source");
                    String purchaseId = rs.getString("purchase_id");
                    Timestamp createdAt = rs.getTimestamp("created_at");

                    // playerName is filled with the lowercased lookup name, which is the value the
                    // row matched on.
                    result.add(new SkinPurchase(id, normalized, skinName, skinUrl, source, purchaseId, createdAt));
                }
            }

        } catch (SQLException e) {
            Main.LOGGER.error("PremiumSkinShop: Chyba při načítání nákupů pro hráče " + normalized, e);
        }

        return result;
    }

    public record SkinPurchase(
            long id,
            String playerName,
            String skinName,
            String skinUrl,
            String source,
            String purchaseId,
            Timestamp createdAt
    ) {
        public Date createdDate() {
            // A missing timestamp passes through as null rather than throwing.
            if (createdAt == null) return null;
            return new Date(createdAt.getTime());
        }

        public LocalDate createdLocalDate() {
            Date d = createdDate();
            if (d == null) return null;
            return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }
    }
}
