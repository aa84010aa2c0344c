// Stand-in for Fabric API's WorldRenderEvents: the world-render stage after the entities.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, ls -> c -> { for (var l : ls) l.afterEntities(c); });

    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
}
