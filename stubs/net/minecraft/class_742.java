// Stand-in for Minecraft's AbstractClientPlayerEntity: a player as the client sees it, following the server's player
// (position, held items), and its skin: the default skin for its UUID, as the client mixins injected at the return leave it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    private final class_3222 server;

    protected class_742(class_638 world, GameProfile profile, class_3222 server) {
        super(world, profile);
        this.server = server;
    }

    /** The server's player this one shows (null for an entity only the client has). */
    public class_3222 server() { return server; }

    @Override public int method_5628() { return server == null ? super.method_5628() : server.method_5628(); }
    @Override public double method_23317() { return server == null ? super.method_23317() : server.method_23317(); }
    @Override public double method_23318() { return server == null ? super.method_23318() : server.method_23318(); }
    @Override public double method_23321() { return server == null ? super.method_23321() : server.method_23321(); }
    @Override public boolean method_31481() { return server == null ? super.method_31481() : server.method_31481(); }
    @Override public class_1799 method_5998(class_1268 hand) { return server == null ? super.method_5998(hand) : server.method_5998(hand); }

    @Override public void method_7353(class_2561 message, boolean overlay) {}

    public class_8685 method_52814() {
        boolean slim = (method_5667().hashCode() & 1) == 1;
        class_8685 skin = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/" + (slim ? "slim/alex" : "wide/steve") + ".png"), null, null, null,
                slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, false);
        return host.MixinHooks.inject(this, "method_52814", "RETURN", new org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<>("method_52814", true, skin)).getReturnValue();
    }
}
