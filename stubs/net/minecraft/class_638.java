// Stand-in for Minecraft's ClientWorld: the client's view of its player's world (blocks, time and entities as the server
// has them, players as client players) with the client's own scoreboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_3218 server;
    private final class_269 scoreboard = new class_269();
    private final Map<UUID, class_742> players = new HashMap<>();

    public class_638(class_3218 server) { this.server = server; }

    /** The server's world this one shows. */
    public class_3218 server() { return server; }

    public class_269 method_8428() { return scoreboard; }

    /** The entities the client sees: the server's, players as client players (the client's own one included). */
    public Iterable<class_1297> method_18112() {
        List<class_1297> out = new ArrayList<>();
        class_746 own = class_310.method_1551().field_1724;
        for (class_1297 e : server.entities()) {
            if (!(e instanceof class_3222 p)) out.add(e);
            else if (own != null && own.server() == p) out.add(own);
            else out.add(players.computeIfAbsent(p.method_5667(), id -> new class_745(this, p)));
        }
        return out;
    }

    @Override public class_1297 method_8469(int id) {
        for (class_1297 e : method_18112()) if (e.method_5628() == id) return e;
        return null;
    }

    @Override public boolean method_8608() { return true; }
    @Override public class_5321<class_1937> method_27983() { return server.method_27983(); }
    @Override public class_2680 method_8320(class_2338 pos) { return server.method_8320(pos); }
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return false; }
    @Override public class_2586 method_8321(class_2338 pos) { return server.method_8321(pos); }
    @Override public long method_8510() { return server.method_8510(); }
    @Override public MinecraftServer method_8503() { return null; }
    @Override public class_5819 method_8409() { return server.method_8409(); }
    @Override public boolean method_8649(class_1297 entity) { return false; }
    @Override public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : method_18112()) if (e instanceof class_1657 p) out.add(p);
        return out;
    }
}
