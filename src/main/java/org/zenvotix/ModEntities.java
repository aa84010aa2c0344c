/*
 * Registers the band_member entity type as a static field, with BandMemberEntity::new as its
 * factory. init() reads BAND_MEMBER, which forces that registration to run before
 * FabricDefaultAttributeRegistry is given the attributes from BandMemberEntity.createAttributes().
 */
package org.zenvotix;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.zenvotix.stage.BandMemberEntity;

public class ModEntities {
    public static final class_1299<BandMemberEntity> BAND_MEMBER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("zenvotix", "band_member"),
            class_1299.class_1300.method_5903(BandMemberEntity::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.8f)
                    .method_5905("band_member")
    );

    public static void init() {
        FabricDefaultAttributeRegistry.register(
                BAND_MEMBER,
                BandMemberEntity.createAttributes()
        );
    }
}
