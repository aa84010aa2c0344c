package org.zenvotix.client.mixin;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.zenvotix.client.ClientSkins;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the AbstractClientPlayer's PlayerSkin model to SLIM for players
 * that have the slim-only skin chosen via ClientSkins.
 */
@Mixin(class_742.class)
public abstract class SkinSlimFlagMixin {

    /**
     * Hooks the same return point as SkinModelMixin. When both apply, the later one receives the
     * earlier one's replacement as its return value.
     */
    @Inject(method = "getSkin()Lnet/minecraft/client/resources/PlayerSkin;", at = @At("RETURN"), cancellable = true)
    private void zenvotix$forceSlimSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742)(Object)this;

        // Only apply for players using a slim-only custom skin
        if (!ClientSkins.isPlayerSlim(self.method_5667())) return;

        class_8685 original = cir.getReturnValue();
        if (original == null) return;

        // If it's already SLIM, nothing to do
        class_8685.class_7920 slimModel = class_8685.class_7920.method_52857("slim");
        // The model is looked up by the name "slim". If that yields null, or the model already
        // matches, the original object is returned as it is.
        if (slimModel == null || original.comp_1629() == slimModel) return;

        // Every other component is copied across in its original position.
        class_8685 replaced = new class_8685(
                original.comp_1626(),
                original.comp_1911(),
                original.comp_1627(),
                original.comp_1628(),
                slimModel,
                original.comp_1630()
        );
        cir.setReturnValue(replaced);
    }
}
