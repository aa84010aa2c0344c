/*
 * Registers the /hotel command tree and runs its actions against a room table in a MariaDB
 * database, opening a new JDBC connection for each action. roomcreate and addbox check their
 * arguments and hand them to HotelRoomManager. list, rent day and rent permanent read rows for the
 * caller's world directly and call HotelRoomManager to change ownership. Both rent handlers follow
 * one order: load the room row, decide whether a day lease has expired, reject a missing price or
 * another player's active claim, charge CobbleDollars through CobbleDollarsBridge, and only then
 * record the new owner. The public register() hooks the tree onto Fabric's command registration
 * event, so it must be called before that event fires.
 */
package org.zenvotix.hotel;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.zenvotix.Main;
import org.zenvotix.chestshop.CobbleDollarsBridge;

/**
 * /hotel příkazy:
 *
 * Admin:
 *  /hotel roomcreate <roomId> <rentPerDay> <rentPermanent>
 *      - musí se DÍVAT na dveře (DoorBlock)
 *  /hotel addbox <roomId> <x1> <y1> <z1> <x2> <y2> <z2>
 *
 * User:
 *  /hotel list
 *  /hotel rent <roomId> day <days>
 *  /hotel rent <roomId> permanent
 */
public final class HotelCommand {

    /**
     * Every handler opens its own connection with these settings through open(), so a change here
     * affects all database access in this class.
     */
    private static final String JDBC_URL = "jdbc:mariadb://db.example:3306/server_db";
    /**
     * Both credentials are read from the ZENVOTIX_DB_USER and ZENVOTIX_DB_PASSWORD environment
     * variables once, at class load, and fall back to built-in values when a variable is unset.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");
    /**
     * The table name is concatenated into the SQL text rather than bound, so it has to stay a
     * fixed constant; the world and room id values go through bind parameters.
     */
    private static final String ROOMS_TABLE = "zenvotix_hotel_rooms";
    /**
     * Formats lease expiry instants for chat; the zone is attached because an Instant carries no
     * zone and DateTimeFormatter.format would throw on it without one.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.of("Europe/Prague"));

    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private HotelCommand() {
    }

    /**
     * Does not build the tree itself; Fabric's CommandRegistrationCallback later supplies the
     * dispatcher, and the registry access and environment it also passes are not used.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    /**
     * Builds one "hotel" literal with four children. roomcreate and addbox are gated by
     * method_9259(2), while list and rent have no requires clause. Only the two admin branches
     * return 0 on failure; list and rent always return 1 and report problems through chat
     * messages.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("hotel")

                // ======================================================
                // /hotel roomcreate <roomId> <rentPerDay> <rentPermanent>
                // (MUSÍŠ SE DÍVAT NA DVEŘE POKOJE)
                // ======================================================
                .then(class_2170.method_9247("roomcreate")
                    .requires(src -> src.method_9259(2)) // OP level 2
                    .then(class_2170.method_9244("roomId", StringArgumentType.word())
                        .then(class_2170.method_9244("rentPerDay", IntegerArgumentType.integer(0))
                            .then(class_2170.method_9244("rentPermanent", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    class_2168 src = ctx.getSource();
                                    class_3222 player = src.method_9207();
                                    class_3218 level = src.method_9225();

                                    // roomId is a single word and both prices have a lower bound
                                    // of 0, so a room may carry price 0 for one mode, which the
                                    // rent handlers treat as that mode not being offered.
                                    String roomId = StringArgumentType.getString(ctx, "roomId");
                                    int rentPerDay = IntegerArgumentType.getInteger(ctx, "rentPerDay");
                                    int rentPermanent = IntegerArgumentType.getInteger(ctx, "rentPermanent");

                                    // --------------------------------------------------
                                    // Hráč se musí DÍVAT na blok dveří (DoorBlock)
                                    // --------------------------------------------------
                                    class_239 hitResult = player.method_5745(5.0D, 0.0F, false);
                                    // The hit type must be field_1332 before anything else,
                                    // because the cast to class_3965 below depends on this check.
                                    if (hitResult.method_17783() != class_239.class_240.field_1332) {
                                        fail(src, "Musíš se dívat na dveře pokoje.");
                                        return 0;
                                    }

                                    class_3965 blockHitResult = (class_3965) hitResult;
                                    class_2338 pos = blockHitResult.method_17777();
                                    class_2680 state = level.method_8320(pos);
                                    // The block at the hit position must be a class_2323, matching
                                    // the door message; any other block aborts before the database
                                    // is touched.
                                    if (!(state.method_26204() instanceof class_2323)) {
                                        fail(src, "Blok, na který se díváš, nejsou dveře.");
                                        return 0;
                                    }

                                    // Only a SQLException from registerRoom is caught; it is
                                    // logged with its stack trace and the player gets a generic
                                    // message rather than the database error text.
                                    try {
                                        HotelRoomManager.registerRoom(level, pos, roomId, rentPerDay, rentPermanent);
                                    } catch (SQLException e) {
                                        Main.LOGGER.error("HotelCommand: Chyba při roomcreate", e);
                                        fail(src, "Nastala chyba při ukládání pokoje do databáze.");
                                        return 0;
                                    }

                                    // The success message echoes the door coordinates from
                                    // method_10263, method_10264 and method_10260, so the admin
                                    // can see which block was registered.
                                    ok(src, "Pokoj '" + roomId + "' byl zaregistrován. Dveře na "
                                            + pos.method_10263() + " " + pos.method_10264() + " "
                                            + pos.method_10260() + ", nájem "
                                            + rentPerDay + " / den, " + rentPermanent + " permanent.");
                                    return 1;
                                })
                            )
                        )
                    )
                )

                // ======================================================
                // /hotel addbox <roomId> <x1> <y1> <z1> <x2> <y2> <z2>
                // ======================================================
                .then(class_2170.method_9247("addbox")
                    .requires(src -> src.method_9259(2)) // OP level 2
                    .then(class_2170.method_9244("roomId", StringArgumentType.word())
                        .then(class_2170.method_9244("x1", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("y1", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z1", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("x2", IntegerArgumentType.integer())
                                        .then(class_2170.method_9244("y2", IntegerArgumentType.integer())
                                            .then(class_2170.method_9244("z2", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    class_2168 src = ctx.getSource();
                                                    class_3218 level = src.method_9225();

                                                    String roomId = StringArgumentType.getString(ctx, "roomId");
                                                    int x1 = IntegerArgumentType.getInteger(ctx, "x1");
                                                    int y1 = IntegerArgumentType.getInteger(ctx, "y1");
                                                    int z1 = IntegerArgumentType.getInteger(ctx, "z1");
                                                    int x2 = IntegerArgumentType.getInteger(ctx, "x2");
                                                    int y2 = IntegerArgumentType.getInteger(ctx, "y2");
                                                    int z2 = IntegerArgumentType.getInteger(ctx, "z2");

                                                    // The corners are built exactly as typed and are not
                                                    // reordered here, so x1 may be larger than x2; this
                                                    // lambda also does not look up roomId before the
                                                    // call.
                                                    class_2338 pos1 = new class_2338(x1, y1, z1);
                                                    class_2338 pos2 = new class_2338(x2, y2, z2);

                                                    // As in roomcreate, a SQLException is logged and
                                                    // returns 0; on success the message prints the
                                                    // corner values in argument order.
                                                    try {
                                                        HotelRoomManager.addBoxToRoom(level, roomId, pos1, pos2);
                                                    } catch (SQLException e) {
                                                        Main.LOGGER.error("HotelCommand: Chyba při addbox", e);
                                                        fail(src, "Nastala chyba při ukládání boxu do databáze.");
                                                        return 0;
                                                    }

                                                    ok(src, "Do pokoje '" + roomId + "' přidán box: "
                                                            + x1 + " " + y1 + " " + z1 + " až "
                                                            + x2 + " " + y2 + " " + z2 + ".");
                                                    return 1;
                                                })
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    )
                )

                // ======================================================
                // /hotel list
                // ======================================================
                .then(class_2170.method_9247("list")
                    .executes(ctx -> {
                        class_2168 src = ctx.getSource();
                        class_3222 player = src.method_9207();
                        class_3218 level = src.method_9225();

                        // Returns 1 whatever handleList finds, since that method reports errors as
                        // chat messages rather than to the dispatcher.
                        handleList(src, player, level);
                        return 1;
                    })
                )

                // ======================================================
                // /hotel rent
                // ======================================================
                .then(class_2170.method_9247("rent")
                    .then(
                        class_2170.method_9244("roomId", StringArgumentType.word())
                            .then(class_2170.method_9247("day")
                                .then(class_2170.method_9244("days", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        // The days argument has a lower bound of 1, so zero or
                                        // negative counts are rejected by the parser before this
                                        // lambda runs.
                                        class_2168 src = ctx.getSource();
                                        class_3222 player = src.method_9207();
                                        class_3218 level = src.method_9225();

                                        String roomId = StringArgumentType.getString(ctx, "roomId");
                                        int days = IntegerArgumentType.getInteger(ctx, "days");

                                        handleRentDays(src, player, level, roomId, days);
                                        return 1;
                                    })
                                )
                            )
                            .then(class_2170.method_9247("permanent")
                                .executes(ctx -> {
                                    // This branch shares the roomId argument with the day branch;
                                    // only the literal that follows it decides which handler runs.
                                    class_2168 src = ctx.getSource();
                                    class_3222 player = src.method_9207();
                                    class_3218 level = src.method_9225();

                                    String roomId = StringArgumentType.getString(ctx, "roomId");
                                    handleRentPermanent(src, player, level, roomId);
                                    return 1;
                                })
                            )
                    )
                )
        );
    }

    // ==========================================================
    // LIST
    // ==========================================================

    private static void handleList(class_2168 src, class_3222 player, class_3218 level) {
        // Rooms are stored per world, keyed by the string from method_27983().method_29177(), so
        // only rows of the caller's current world are listed.
        String worldName = level.method_27983().method_29177().toString();

        // Rows are sorted by room_id, so the chat listing comes out in the same order every time.
        final String sql = "SELECT room_id, owner_uuid, owner_name, rent_per_day, rent_permanent, permanent, rent_expires "
                + "FROM " + ROOMS_TABLE + " WHERE world = ? ORDER BY room_id ASC";

        // try-with-resources closes the connection, statement and result set even if a row fails
        // partway; any SQLException ends the listing with one error message, after whatever lines
        // were already sent.
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, worldName);

            try (ResultSet rs = ps.executeQuery()) {
                // The header is sent before the first row is read, so it appears even when no
                // rooms follow.
                src.method_9226(() -> class_2561.method_43470("=== Hotel rooms (" + worldName + ") ==="), false);

                // Records whether at least one row was seen, which decides whether the empty-world
                // message is sent at the end.
                boolean any = false;
                while (rs.next()) {
                    any = true;

                    String roomId = rs.getString("room_id");
                    String ownerUuidStr = rs.getString("owner_uuid");
                    String ownerName = rs.getString("owner_name");
                    int rentPerDay = rs.getInt("rent_per_day");
                    int rentPermanent = rs.getInt("rent_permanent");
                    // permanent is stored as an integer flag; only the value 1 counts as
                    // permanent, and any other value is treated as a day lease.
                    boolean permanent = rs.getInt("permanent") == 1;

                    Timestamp ts = rs.getTimestamp("rent_expires");
                    // A null rent_expires stays null instead of failing, because unowned and
                    // permanent rooms have no expiry.
                    Instant expires = ts != null ? ts.toInstant() : null;

                    // A room counts as owned only when owner_uuid is non-null; owner_name plays no
                    // part in this test.
                    boolean hasOwner = ownerUuidStr != null;
                    boolean expired = false;

                    // pokud je vypršelé, logicky jako volné
                    if (hasOwner && !permanent && expires != null && expires.isBefore(Instant.now())) {
                        // Listing has a side effect: an owned day lease whose expiry has passed is
                        // cleared through clearOwner. If that call fails, the failure is only
                        // logged and the row is still shown as free, so the display and the table
                        // can differ.
                        expired = true;
                        try {
                            HotelRoomManager.clearOwner(roomId);
                        } catch (SQLException e) {
                            Main.LOGGER.warn("HotelCommand: Nepodařilo se clearOwner pro expirovaný pokoj {}", roomId, e);
                        }
                    }

                    // Status priority is free (no owner, or just expired), then permanent owner,
                    // then day lease with its expiry formatted in the fixed zone.
                    String status;
                    if (!hasOwner || expired) {
                        status = "VOLNÝ";
                    } else if (permanent) {
                        status = "PERMANENT: " + ownerName;
                    } else {
                        status = "Pronajatý: " + ownerName + " do " + DATE_FMT.format(expires);
                    }

                    String price;
                    // Four price cases: 50 and 0 gives "50 / den", 0 and 900 gives "900
                    // permanent", 50 and 900 gives both, and 0 and 0 marks the price as unset.
                    if (rentPerDay <= 0 && rentPermanent <= 0) {
                        price = "(bez ceny – nenastaveno)";
                    } else if (rentPerDay > 0 && rentPermanent > 0) {
                        price = rentPerDay + " / den, " + rentPermanent + " permanent";
                    } else if (rentPerDay > 0) {
                        price = rentPerDay + " / den";
                    } else {
                        price = rentPermanent + " permanent";
                    }

                    // One chat line is sent per room in the form "roomId: status | price"; the
                    // supplier captures the effectively final locals built above.
                    src.method_9226(() -> class_2561.method_43470(
                            roomId + ": " + status + " | " + price
                    ), false);
                }

                // Sent only when the query returned no rows for this world.
                if (!any) {
                    src.method_9226(() -> class_2561.method_43470("Žádné pokoje v tomto světě nejsou zaregistrované."), false);
                }
            }

        } catch (SQLException e) {
            Main.LOGGER.error("HotelCommand: Chyba při /hotel list", e);
            fail(src, "Nastala chyba při čtení pokojů z databáze.");
        }
    }

    // ==========================================================
    // SINGLE RENT DAYS
    // ==========================================================

    private static void handleRentDays(class_2168 src, class_3222 player, class_3218 level,
                                       String roomId, int days) {

        // Repeats the days argument's lower bound of 1 as a check inside the method itself.
        if (days <= 0) {
            fail(src, "Počet dní musí být kladný.");
            return;
        }

        String worldName = level.method_27983().method_29177().toString();
        // Ownership is matched by UUID against owner_uuid; the profile name from method_7334 is
        // passed along for storage and messages.
        UUID playerId = player.method_5667();
        String playerName = player.method_7334().getName();

        // The room is looked up by both world and room_id, so the same id in another world is a
        // different room and is reported as missing here.
        final String sql =
                "SELECT room_id, owner_uuid, owner_name, rent_per_day, rent_permanent, permanent, rent_expires "
                        + "FROM " + ROOMS_TABLE + " WHERE world = ? AND room_id = ?";

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, worldName);
            ps.setString(2, roomId);

            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    fail(src, "Pokoj '" + roomId + "' neexistuje v tomto světě.");
                    return;
                }

                String ownerUuidStr = rs.getString("owner_uuid");
                String ownerName = rs.getString("owner_name");
                int rentPerDay = rs.getInt("rent_per_day");
                // Uses the same integer flag rule as the listing: only 1 marks the room as
                // permanently owned.
                boolean permanentFlag = rs.getInt("permanent") == 1;

                Timestamp ts = rs.getTimestamp("rent_expires");
                Instant expires = ts != null ? ts.toInstant() : null;

                boolean hasOwner = ownerUuidStr != null;
                boolean expired = false;

                UUID ownerUuid = null;
                // When owner_uuid is present it must be a valid UUID string; UUID.fromString
                // otherwise throws IllegalArgumentException, which the SQLException handler below
                // does not catch.
                if (hasOwner) {
                    ownerUuid = UUID.fromString(ownerUuidStr);
                }

                // Unlike the listing, this only sets a local flag and does not call clearOwner; an
                // expired lease is simply treated as free for the decisions below.
                if (hasOwner && !permanentFlag && expires != null && expires.isBefore(Instant.now())) {
                    expired = true;
                }

                // A daily price of 0 means day rent is not offered for this room; this check runs
                // before any ownership or balance work.
                if (rentPerDay <= 0) {
                    fail(src, "Pokoj '" + roomId + "' nemá nastavený denní nájem.");
                    return;
                }

                // Extending your own active lease is allowed. Another player's active lease blocks
                // the rent, while an expired lease is treated as free. A room you own permanently
                // is not rented by day, which would turn it into a lease.
                if (hasOwner && !expired) {
                    if (!ownerUuid.equals(playerId)) {
                        fail(src, "Pokoj '" + roomId + "' už je pronajatý hráči " + ownerName + ".");
                        return;
                    }
                    if (permanentFlag) {
                        fail(src, "Pokoj '" + roomId + "' už vlastníš permanentně.");
                        return;
                    }
                }

                // The total is the daily price times the days, e.g. 50 per day for 3 days costs
                // 150. It is a long, so a large day count cannot overflow it.
                long totalPrice = (long) rentPerDay * days;
                // Payment is taken before ownership is written; a failed charge stops here and
                // shows the total, so the player sees the amount needed.
                if (!tryChargeCobbleDollars(player, totalPrice)) {
                    fail(src, "Nemáš dost CobbleDollarů (" + totalPrice + ").");
                    return;
                }

                // Extending your own running lease adds the days on top of its current expiry,
                // while a free or expired room starts from now. For example, your own lease ending
                // in 2 days, extended by 3, ends 5 days from now; an expired one rented for 3 days
                // ends 3 days from now.
                Instant base;
                if (hasOwner && !expired && expires != null) {
                    base = expires;
                } else {
                    base = Instant.now();
                }

                // One day is 86400 seconds; the long literal keeps the product out of int range
                // limits, e.g. 30000 days give 2592000000 seconds, which an int could not hold.
                Instant newExpires = base.plusSeconds(days * 86400L);

                // Records the player as temporary owner with the computed expiry; the confirmation
                // below is sent only after this call returns.
                HotelRoomManager.setTemporaryOwner(roomId, playerId, playerName, newExpires);

                // The same message covers both a new rental and an extension and shows the total
                // charged.
                ok(src, "Pokoj '" + roomId + "' pronajatý / prodloužený na " + days + " dní (do "
                        + DATE_FMT.format(newExpires) + "). Cena: " + totalPrice + " CobbleDollarů.");
            }

        } catch (SQLException e) {
            Main.LOGGER.error("HotelCommand: Chyba při /hotel rent day", e);
            fail(src, "Nastala chyba při pronájmu pokoje.");
        }
    }

    // ==========================================================
    // SINGLE RENT PERMANENT
    // ==========================================================

    private static void handleRentPermanent(class_2168 src, class_3222 player, class_3218 level,
                                            String roomId) {

        // The permanent purchase uses the same lookup as the day rent: world plus room_id, with
        // the player's UUID and profile name for ownership.
        String worldName = level.method_27983().method_29177().toString();
        UUID playerId = player.method_5667();
        String playerName = player.method_7334().getName();

        final String sql =
                "SELECT room_id, owner_uuid, owner_name, rent_per_day, rent_permanent, permanent, rent_expires "
                        + "FROM " + ROOMS_TABLE + " WHERE world = ? AND room_id = ?";

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, worldName);
            ps.setString(2, roomId);

            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    fail(src, "Pokoj '" + roomId + "' neexistuje v tomto světě.");
                    return;
                }

                String ownerUuidStr = rs.getString("owner_uuid");
                String ownerName = rs.getString("owner_name");
                int rentPermanent = rs.getInt("rent_permanent");
                // Only 1 in the permanent column marks an existing permanent owner; the same flag
                // picks the rejection message below.
                boolean permanentFlag = rs.getInt("permanent") == 1;

                Timestamp ts = rs.getTimestamp("rent_expires");
                Instant expires = ts != null ? ts.toInstant() : null;

                boolean hasOwner = ownerUuidStr != null;
                boolean expired = false;

                UUID ownerUuid = null;
                if (hasOwner) {
                    ownerUuid = UUID.fromString(ownerUuidStr);
                }

                // The expiry rule matches handleRentDays: an expired day lease does not block the
                // purchase below.
                if (hasOwner && !permanentFlag && expires != null && expires.isBefore(Instant.now())) {
                    expired = true;
                }

                // A permanent price of 0 means permanent purchase is not offered for this room.
                if (rentPermanent <= 0) {
                    fail(src, "Pokoj '" + roomId + "' nemá nastavenou cenu za permanent.");
                    return;
                }

                // Another player's permanent ownership or active day lease blocks this purchase.
                // ownerUuid is non-null here because hasOwner is checked first.
                if (hasOwner && !expired && !ownerUuid.equals(playerId)) {
                    // The wording depends on the kind of claim: permanent ownership or an active
                    // day lease.
                    fail(src, permanentFlag ? "Pokoj '" + roomId + "' už někdo vlastní permanentně (" + ownerName + ")."
                            : "Pokoj '" + roomId + "' už je pronajatý hráči " + ownerName + ".");
                    return;
                }

                // Your own active lease, or an expired one, passes the check above, so a day
                // renter can switch to permanent. The full permanent price is charged in that
                // case, widened from int to long, with no credit for the days left.
                if (!tryChargeCobbleDollars(player, rentPermanent)) {
                    fail(src, "Nemáš dost CobbleDollarů (" + rentPermanent + ").");
                    return;
                }

                // Ownership is recorded only after the charge has succeeded.
                HotelRoomManager.setPermanentOwner(roomId, playerId, playerName);

                ok(src, "Pokoj '" + roomId + "' je teď tvůj PERMANENTNĚ. Cena: "
                        + rentPermanent + " CobbleDollarů.");
            }

        } catch (SQLException e) {
            Main.LOGGER.error("HotelCommand: Chyba při /hotel rent permanent", e);
            fail(src, "Nastala chyba při pronájmu pokoje.");
        }
    }

    // ==========================================================
    // EKONOMIKA – CobbleDollars
    // ==========================================================

    private static boolean tryChargeCobbleDollars(class_3222 player, long amount) {
        // A zero or negative amount counts as paid, and neither the balance read nor the deduction
        // runs.
        if (amount <= 0) return true;

        // true = zaplatil
        var have = CobbleDollarsBridge.readExactBalanceFromFile(player.method_5682(), player.method_5667());
        // A failed read and a balance below the amount both refuse the charge; for example, a
        // balance of 120 against a total of 150 returns false and no deduction is applied.
        if (!have.ok || have.balance < amount) return false;
        // The deduction is a negative delta applied with the method_5682 result, the UUID from
        // method_5667 and the profile name; its ok flag becomes the result, so a failed write also
        // counts as not paid.
        return CobbleDollarsBridge.applyDeltaToFile(player.method_5682(), player.method_5667(), player.method_7334().getName(), -amount).ok;
    }

    // ==========================================================
    // UTIL
    // ==========================================================

    private static Connection open() throws SQLException {
        // Opens a new connection on every call with no pooling here; callers close it through
        // try-with-resources.
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    /**
     * Sends through method_9226 with false and a supplier, the same call the listing lines use.
     */
    private static void ok(class_2168 src, String msg) {
        src.method_9226(() -> class_2561.method_43470(msg), false);
    }

    /**
     * Failure text goes through method_9213 instead of method_9226, and every handler returns
     * right after calling it.
     */
    private static void fail(class_2168 src, String msg) {
        src.method_9213(class_2561.method_43470(msg));
    }
}
