// Stand-in for Fabric API's Event: listeners in registration order, called through an invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() { invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0))); }

    /**
     * Accepts a null listener, unlike Fabric API, which rejects it with a NullPointerException.
     */
    public void register(T listener) { listeners.add(listener); update(); }
    public T invoker() { return invoker; }
}
