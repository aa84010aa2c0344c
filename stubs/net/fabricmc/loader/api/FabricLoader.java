// Stand-in for Fabric Loader's FabricLoader: a dedicated server whose game folder is the run folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path dir) { this.gameDir = dir; }

    public EnvType getEnvironmentType() { return EnvType.SERVER; }
    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isModLoaded(String id) { return id.equals("zenvotix") || id.equals("fabric-api") || id.equals("minecraft"); }
}
