/*
 * Stores hotel rooms and their owners in two MariaDB tables and checks players' block and item use
 * against them on the server. One table holds a row per room (room_id, world, one or two door
 * positions, owner, rent data); the other holds any number of coordinate boxes per room, matched
 * by room_id and world. init loads the driver, creates the tables and registers two event
 * callbacks. Those callbacks call findRoomByDoor or findOwnedRoomAt and clear expired rentals as
 * they find them. The public write methods change the same rows, and each database call opens and
 * closes its own connection, so the class keeps no state beyond its constants.
 */
package org.zenvotix.hotel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.zenvotix.Main;
import org.zenvotix.lock.LockUtil;

/**
 * Static-only holder; every method opens its own JDBC connection through open(), so no connection
 * or cache is shared between callbacks.
 */
public final class HotelRoomManager {

    // === KONFIGURACE DB ===
    private static final String JDBC_URL =
            "jdbc:mariadb://db.example:3306/server_db";
    /**
     * Credentials come from the environment when set, otherwise the literal fallback is used.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    // === TABULKY ===
    private static final String ROOMS_TABLE = "zenvotix_hotel_rooms";
    /**
     * Box rows are not tied by a foreign key; they belong to a room only through matching room_id
     * and world in the join in findOwnedRoomAt.
     */
    private static final String BOXES_TABLE = "zenvotix_hotel_room_boxes";

    /**
     * Private constructor keeps the class from being instantiated.
     */
    private HotelRoomManager() {}

    /** Volejte jednou při startu */
    public static void init() {
        try {
            // A missing driver is only logged; init still goes on to the connection attempt and to
            // handler registration.
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("HotelRoomManager: MariaDB JDBC driver NENÍ v classpath!", e);
        }

        // If table creation fails, the error is logged and the handlers below are still
        // registered, so each later lookup fails, logs and returns Optional.empty().
        try (Connection c = open()) {
            createTablesIfNeeded(c);
            Main.LOGGER.info("HotelRoomManager: DB inicializována.");
        } catch (SQLException e) {
            Main.LOGGER.error("HotelRoomManager: Nepodařilo se inicializovat DB", e);
        }

        // Both callbacks are registered after the table step regardless of its outcome.
        registerUseBlockHandler();
        registerUseItemHandler();
    }

