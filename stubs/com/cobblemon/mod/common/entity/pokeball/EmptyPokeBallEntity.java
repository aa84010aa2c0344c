// Stand-in for Cobblemon's thrown Poké Ball: when it hits a wild Pokémon it rolls the catch (a plain roll that falls with the level).
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_3857;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class EmptyPokeBallEntity extends class_3857 {
    public EmptyPokeBallEntity(class_1299<? extends EmptyPokeBallEntity> type, class_1937 world) { super(type, world); }

    public EmptyPokeBallEntity(class_1937 world) { this(Cobblemon.POKE_BALL_TYPE, world); }

    /** True when the Pokémon is caught; mixins injected at its return may change the result. */
    public boolean tryCatch(PokemonEntity pokemon) {
        boolean caught = pokemon.getPokemon().getOwnerUUID() == null
                && method_37908().method_8409().method_43058() < Math.max(0.1, 1 - pokemon.getPokemon().getLevel() / 100.0);
        return host.MixinHooks.inject(this, "tryCatch", "RETURN", new CallbackInfoReturnable<Boolean>("tryCatch", true, caught), pokemon).getReturnValue();
    }
}
