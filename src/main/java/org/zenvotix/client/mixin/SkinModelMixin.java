package org.zenvotix.client.mixin;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.zenvotix.client.ClientSkins;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class SkinModelMixin {
    /**
     * Runs after getSkin returns. For players flagged slim in ClientSkins, it replaces the result
     * with a copy whose only changed component is the model, set to field_41122.
     */
    @Inject(method = "getSkin()Lnet/minecraft/client/resources/PlayerSkin;", at = @At("RETURN"), cancellable = true)
    private void zenvotix$forceSlimOnPlayer(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742)(Object)this;
        if (!ClientSkins.isPlayerSlim(self.method_5667())) return;

        class_8685 orig = cir.getReturnValue();
        // A null result is passed through unchanged.
        if (orig == null) return;

        // Built even when the model already matches.
        class_8685 slim = new class_8685(
                orig.comp_1626(),    // resource texture
                orig.comp_1911(),
                orig.comp_1627(),
                orig.comp_1628(),
                class_8685.class_7920.field_41122,
                orig.comp_1630()
        );
        cir.setReturnValue(slim);
    }
}
