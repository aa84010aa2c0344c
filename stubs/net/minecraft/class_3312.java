// Stand-in for Minecraft's UserCache: profiles of players the server has seen, by name.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.function.Function;

public class class_3312 {
    private final Function<String, GameProfile> lookup;

    public class_3312(Function<String, GameProfile> lookup) { this.lookup = lookup; }

    public Optional<GameProfile> method_14515(String name) { return Optional.ofNullable(lookup.apply(name)); }
}
