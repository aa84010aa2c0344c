/*
 * Draws every band member with one BandMemberModel built at construction and a single shared
 * texture, leaving all motion to the model's pose code.
 */
package org.zenvotix.stage.client;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_909;

import org.zenvotix.stage.BandMemberEntity;

public class BandMemberRenderer extends class_909<BandMemberEntity, BandMemberModel> {

    private static final class_2960 TEXTURE =
            class_2960.method_60655("zenvotix", "textures/entity/band_member.png");

    public BandMemberRenderer(class_5617.class_5618 context) {
        // 0.5f = shadow radius, model je vždy stejný
        super(context, new BandMemberModel(context.method_32167(class_5602.field_27577)), 0.5f);
    }

    @Override
    public class_2960 method_3931(BandMemberEntity entity) {
        // Returns the same texture regardless of the entity passed in.
        return TEXTURE;
    }
}
