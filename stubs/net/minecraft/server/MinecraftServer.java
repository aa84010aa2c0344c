// Stand-in for Minecraft's MinecraftServer: worlds, players, commands, ticks, tasks, ops and saving under run/world.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final Path runDir;
    private final Path worldDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_7225.class_7874 registries = new class_7225.class_7874() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TreeSet<String> ops = new TreeSet<>();
    private final Map<String, GameProfile> knownProfiles = new LinkedHashMap<>();
    /**
     * Name lookups here reach no Mojang service and no usercache.json: a name resolves only to an
     * online player, a remembered profile, or an offline UUID that has a saved player file.
     */
    private final net.minecraft.class_3312 userCache = new net.minecraft.class_3312(name -> knownProfile(name));
    private final net.minecraft.class_1928 gameRules = new net.minecraft.class_1928();
    private final net.minecraft.class_2995 scoreboard = new net.minecraft.class_2995();
    private class_2170 commandManager;
    private Thread serverThread;
    private long gameTime;
    private int ticks;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        this.worldDir = runDir.resolve("world");
    }

    public class_7225.class_7874 registries() { return registries; }
    public Path runDir() { return runDir; }
    public Path worldDir() { return worldDir; }
    public long gameTime() { return gameTime; }

    /** Creates the worlds and commands, then fires SERVER_STARTING and SERVER_STARTED. */
    public void start() throws IOException {
        serverThread = Thread.currentThread();
        addWorld(class_1937.field_25179, worldDir.resolve("data"));
        addWorld(class_1937.field_25180, worldDir.resolve("DIM-1/data"));
        addWorld(class_1937.field_25181, worldDir.resolve("DIM1/data"));
        loadDatapackDimensions();
        Path level = worldDir.resolve("level.dat");
        // Only Data.Time is read from level.dat, and stop writes a level.dat holding nothing else,
        // whereas Minecraft keeps the full level data there.
        if (Files.exists(level)) gameTime = class_2507.method_30613(level, class_2505.method_53898()).method_10562("Data").method_10537("Time");
        Path opsFile = runDir.resolve("ops.txt");
        // Ops are plain UUID lines in ops.txt rather than Minecraft's ops.json with a level per
        // entry, and getPermissionLevel gives every op 4.
        if (Files.exists(opsFile)) ops.addAll(Files.readAllLines(opsFile, StandardCharsets.UTF_8));
        commandManager = new class_2170(new class_7157() {});
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** A world for a dimension id that is not one of the three vanilla ones (a mod's datapack dimension). */
    public class_3218 addWorld(class_5321<class_1937> key, Path dataDir) {
        return worlds.computeIfAbsent(key, k -> new class_3218(this, k, dataDir));
    }

    /** The dimensions in the world's datapacks (data/<ns>/dimension/<path>.json), as the game reads them at start; their ground is the flat generator's layers. */
    private void loadDatapackDimensions() throws IOException {
        // Only unzipped pack folders and dimension files directly under dimension/ are read;
        // Minecraft also loads zipped packs and nested dimension paths.
        Path packs = worldDir.resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        try (var files = Files.walk(packs)) {
            for (Path f : files.filter(p -> p.getNameCount() - packs.getNameCount() == 5 && p.getParent().getFileName().toString().equals("dimension") && p.toString().endsWith(".json")).toList()) {
                String name = f.getFileName().toString();
                class_2960 id = class_2960.method_60655(f.getParent().getParent().getFileName().toString(), name.substring(0, name.length() - 5));
                com.google.gson.JsonObject settings = com.google.gson.JsonParser.parseString(Files.readString(f)).getAsJsonObject().getAsJsonObject("generator").getAsJsonObject("settings");
                List<net.minecraft.class_2680> layers = new ArrayList<>();
                if (settings != null && settings.has("layers"))
                    for (var layer : settings.getAsJsonArray("layers"))
                        for (int i = 0; i < layer.getAsJsonObject().get("height").getAsInt(); i++) layers.add(host.VanillaCommands.parseState(layer.getAsJsonObject().get("block").getAsString()));
                worlds.put(class_5321.method_29179(class_7924.field_41223, id), new class_3218(this, class_5321.method_29179(class_7924.field_41223, id), worldDir.resolve("dimensions/" + id.method_12836() + "/" + id.method_12832() + "/data"), layers));
                host.Host.print("[server] dimension " + id + " loaded from " + packs.relativize(f));
            }
        }
    }

    public void tick() {
        ticks++;
        gameTime++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 w : new ArrayList<>(worlds.values())) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(w);
            w.tickEntities();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(w);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
        host.Client.tick();
    }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Fires SERVER_STOPPING, saves every world's data, the players and the game time, then SERVER_STOPPED. */
    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) host.Players.save(this, p);
        for (class_3218 w : worlds.values()) {
            w.method_17983().method_125();
            w.saveBlocks();
        }
        class_2487 data = new class_2487();
        data.method_10544("Time", gameTime);
        class_2487 root = new class_2487();
        root.method_10566("Data", data);
        class_2507.method_30614(root, worldDir.resolve("level.dat"));
        Files.createDirectories(runDir);
        Files.write(runDir.resolve("ops.txt"), ops, StandardCharsets.UTF_8);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void execute(Runnable task) { tasks.add(task); }
    public boolean method_18854() { return Thread.currentThread() == serverThread; }
    public int method_3780() { return ticks; }

    public class_2170 method_3734() { return commandManager; }
    public class_7225.class_7874 method_30611() { return registries; }
    public Path method_3831() { return runDir; }
    public net.minecraft.class_3312 method_3793() { return userCache; }
    public net.minecraft.class_1928 method_3767() { return gameRules; }
    public net.minecraft.class_2995 method_3845() { return scoreboard; }
    public Path method_3758(String path) { return runDir.resolve(path); }
    public Path method_27050(net.minecraft.class_5218 path) { return worldDir.resolve(path.relative()).normalize(); }
    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public boolean method_3816() { return true; }

    /** The console's command source: permission level 4, feedback printed on the console. */
    public class_2168 method_3739() {
        // The position is fixed at 0, 64, 0, where Minecraft uses the overworld's spawn point.
        class_3218 overworld = method_30002();
        return new class_2168(msg -> host.Host.print(msg.getString()), new class_243(0, 64, 0), new class_241(0, 0), overworld, 4, "Server",
                class_2561.method_43470("Server"), this, null);
    }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId().toString()); }
    public int getPermissionLevel(GameProfile profile) { return isOp(profile) ? 4 : 0; }
    public void setOp(GameProfile profile, boolean op) { if (op) ops.add(profile.getId().toString()); else ops.remove(profile.getId().toString()); }

    /** A profile by name: online, seen before, or made the offline way from the name. */
    public GameProfile knownProfile(String name) {
        class_3222 online = playerManager.method_14566(name);
        if (online != null) return online.method_7334();
        GameProfile seen = knownProfiles.get(name.toLowerCase());
        return seen != null ? seen : Files.exists(host.Players.file(this, offlineUuid(name))) ? new GameProfile(offlineUuid(name), name) : null;
    }

    public void remember(GameProfile profile) { knownProfiles.put(profile.getName().toLowerCase(), profile); }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public List<class_3218> worldList() { return new ArrayList<>(worlds.values()); }
}
