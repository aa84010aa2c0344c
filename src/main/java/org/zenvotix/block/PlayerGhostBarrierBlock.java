/*
 * Gives this block a collision shape that depends on the entity touching it. Entities that are
 * class_1657 or PokemonEntity get class_259.method_1073(), while any other entity and any
 * non-entity context get FULL_SHAPE. The method_26159 shape is FULL_SHAPE for every context.
 */
package org.zenvotix.block;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;

public class PlayerGhostBarrierBlock extends class_2248 {

    /**
     * One shared shape instance is returned for every state and position.
     */
    private static final class_265 FULL_SHAPE = class_259.method_1077();

    public PlayerGhostBarrierBlock() {
        super(class_4970.class_2251.method_9637()
                .method_9629(-1.0F, 3600000.0F)
                .method_42327()
                .method_26243((state, world, pos) -> false));
    }

    // ❄ Plně neviditelný blok
    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {

        // A context that is not a class_3727, or whose entity is null, fails both instanceof
        // checks and falls through to FULL_SHAPE.
        if (context instanceof class_3727 entityContext) {
            class_1297 entity = entityContext.method_32480();

            // 🧍 Hráč → žádná collision
            if (entity instanceof class_1657) {
                return class_259.method_1073();
            }

            // 🐾 Cobblemon zvíře → žádná collision
            if (entity instanceof PokemonEntity) {
                return class_259.method_1073();
            }
        }

        // 🧱 Ostatní entity → blokuje normálně
        return FULL_SHAPE;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Unlike method_9549, this ignores the entity, so this shape stays FULL_SHAPE for
        // class_1657 and PokemonEntity as well.
        return FULL_SHAPE;
    }
}
