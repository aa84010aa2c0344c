/*
 * Checks each joining player's name against a MariaDB table. register hooks a listener on
 * ServerPlayConnectionEvents.JOIN. For each join, the listener opens one connection, makes sure
 * the table exists, and asks isPlayerAllowed about the name. A name with no row is inserted with
 * allowed = 0 and rejected, so setting allowed to 1 on that row is what admits the name afterward.
 * A rejected name or any SQL error leads to method_52396 being called with a message text, and the
 * connection lives only for that one join.
 */
package org.zenvotix.whitelist;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;

/**
 * Serverová whitelist kontrola přes MariaDB.
 *
 * Tabulka: zenvotix_whitelist
 * Sloupce:
 *   id           INT AUTO_INCREMENT PRIMARY KEY
 *   player_name  VARCHAR(16) NOT NULL UNIQUE
 *   allowed      TINYINT(1) NOT NULL DEFAULT 1
 *   created_at   TIMESTAMP DEFAULT CURRENT_TIMESTAMP
 *   updated_at   TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
 */
public final class ServerWhitelist {

    private static final String JDBC_URL = "jdbc:mariadb://db.example:3306/tenhruska_canvas";
    private static final String DB_USER  = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD  = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");
    /**
     * Every statement is built with this constant, so changing it changes which table is created,
     * read and written.
     */
    private static final String TABLE_NAME = "zenvotix_whitelist";

    private ServerWhitelist() {}

    public static void register() {
        Main.LOGGER.info("[Whitelist] Registruji whitelist kontrolu přes ServerPlayConnectionEvents.JOIN");

        // Each join repeats the table check and opens a fresh connection; nothing is cached
        // between joins.
        ServerPlayConnectionEvents.JOIN.register((class_3244 handler,
                                                  PacketSender sender,
                                                  MinecraftServer server) -> {

            // The lookup uses the name from method_7334 rather than a UUID, so a row follows the
            // name.
            class_3222 player = handler.field_14140;

            // kontrolujeme podle jména
            String playerName = player.method_7334().getName();

            try (Connection conn = DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD)) {
                // Creating the table before the lookup lets the first join on a fresh database
                // proceed. Without it, the SELECT would fail and fall into the SQL error branch.
                createTableIfNeeded(conn);
                boolean allowed = isPlayerAllowed(conn, playerName);

                if (!allowed) {
                    Main.LOGGER.info("[Whitelist] Hráč {} není na whitelistu – odpojuji.", playerName);
                    player.field_13987.method_52396(
                            class_2561.method_43470("§cNejsi na whitelistu!")
                    );

                } else {
                    Main.LOGGER.info("[Whitelist] Hráč {} je povolen na whitelistu – pokračuje.", playerName);
                }

            } catch (SQLException e) {
                // Any SQL failure, including a failed connect or table creation, takes the same
                // method_52396 path as a rejected name but with a different message. The check
                // therefore fails closed while the database is unavailable.
                Main.LOGGER.error("[Whitelist] Chyba při práci s DB pro hráče {}.", playerName, e);
                // při chybě DB hráče odpojíme s hláškou
                player.field_13987.method_52396(
                        class_2561.method_43470("§cWhitelist server error – kontaktuj administrátora.")
                );
            }
        });
    }

    /**
     * When a row exists, returns its stored flag. getBoolean maps a numeric 0 to false and any
     * other value to true.
     */
    private static boolean isPlayerAllowed(Connection conn, String playerName) throws SQLException {
        // nejprve zkontroluj, zda už záznam existuje
        String sql = "SELECT allowed FROM " + TABLE_NAME + " WHERE player_name = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, playerName);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getBoolean("allowed");
                }
            }
        }

        // pokud záznam neexistuje → založíme ho s allowed = 0
        try (PreparedStatement ins = conn.prepareStatement(
                "INSERT IGNORE INTO " + TABLE_NAME + " (player_name, allowed) VALUES (?, 0)")) {
            // INSERT IGNORE covers another join that inserted the same name between the SELECT and
            // this point. The UNIQUE constraint turns the second insert into a silent no-op.
            ins.setString(1, playerName);
            ins.executeUpdate();
        }

        // A newly seen name is always rejected on its first join, even though the column default
        // is 1, because the insert sets allowed to 0 explicitly.
        return false;
    }

    /**
     * IF NOT EXISTS keeps this per-join call harmless once the table exists; the column layout
     * matches the class comment.
     */
    private static void createTableIfNeeded(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "id INT AUTO_INCREMENT PRIMARY KEY," +
                    "player_name VARCHAR(16) NOT NULL UNIQUE," +
                    "allowed TINYINT(1) NOT NULL DEFAULT 1," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP" +
                    ")"
            );
        }
    }
}
