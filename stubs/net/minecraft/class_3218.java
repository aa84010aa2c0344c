// Stand-in for Minecraft's ServerWorld: a flat world (stone up to y=63), its entities and saved data.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final class_26 states;
    private final Path blocksFile;
    private final class_2784 border = new class_2784();
    private final class_5819 random = class_5819.method_43047();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    /** The ground of a datapack dimension's flat generator, from y -64 up; null for the vanilla worlds' stone up to y 63. */
    private final List<class_2680> layers;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDir) { this(server, key, dataDir, null); }

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDir, List<class_2680> layers) {
        this.layers = layers;
        this.server = server;
        this.key = key;
        this.states = new class_26(dataDir, server.registries());
        this.blocksFile = dataDir.getParent().resolve("blocks.dat");
        if (java.nio.file.Files.exists(blocksFile)) {
            try {
                class_2499 list = class_2507.method_30613(blocksFile, class_2505.method_53898()).method_10554("blocks", 10);
                for (int i = 0; i < list.size(); i++) {
                    class_2487 t = list.method_10602(i);
                    method_8501(new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z")), host.VanillaCommands.parseState(t.method_10558("state")));
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** Saves the blocks changed from the flat world (the stand-in keeps no block-entity contents). */
    public void saveBlocks() throws java.io.IOException {
        class_2499 list = new class_2499();
        blocks.forEach((pos, state) -> {
            class_2487 t = new class_2487();
            t.method_10569("x", pos.method_10263());
            t.method_10569("y", pos.method_10264());
            t.method_10569("z", pos.method_10260());
            t.method_10582("state", state.toString());
            list.add(t);
        });
        class_2487 root = new class_2487();
        root.method_10566("blocks", list);
        class_2507.method_30614(root, blocksFile);
    }

    @Override public class_5321<class_1937> method_27983() { return key; }
    @Override public MinecraftServer method_8503() { return server; }
    @Override public long method_8510() { return server.gameTime(); }
    @Override public class_5819 method_8409() { return random; }
    public class_26 method_17983() { return states; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        if (s != null) return s;
        if (layers != null) {
            int i = pos.method_10264() - method_31607();
            return i >= 0 && i < layers.size() ? layers.get(i) : class_2246.field_10124.method_9564();
        }
        // Any y up to 63 gives stone in this stub, even below the bottom of the world, whereas the
        // game's world gives void air outside its height range.
        return (pos.method_10264() <= 63 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored and true comes back even for an unchanged state, unlike the game,
        // which returns false then and updates neighbours as the flags ask.
        blocks.put(pos, state);
        // A fresh block entity replaces the old one even when the block stays the same, so its
        // contents go; the game keeps the existing one then.
        blockEntities.remove(pos);
        class_2586 be = state.method_26204().createBlockEntity(pos, state);
        if (be != null) blockEntities.put(pos, be);
        return true;
    }

    @Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    @Override
    public boolean method_8649(class_1297 entity) {
        // This always returns true, and a UUID already present replaces the earlier entity; the
        // game's world refuses it and returns false.
        entities.put(entity.method_5667(), entity);
        if (entity instanceof class_1542 item) host.Host.print("[item] " + item.method_6983() + " dropped at " + String.format("%.1f %.1f %.1f", entity.method_23317(), entity.method_23318(), entity.method_23321()));
        if (entity instanceof class_1538) host.Host.print("[lightning] strikes at " + String.format("%.1f %.1f %.1f", entity.method_23317(), entity.method_23318(), entity.method_23321()) + " in " + key.method_29177());
        return true;
    }

    public void removePlayer(class_3222 player) { entities.remove(player.method_5667()); }

    public class_1297 method_14190(UUID id) {
        class_1297 e = entities.get(id);
        return e == null || e.method_31481() ? null : e;
    }
    public class_2784 method_8621() { return border; }
    public class_2338 method_43126() { return new class_2338(0, 64, 0); }

    /** Every biome of the flat world is plains. */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_5321<class_1959> key = class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/biome")), class_2960.method_60655("minecraft", "plains"));
        return new class_6880<>() {
            public class_1959 comp_349() { return new class_1959(); }
            public java.util.Optional<class_5321<class_1959>> method_40230() { return java.util.Optional.of(key); }
        };
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        // Only the entity's position point is tested against the box here, not its bounding box as
        // in the game.
        for (class_1297 e : entities())
            if (e != except && box.method_1008(e.method_23317(), e.method_23318(), e.method_23321()) && predicate.test(e)) out.add(e);
        return out;
    }
    public Iterable<class_1297> method_27909() { return entities(); }
    public class_1928 method_8450() { return server.method_3767(); }
    /** The stand-in's chunks are always there; loading one does nothing. */
    public void method_8497(int chunkX, int chunkZ) {}
    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();
    /** Forces a chunk to stay loaded, or releases it (the stand-in only marks it); true when that changed. */
    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (changed) host.Host.print("[chunk] " + chunkX + ", " + chunkZ + (forced ? " forced" : " released"));
        return changed;
    }
    public class_3485 method_14183() { return new class_3485(server); }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : method_8333(null, box, type::isInstance)) out.add(type.cast(e));
        return out;
    }
    /** The entities in the world; a discarded one is gone at once. */
    public List<class_1297> entities() { return entities.values().stream().filter(e -> !e.method_31481()).toList(); }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This returns count; the game's world returns how many players it sent the particles to.
        host.Host.print("[particle] " + particle + " x" + count + " at " + String.format("%.1f %.1f %.1f", x, y, z));
        return count;
    }

    /** One tick: every entity ticks and ages; removed ones leave the world. */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities.values())) {
            e.field_6012++;
            e.method_5773();
            if (e.method_31481()) entities.remove(e.method_5667());
        }
    }

    @Override public String toString() { return "ServerLevel[" + key.method_29177() + "]"; }
}
