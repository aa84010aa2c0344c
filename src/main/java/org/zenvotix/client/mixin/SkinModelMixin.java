package org.zenvotix.client.mixin;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.zenvotix.client.ClientRemoteSkins;
import org.zenvotix.client.ClientSkins;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class SkinModelMixin {
    /**
     * Runs after getSkin returns. For a player with a skin from the server (ClientRemoteSkins), it
     * replaces the result with a copy whose texture is that skin's: the downloaded one, keeping the
     * model, else the picker skin's, with its model (field_41122 for the slim ones in ClientSkins).
     */
    @Inject(method = "getSkin()Lnet/minecraft/client/resources/PlayerSkin;", at = @At("RETURN"), cancellable = true)
    private void zenvotix$forceSlimOnPlayer(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742)(Object)this;
        UUID id = self.method_5667();
        class_2960 remote = ClientRemoteSkins.getRemoteTexture(id);
        String skinId = ClientRemoteSkins.getLocalSkinId(id);
        class_2960 texture = remote != null ? remote : ClientSkins.resolveTexture(skinId);
        if (texture == null) return;

        class_8685 orig = cir.getReturnValue();
        // A null result is passed through unchanged.
        if (orig == null) return;

        // Built even when the texture and model already match.
        class_8685 skin = new class_8685(
                texture,    // resource texture
                orig.comp_1911(),
                orig.comp_1627(),
                orig.comp_1628(),
                remote != null ? orig.comp_1629() : ClientSkins.isSlimId(skinId) ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123,
                orig.comp_1630()
        );
        cir.setReturnValue(skin);
    }
}
