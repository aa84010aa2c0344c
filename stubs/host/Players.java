// Stand-in server's player joining, leaving and saving (run/world/playerdata/<uuid>.dat).
package host;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Players {
    private Players() {}

    public static Path file(MinecraftServer server, UUID id) { return server.worldDir().resolve("playerdata/" + id + ".dat"); }

    public static class_3222 join(MinecraftServer server, String name) {
        GameProfile profile = new GameProfile(MinecraftServer.offlineUuid(name), name);
        class_3222 player = new class_3222(server, server.method_30002(), profile);
        // A player with no saved file starts at 0.5, 64, 0.5, whereas vanilla places a new player
        // near the world spawn.
        player.method_5814(0.5, 64, 0.5);
        Path f = file(server, profile.getId());
        if (Files.exists(f)) {
            try { load(server, player, class_2507.method_30613(f, class_2505.method_53898())); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
        server.remember(profile);
        server.method_3760().method_14571().add(player);
        player.method_51469().method_8649(player);
        save(server, player);
        Host.print("UUID of player " + name + " is " + profile.getId());
        Host.print(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, server);
        return player;
    }

    public static void leave(MinecraftServer server, class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.method_7346();
        save(server, player);
        server.method_3760().method_14571().remove(player);
        player.method_51469().removePlayer(player);
        player.method_31472();
        if (Host.current == player) Host.current = null;
        Host.print(player.method_7334().getName() + " left the game");
    }

    /** Writes the player's own data into the file, keeping what other mods keep there (CobbleDollars' balance). */
    public static void save(MinecraftServer server, class_3222 p) {
        class_2487 tag;
        try { tag = Files.exists(file(server, p.method_5667())) ? class_2507.method_30613(file(server, p.method_5667()), class_2505.method_53898()) : new class_2487(); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        tag.method_10582("Dimension", p.method_51469().method_27983().method_29177().toString());
        // Position is kept under separate X, Y and Z keys, and only dimension, position, tags and
        // the two inventories are stored, unlike vanilla's player file, which keeps a Pos list and
        // much more, such as health, experience and game mode.
        tag.method_10549("X", p.method_23317());
        tag.method_10549("Y", p.method_23318());
        tag.method_10549("Z", p.method_23321());
        class_2499 tags = new class_2499();
        for (String t : p.method_5752()) tags.add(class_2519.method_23256(t));
        tag.method_10566("Tags", tags);
        tag.method_10566("Inventory", items(p.method_31548()));
        tag.method_10566("EnderItems", items(p.method_7274()));
        try { class_2507.method_30614(tag, file(server, p.method_5667())); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static void load(MinecraftServer server, class_3222 p, class_2487 tag) {
        class_3218 world = server.method_3847(net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41223, class_2960.method_60654(tag.method_10558("Dimension"))));
        if (world != null) p.setWorld(world);
        p.method_5814(tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"));
        class_2499 tags = tag.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) p.method_5780(tags.method_10608(i));
        readItems(p.method_31548(), tag.method_10554("Inventory", 10));
        readItems(p.method_7274(), tag.method_10554("EnderItems", 10));
    }

    private static class_2499 items(class_1263 inv) {
        class_2499 list = new class_2499();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            class_2487 t = (class_2487) s.method_57358(null);
            // Slot is the container index as an int, whereas vanilla's player file stores it as a
            // byte with armor at 100 to 103 and the offhand at -106.
            t.method_10569("Slot", i);
            list.add(t);
        }
        return list;
    }

    private static void readItems(class_1263 inv, class_2499 list) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            inv.method_5447(t.method_10550("Slot"), class_1799.method_57359(null, t));
        }
    }
}
