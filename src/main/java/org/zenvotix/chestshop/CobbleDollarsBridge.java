package org.zenvotix.chestshop;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;

/**
 * CobbleDollars balances as the CobbleDollars mod keeps them: the string tag "CobbleDollars" in the player's
 * data file (world/playerdata/<uuid>.dat), which also serves offline players. After a change the new balance is
 * set through `cobbledollars set` too, so an online player's in-memory balance matches the file.
 */
public final class CobbleDollarsBridge {
    private static final String TAG = "CobbleDollars";

    private CobbleDollarsBridge() {}

    public static final class BalanceResult {
        public final boolean ok;
        public final double balance;

        BalanceResult(boolean ok, double balance) { this.ok = ok; this.balance = balance; }
    }

    public static final class FileBalanceResult {
        public final boolean ok;
        public final long balance;

        FileBalanceResult(boolean ok, long balance) { this.ok = ok; this.balance = balance; }
    }

    private static Path playerFile(MinecraftServer server, UUID uuid) {
        return server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(uuid + ".dat");
    }

    private static Optional<UUID> uuidOf(MinecraftServer server, String name) {
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) return Optional.of(online.method_5667());
        return server.method_3793().method_14515(name).map(GameProfile::getId);
    }

    /** The balance of a player by name; not ok when the player or the balance file is unknown. */
    public static BalanceResult queryBalance(MinecraftServer server, String playerName) {
        Optional<UUID> uuid = uuidOf(server, playerName);
        if (uuid.isEmpty()) return new BalanceResult(false, 0);
        FileBalanceResult r = readExactBalanceFromFile(server, uuid.get());
        return new BalanceResult(r.ok, r.balance);
    }

    /** Moves a rounded amount from the payer to the named (maybe offline) receiver; false, and nothing moved, when it cannot. */
    public static boolean pay(class_3222 payer, String receiverName, double amount) {
        MinecraftServer server = payer.method_5682();
        long whole = Math.round(amount);
        Optional<UUID> receiver = uuidOf(server, receiverName);
        if (whole <= 0 || receiver.isEmpty()) return false;

        FileBalanceResult have = readExactBalanceFromFile(server, payer.method_5667());
        if (!have.ok || have.balance < whole) return false;
        FileBalanceResult payerNew = applyDeltaToFile(server, payer.method_5667(), payer.method_7334().getName(), -whole);
        if (!payerNew.ok) return false;
        FileBalanceResult receiverNew = applyDeltaToFile(server, receiver.get(), receiverName, whole);
        if (!receiverNew.ok) {
            applyDeltaToFile(server, payer.method_5667(), payer.method_7334().getName(), whole);
            return false;
        }
        return true;
    }

    public static FileBalanceResult readExactBalanceFromFile(MinecraftServer server, UUID uuid) {
        Path file = playerFile(server, uuid);
        if (!Files.exists(file)) return new FileBalanceResult(false, 0);
        try (InputStream in = Files.newInputStream(file)) {
            class_2487 tag = class_2507.method_10629(in, class_2505.method_53898());
            String raw = tag.method_10558(TAG);
            return new FileBalanceResult(true, raw.isBlank() ? 0 : new BigInteger(raw).longValue());
        } catch (IOException | NumberFormatException e) {
            Main.LOGGER.warn("CobbleDollarsBridge: cannot read the balance of {}", uuid, e);
            return new FileBalanceResult(false, 0);
        }
    }

    /** Adds delta to the stored balance; refuses a result below zero and leaves the file as it was on any failure. */
    public static FileBalanceResult applyDeltaToFile(MinecraftServer server, UUID uuid, String playerName, long delta) {
        Path file = playerFile(server, uuid);
        if (!Files.exists(file)) return new FileBalanceResult(false, 0);
        try {
            class_2487 tag;
            try (InputStream in = Files.newInputStream(file)) {
                tag = class_2507.method_10629(in, class_2505.method_53898());
            }
            String raw = tag.method_10558(TAG);
            long next = (raw.isBlank() ? 0 : new BigInteger(raw).longValue()) + delta;
            if (next < 0) return new FileBalanceResult(false, 0);
            tag.method_10582(TAG, Long.toString(next));
            class_2507.method_30614(tag, file);
            if (server.method_3760().method_14566(playerName) != null) {
                server.method_3734().method_44252(server.method_3739().method_9217(), "cobbledollars set " + playerName + " " + next);
            }
            return new FileBalanceResult(true, next);
        } catch (IOException | NumberFormatException e) {
            Main.LOGGER.warn("CobbleDollarsBridge: cannot change the balance of {}", uuid, e);
            return new FileBalanceResult(false, 0);
        }
    }
}
