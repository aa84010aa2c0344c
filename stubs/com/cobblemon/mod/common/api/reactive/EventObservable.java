// Stand-in for Cobblemon's EventObservable: listeners in priority order, in the subscribe forms mods use.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Listener<T>(Priority priority, Consumer<T> handler) {}

    private final List<Listener<T>> listeners = new ArrayList<>();

    /**
     * This returns nothing, unlike Cobblemon, where subscribing returns a subscription that can
     * later be cancelled.
     */
    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        listeners.add(new Listener<>(priority, handler::invoke));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public void subscribe(Consumer<T> handler) { subscribe(Priority.NORMAL, e -> { handler.accept(e); return Unit.INSTANCE; }); }

    public T emit(T event) {
        for (Listener<T> l : new ArrayList<>(listeners)) l.handler().accept(event);
        return event;
    }
}
