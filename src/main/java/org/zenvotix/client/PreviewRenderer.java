/*
 * Draws a model entity for a given skin id inside a rectangle. The entity is created lazily on the
 * first render after a world exists. Its profile id is registered against the skin id in
 * ClientSkins.BY_PLAYER so that the skin lookup can find it.
 */
package org.zenvotix.client;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_745;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PreviewRenderer {
    private final String skinId;
    private final int x, y, w, h;
    private class_745 entity;
    private int scale;

    public PreviewRenderer(int x, int y, int w, int h, String skinId) {
        this.x = x; this.y = y; this.w = w; this.h = h;
        this.skinId = skinId;
        // Scale is 85% of the shorter side with a floor of 24, so a 60x100 box gives round(51.0) =
        // 51.
        this.scale = Math.max(24, Math.round(Math.min(w, h) * 0.85f));
    }

    private void ensureEntity() {
        if (entity != null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // A name-based UUID derived from the skin id, so previews of the same skin share one
        // profile id and one map entry.
        UUID id = UUID.nameUUIDFromBytes(("zenvotix:preview:" + skinId).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, "Preview");
        entity = new class_745(mc.field_1687, profile);
        ClientSkins.BY_PLAYER.put(id, skinId);
        entity.method_5648(false);
        entity.field_6283 = 0f;
        entity.method_36456(0f);
        entity.method_36457(0f);
        entity.field_6241 = 0f;
        entity.field_6259 = 0f;
    }

    public void render(class_332 gg) {
        ensureEntity();
        // Skips drawing while no world exists; creating the entity is retried on each later
        // render.
        if (entity == null) return;
        float cx = x + (w / 2f);
        // The anchor sits horizontally centred, 82% of the way down the box.
        float cy = y + (h * 0.82f);
        Vector3f offset = new Vector3f(0f, 0.25f, 0f);
        // Rotated half a turn about the Y axis.
        Quaternionf pose = new Quaternionf().rotationY((float)Math.PI);
        Quaternionf camera = new Quaternionf().identity();
        class_490.method_48472(gg, cx, cy, scale, offset, pose, camera, entity);
    }
}