    private static Connection open() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this repeatable on every start without touching existing
     * rows or columns.
     */
    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            // room_id is UNIQUE here, so registerRoom with an existing id throws. The door2
            // columns are nullable for rooms with a single door, and owner and rent_expires stay
            // NULL until an owner is set.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS %s (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    room_id VARCHAR(64) NOT NULL UNIQUE,
                    world VARCHAR(128) NOT NULL,
                    door1_x INT NOT NULL,
                    door1_y INT NOT NULL,
                    door1_z INT NOT NULL,
                    door2_x INT NULL,
                    door2_y INT NULL,
                    door2_z INT NULL,
                    owner_uuid VARCHAR(36) NULL,
                    owner_name VARCHAR(16) NULL,
                    rent_per_day INT NOT NULL DEFAULT 0,
                    rent_permanent INT NOT NULL DEFAULT 0,
                    permanent TINYINT(1) NOT NULL DEFAULT 0,
                    rent_expires TIMESTAMP NULL DEFAULT NULL,
                    created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
                    updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """.formatted(ROOMS_TABLE));

            // No uniqueness constraint on boxes, so one room can have several overlapping or
            // disjoint boxes, and findOwnedRoomAt treats them as a union.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS %s (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    room_id VARCHAR(64) NOT NULL,
                    world VARCHAR(128) NOT NULL,
                    min_x INT NOT NULL,
                    min_y INT NOT NULL,
                    min_z INT NOT NULL,
                    max_x INT NOT NULL,
                    max_y INT NOT NULL,
                    max_z INT NOT NULL,
                    created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_room_world (room_id, world)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """.formatted(BOXES_TABLE));
        }
    }

    // =====================================================
    //  HANDLERS – normální interakce
    // =====================================================

    private static void registerUseBlockHandler() {
        // Only a DENY from handleDoorUse yields field_5814; every other path returns field_5811.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // The checks that follow run only when method_8608 is false and both player and level
            // have the server types; the pattern variables are needed by the database helpers.
            if (level.method_8608()) {
                return class_1269.field_5811;
            }
            if (!(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            if (!(level instanceof class_3218 serverLevel)) {
                return class_1269.field_5811;
            }

            class_2338 pos = hit.method_17777();
            class_2680 state = level.method_8320(pos);
            class_2248 block = state.method_26204();

            // 1) KLIK NA DVEŘE -> řešíme vstup / zámek
            if (block instanceof class_2323) {
                // For a class_2323 block whose field_10946 value is field_12609, the position is
                // replaced with pos.method_10074(). registerRoom applies the same rule, so a click
                // on either half reaches the one stored door1 or door2 position.
                class_2338 basePos =
                        state.method_11654(class_2323.field_10946) == class_2756.field_12609
                                ? pos.method_10074()
                                : pos;

                // handleDoorUse may also send the player a message and clear an expired owner
                // before it returns.
                DoorCheckResult doorResult = handleDoorUse(serverLevel, serverPlayer, basePos);
                // DENY maps to field_5814. ALLOW_OVERRIDE and PASS map to field_5811, so the game
                // goes on and opens the door, the same value returned for every case this handler does not decide.
                if (doorResult == DoorCheckResult.DENY) {
                    return class_1269.field_5814; // vlastník cizí -> nemůžeš
                } else if (doorResult == DoorCheckResult.ALLOW_OVERRIDE) {
                    return class_1269.field_5811; // tvůj pokoj -> povoleno
                }
                return class_1269.field_5811; // volné / ne-hotel dveře
            }

            // 2) KLIK NA JINÝ BLOK V POKOJI -> full block access vlastníkovi
            // ⚠️ Důležité: pokud držíš BLOK, tak to chceš stavět -> neřešit
            class_1799 held = serverPlayer.method_5998(hand);
            // Holding a class_1747 item returns before any database query, so these clicks never
            // reach the room lookup.
            boolean isPlacingBlock = held.method_7909() instanceof class_1747;
            if (isPlacingBlock) {
                return class_1269.field_5811;
            }

            // ✅ Pokud je to zamykatelný blok (chest, barrel, ...),
            // tak ho NECHÁME projít dál
            if (LockUtil.isLockable(state)) {
                // Blocks for which LockUtil.isLockable is true are also passed through before any
                // room lookup.
                return class_1269.field_5811;
            }

            // Zjisti, jestli jsi ve svém pokoji
            Optional<HotelRoom> ownedRoom = findOwnedRoomAt(serverLevel, serverPlayer, serverPlayer.method_24515());
            // The lookup uses the player's own position from method_24515, not the clicked pos,
            // and queries the database on every click that got this far.
            if (ownedRoom.isEmpty()) {
                return class_1269.field_5811;
            }

            HotelRoom room = ownedRoom.get();
            if (room.isExpired()) {
                // The expired owner row is cleared in the database, but the room object is not
                // updated; the handler returns right after.
                clearOwnerIfExpired(room);
                return class_1269.field_5811;
            }

            // ✅ Vlastník v pokoji -> full access i na block interakce (PASS: hra interakci provede)
            return class_1269.field_5811;
        });
    }

    /**
     * Mirrors the block handler without the door branch; every exit returns
     * class_1271.method_22430 with the held stack, so its only lasting effect is clearing an
     * expired owner.
     */
    private static void registerUseItemHandler() {
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // The stack is read first because each early return hands it back.
            class_1799 stack = player.method_5998(hand);
            if (level.method_8608()) {
                return class_1271.method_22430(stack);
            }
            if (!(player instanceof class_3222 serverPlayer)) {
                return class_1271.method_22430(stack);
            }
            if (!(level instanceof class_3218 serverLevel)) {
                return class_1271.method_22430(stack);
            }

            // use item jen uvnitř pokoje, kde je owner
            Optional<HotelRoom> ownedRoom = findOwnedRoomAt(serverLevel, serverPlayer, serverPlayer.method_24515());
            // Empty covers no owned room at this position and also a failed query, since
            // findOwnedRoomAt logs and returns empty on SQLException.
            if (ownedRoom.isEmpty()) {
                return class_1271.method_22430(stack);
            }

            HotelRoom room = ownedRoom.get();
            if (room.isExpired()) {
                clearOwnerIfExpired(room);
                return class_1271.method_22430(stack);
            }

            // An owner standing inside a box of their own unexpired room gets PASS too, so the
            // game carries out the use.
            return class_1271.method_22430(stack);
        });
    }

    // =====================================================
    //  PRONÁJEM / OWNER LOGIKA
    // =====================================================

    private enum DoorCheckResult {
        /**
         * Only DENY changes the block handler's return value; PASS and ALLOW_OVERRIDE both lead to
         * field_5811.
         */
        PASS,
        DENY,
        ALLOW_OVERRIDE,
    }

    /**
     * Vrátí:
     *  - PASS: není to hotelové dveře / pokoj není registrovaný / pokoj je volný
     *  - DENY: pokoj patří někomu jinému
     *  - ALLOW_OVERRIDE: pokoj patří tobě
     */
    private static DoorCheckResult handleDoorUse(class_3218 level, class_3222 player, class_2338 doorBasePos) {
        // A database error inside findRoomByDoor also arrives here as empty, so the door is then
        // treated like a non-hotel door.
        Optional<HotelRoom> optRoom = findRoomByDoor(level, doorBasePos);
        if (optRoom.isEmpty()) {
            return DoorCheckResult.PASS;
        }

        HotelRoom room = optRoom.get();

        // pokud už expiroval ownership, uklizme to a nech hráče projít
        if (room.isExpired()) {
            // Expiry is checked before ownership, so an expired rental is cleared and reported
            // even to its former owner.
            clearOwnerIfExpired(room);
            player.method_7353(
                    class_2561.method_43470("Tento pokoj už není pronajatý.")
                            .method_27692(class_124.field_1080),
                    true
            );
            return DoorCheckResult.PASS;
        }

        // Reached only with an unexpired room; a room without an owner lets anyone through.
        if (!room.hasOwner()) {
            // pokoj není obsazen -> necháme ho projít
            return DoorCheckResult.PASS;
        }

        UUID playerId = player.method_5667();
        // ownerUuid is non-null here because hasOwner was checked just above.
        if (playerId.equals(room.ownerUuid)) {
            // je to tvůj pokoj -> povolíme
            return DoorCheckResult.ALLOW_OVERRIDE;
        }

        // patří někomu jinému
        player.method_7353(
                class_2561.method_43470("Tohle není tvůj hotelový pokoj. ")
                        .method_27692(class_124.field_1061)
                        .method_10852(room.ownerName != null
                                ? class_2561.method_43470("(Patří: " + room.ownerName + ")").method_27692(class_124.field_1080)
                                : class_2561.method_43470("")),
                true
        );
        // The owner name is appended only when owner_name is not NULL; otherwise an empty text
        // component is appended.
        return DoorCheckResult.DENY;
    }

    /** Najdi pokoj podle dveří */
    public static Optional<HotelRoom> findRoomByDoor(class_3218 level, class_2338 doorBasePos) {
        // This world string must equal the one written by registerRoom and addBoxToRoom, since
        // every query filters on it.
        String worldName = level.method_27983().method_29177().toString();

        String sql = """
            SELECT id, room_id, world,
                   door1_x, door1_y, door1_z,
                   door2_x, door2_y, door2_z,
                   owner_uuid, owner_name,
                   rent_per_day, rent_permanent, permanent, rent_expires
            FROM %s
            WHERE world = ?
              AND (
                   (door1_x = ? AND door1_y = ? AND door1_z = ?)
                OR (door2_x = ? AND door2_y = ? AND door2_z = ?)
              )
            """.formatted(ROOMS_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            // The same coordinates are bound twice, once for the door1 triple and once for the
            // door2 triple. For a room whose door2 columns are NULL the second comparison is never
            // true in SQL, so only door1 can match.
            ps.setString(1, worldName);
            ps.setInt(2, doorBasePos.method_10263());
            ps.setInt(3, doorBasePos.method_10264());
            ps.setInt(4, doorBasePos.method_10260());
            ps.setInt(5, doorBasePos.method_10263());
            ps.setInt(6, doorBasePos.method_10264());
            ps.setInt(7, doorBasePos.method_10260());

            try (ResultSet rs = ps.executeQuery()) {
                // Door positions are not unique, and without ORDER BY only one of several matching
                // rows is returned, whichever comes first.
                if (rs.next()) {
                    return Optional.of(mapRowToRoom(rs));
                }
            }
        } catch (SQLException e) {
            Main.LOGGER.error("HotelRoomManager: Chyba při hledání pokoje pro dveře {}", doorBasePos, e);
        }

        return Optional.empty();
    }

    /** Najdi vlastněný pokoj, ve kterém je hráč (box check) */
    private static Optional<HotelRoom> findOwnedRoomAt(class_3218 level, class_3222 player, class_2338 pos) {
        String worldName = level.method_27983().method_29177().toString();
        // The UUID's toString form matches what setTemporaryOwner and setPermanentOwner store.
        String ownerUuidStr = player.method_5667().toString();

        // LEAST and GREATEST make the test independent of corner order and BETWEEN is inclusive.
        // For example, x 3 against a box with min_x 5 and max_x 2 checks 3 between 2 and 5 and
        // matches.
        String sql = """
            SELECT r.id, r.room_id, r.world,
                   r.door1_x, r.door1_y, r.door1_z,
                   r.door2_x, r.door2_y, r.door2_z,
                   r.owner_uuid, r.owner_name,
                   r.rent_per_day, r.rent_permanent, r.permanent, r.rent_expires
            FROM %s r
            JOIN %s b ON r.room_id = b.room_id AND r.world = b.world
            WHERE r.world = ?
              AND r.owner_uuid = ?
              AND ? BETWEEN LEAST(b.min_x, b.max_x) AND GREATEST(b.min_x, b.max_x)
              AND ? BETWEEN LEAST(b.min_y, b.max_y) AND GREATEST(b.min_y, b.max_y)
              AND ? BETWEEN LEAST(b.min_z, b.max_z) AND GREATEST(b.min_z, b.max_z)
            LIMIT 1
            """.formatted(ROOMS_TABLE, BOXES_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, worldName);
            ps.setString(2, ownerUuidStr);
            ps.setInt(3, pos.method_10263());
            ps.setInt(4, pos.method_10264());
            ps.setInt(5, pos.method_10260());

            try (ResultSet rs = ps.executeQuery()) {
                // LIMIT 1 returns one room even if the position lies in boxes of several rooms
                // owned by the same player.
                if (rs.next()) {
                    return Optional.of(mapRowToRoom(rs));
                }
            }
        } catch (SQLException e) {
            // Errors are logged and swallowed because the callers are event callbacks.
            Main.LOGGER.error("HotelRoomManager: Chyba při hledání vlastněného pokoje pro {}, pos {}",
                    player.method_7334().getName(), pos, e);
        }

        return Optional.empty();
    }

    /** registrování pokoje (dvířka + ceny) */
    public static void registerRoom(
            class_3218 level,
            class_2338 doorBasePos,
            String roomId,
            int rentPerDay,
            int rentPermanent
    ) throws SQLException {
        // The world string is stored on the room row and has to match later lookups exactly.
        String worldName = level.method_27983().method_29177().toString();

        class_2680 state = level.method_8320(doorBasePos);
        class_2248 block = state.method_26204();
        // Same half normalization as the block handler, so the stored door1 equals the position
        // findRoomByDoor is later asked for. The block is not required to be a class_2323; door1
        // is stored either way.
        if (block instanceof class_2323 && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            doorBasePos = doorBasePos.method_10074();
        }

        // Null when the base block is not a class_2323 or no neighbor is, which writes NULL into
        // all three door2 columns below.
        class_2338 door2 = findSecondDoor(level, doorBasePos);

        String sql = """
            INSERT INTO %s (room_id, world,
                            door1_x, door1_y, door1_z,
                            door2_x, door2_y, door2_z,
                            rent_per_day, rent_permanent,
                            permanent, rent_expires)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, NULL)
            """.formatted(ROOMS_TABLE);

        // A duplicate room_id violates the UNIQUE key and throws SQLException to the caller. The
        // owner columns take their NULL defaults, so a new room starts without an owner.
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, roomId);
            ps.setString(2, worldName);
            ps.setInt(3, doorBasePos.method_10263());
            ps.setInt(4, doorBasePos.method_10264());
            ps.setInt(5, doorBasePos.method_10260());

            if (door2 != null) {
                ps.setInt(6, door2.method_10263());
                ps.setInt(7, door2.method_10264());
                ps.setInt(8, door2.method_10260());
            } else {
                ps.setNull(6, Types.INTEGER);
                ps.setNull(7, Types.INTEGER);
                ps.setNull(8, Types.INTEGER);
            }

            ps.setInt(9, rentPerDay);
            ps.setInt(10, rentPermanent);

            ps.executeUpdate();
        }
    }

    /** přidání boxu k existujícímu pokoji */
    public static void addBoxToRoom(
            class_3218 level,
            String roomId,
            class_2338 firstCorner,
            class_2338 secondCorner
    ) throws SQLException {

        String worldName = level.method_27983().method_29177().toString();

        // Corners are sorted per axis before storing. For example, (5,70,-3) and (2,64,1) give min
        // (2,64,-3) and max (5,70,1).
        int minX = Math.min(firstCorner.method_10263(), secondCorner.method_10263());
        int minY = Math.min(firstCorner.method_10264(), secondCorner.method_10264());
        int minZ = Math.min(firstCorner.method_10260(), secondCorner.method_10260());

        int maxX = Math.max(firstCorner.method_10263(), secondCorner.method_10263());
        int maxY = Math.max(firstCorner.method_10264(), secondCorner.method_10264());
        int maxZ = Math.max(firstCorner.method_10260(), secondCorner.method_10260());

        String sql = """
            INSERT INTO %s (room_id, world, min_x, min_y, min_z, max_x, max_y, max_z)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?)
            """.formatted(BOXES_TABLE);

        // The room_id is not checked against the rooms table; a box for an unknown id is stored
        // but never matched by the join in findOwnedRoomAt.
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, roomId);
            ps.setString(2, worldName);
            ps.setInt(3, minX);
            ps.setInt(4, minY);
            ps.setInt(5, minZ);
            ps.setInt(6, maxX);
            ps.setInt(7, maxY);
            ps.setInt(8, maxZ);
            ps.executeUpdate();
        }
    }

    /** dočasný pronájem */
    public static void setTemporaryOwner(
            String roomId,
            UUID ownerUuid,
            String ownerName,
            Instant rentUntilUtc
    ) throws SQLException {

        // Clears permanent so that isExpired compares against the new rent_expires. An unknown
        // roomId updates zero rows without any error.
        String sql = """
            UPDATE %s
            SET owner_uuid = ?, owner_name = ?, permanent = 0, rent_expires = ?
            WHERE room_id = ?
            """.formatted(ROOMS_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            // A null ownerUuid throws NullPointerException here, before anything is written.
            ps.setString(1, ownerUuid.toString());
            ps.setString(2, ownerName);
            ps.setTimestamp(3, Timestamp.from(rentUntilUtc));
            ps.setString(4, roomId);
            ps.executeUpdate();
        }
    }

    /** permanentní vlastnictví */
    public static void setPermanentOwner(
            String roomId,
            UUID ownerUuid,
            String ownerName
    ) throws SQLException {

        // permanent = 1 together with a NULL rent_expires makes isExpired return false for this
        // room.
        String sql = """
            UPDATE %s
            SET owner_uuid = ?, owner_name = ?, permanent = 1, rent_expires = NULL
            WHERE room_id = ?
            """.formatted(ROOMS_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, ownerUuid.toString());
            ps.setString(2, ownerName);
            ps.setString(3, roomId);
            ps.executeUpdate();
        }
    }

    /**
     * Resets the same four columns as clearOwnerIfExpired, but it is keyed by room_id and lets the
     * SQLException reach the caller.
     */
    public static void clearOwner(String roomId) throws SQLException {
        String sql = """
            UPDATE %s
            SET owner_uuid = NULL, owner_name = NULL, permanent = 0, rent_expires = NULL
            WHERE room_id = ?
            """.formatted(ROOMS_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, roomId);
            ps.executeUpdate();
        }
    }

    private static void clearOwnerIfExpired(HotelRoom room) {
        // Rechecks on the snapshot so that it writes only for a room that has an owner and has
        // expired.
        if (!room.isExpired() || !room.hasOwner()) {
            return;
        }
        // Keyed by the numeric id from the row that was read, not by room_id.
        String sql = """
            UPDATE %s
            SET owner_uuid = NULL, owner_name = NULL, permanent = 0, rent_expires = NULL
            WHERE id = ?
            """.formatted(ROOMS_TABLE);

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setInt(1, room.id);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Logged instead of thrown, since the callers are event callbacks and return
            // immediately afterwards.
            Main.LOGGER.error("HotelRoomManager: Chyba při mazání ownera expirovaného pokoje {}", room.roomId, e);
        }
    }

    // =====================================================
    //  HELPERS
    // =====================================================

    private static class_2338 findSecondDoor(class_3218 level, class_2338 doorBasePos) {
        // Returns null unless the base position itself holds a class_2323.
        class_2680 state = level.method_8320(doorBasePos);
        class_2248 block = state.method_26204();
        if (!(block instanceof class_2323)) {
            return null;
        }

        // Neighbors are tried in this array order and the first class_2323 found wins, so with two
        // adjacent ones the earlier entry is chosen.
        class_2338[] neighbors = new class_2338[] {
                doorBasePos.method_10095(),
                doorBasePos.method_10072(),
                doorBasePos.method_10078(),
                doorBasePos.method_10067(),
        };

        for (class_2338 neighbor : neighbors) {
            class_2680 neighborState = level.method_8320(neighbor);
            if (neighborState.method_26204() instanceof class_2323) {
                // The neighbor gets the same half normalization as door1, so findRoomByDoor
                // matches door2 with the same rule.
                if (neighborState.method_11654(class_2323.field_10946) == class_2756.field_12609) {
                    neighbor = neighbor.method_10074();
                }
                // přijmeme jakékoliv druhé dveře
                return neighbor;
            }
        }

        return null;
    }

    /**
     * Reads by column label; both SELECTs list the same columns, and the r. prefix does not change
     * the labels.
     */
    private static HotelRoom mapRowToRoom(ResultSet rs) throws SQLException {
        HotelRoom room = new HotelRoom();
        room.id = rs.getInt("id");
        room.roomId = rs.getString("room_id");
        room.world = rs.getString("world");
        room.door1 = new class_2338(
                rs.getInt("door1_x"),
                rs.getInt("door1_y"),
                rs.getInt("door1_z")
        );

        int d2x = rs.getInt("door2_x");
        int d2y = rs.getInt("door2_y");
        int d2z = rs.getInt("door2_z");
        // wasNull reflects only the last read, door2_z; getInt gives 0 for NULL. This works
        // because registerRoom writes the three door2 columns either all set or all NULL.
        if (!rs.wasNull()) {
            room.door2 = new class_2338(d2x, d2y, d2z);
        } else {
            room.door2 = null;
        }

        String ownerUuidStr = rs.getString("owner_uuid");
        if (ownerUuidStr != null) {
            // A malformed owner_uuid throws IllegalArgumentException, which the SQLException
            // handlers in the callers do not catch.
            room.ownerUuid = UUID.fromString(ownerUuidStr);
        } else {
            room.ownerUuid = null;
        }

        room.ownerName = rs.getString("owner_name");
        room.rentPerDay = rs.getInt("rent_per_day");
        room.rentPermanent = rs.getInt("rent_permanent");
        // Only the value 1 maps to true; any other stored number counts as not permanent.
        room.permanent = rs.getInt("permanent") == 1;

        Timestamp ts = rs.getTimestamp("rent_expires");
        if (ts != null) {
            room.rentExpires = ts.toInstant();
        } else {
            room.rentExpires = null;
        }

        return room;
    }

    // =====================================================
    //  DATA MODEL
    // =====================================================

    public static class HotelRoom {
        /**
         * Fields are package-private and filled only by mapRowToRoom; the object is a snapshot
         * that the database writes in this class do not refresh.
         */
        int id;
        String roomId;
        String world;

        class_2338 door1;
        class_2338 door2;

        UUID ownerUuid;
        String ownerName;

        int rentPerDay;
        int rentPermanent;

        boolean permanent;
        Instant rentExpires; // null = bez expirace

        public boolean hasOwner() {
            return ownerUuid != null;
        }

        /**
         * Permanent rooms and rooms without an expiry never expire. Otherwise the check is strict:
         * a rentExpires one second before now is expired, while one equal to now is not yet.
         */
        public boolean isExpired() {
            if (permanent) return false;
            if (rentExpires == null) return false;
            Instant now = Instant.now();
            return rentExpires.isBefore(now);
        }

        /**
         * The hasOwner guard makes a null argument return false for a room that has no owner.
         */
        public boolean isOwnedBy(UUID uuid) {
            return hasOwner() && Objects.equals(ownerUuid, uuid);
        }

        public String getRoomId() { return roomId; }
        public String getWorld() { return world; }
        public class_2338 getDoor1() { return door1; }
        public class_2338 getDoor2() { return door2; }
        public UUID getOwnerUuid() { return ownerUuid; }
        public String getOwnerName() { return ownerName; }
        public int getRentPerDay() { return rentPerDay; }
        public int getRentPermanent() { return rentPermanent; }
        public boolean isPermanent() { return permanent; }
        public Instant getRentExpires() { return rentExpires; }
    }
}
