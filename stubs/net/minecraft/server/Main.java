// Stand-in dedicated server's entry point: loads the mod's entrypoints from fabric.mod.json, starts, runs the console.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2966;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : System.getProperty("zenvotix.run", "run"));
        FabricLoader.getInstance().setGameDir(runDir);
        class_2966.method_12851();
        com.cobblemon.mod.common.Cobblemon.INSTANCE.initialize();
        net.luckperms.api.StandInLuckPerms.start(runDir);
        JsonObject mod;
        try (var in = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(e)).onInitialize();
        net.minecraft.class_310.method_1551();
        // Unlike a Fabric dedicated server, which skips client entrypoints, this stub runs them
        // too, after the main ones.
        if (entrypoints.has("client"))
            for (JsonElement e : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(e)).onInitializeClient();
        MinecraftServer server = new MinecraftServer(runDir);
        server.start();
        host.Host.print("Done! The stand-in server is running; type commands, `/command` as the current player, or !verbs.");
        host.Host.run(server, System.in);
        System.exit(0);
    }

    private static Object create(JsonElement entry) throws Exception {
        // An entry's adapter is ignored, and a Class::member value fails here, though Fabric
        // Loader accepts it.
        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }
}
