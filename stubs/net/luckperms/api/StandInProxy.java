// Stand-in LuckPerms's helper: exposes a plain object as the API interfaces it stands for (only the methods it has).
package net.luckperms.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class StandInProxy implements InvocationHandler {
    final Object target;

    private StandInProxy(Object target) { this.target = target; }

    @SuppressWarnings("unchecked")
    static <T> T of(Class<T> type, Object target) {
        return (T) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[]{type}, new StandInProxy(target));
    }

    /** The plain object behind a proxy made here, or the object itself. */
    static Object unwrap(Object o) {
        return o != null && Proxy.isProxyClass(o.getClass()) && Proxy.getInvocationHandler(o) instanceof StandInProxy h ? h.target : o;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object[] a = args == null ? new Object[0] : args;
        if (method.getName().equals("equals") && a.length == 1) return target.equals(unwrap(a[0]));
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method.getName()) || m.getParameterCount() != a.length) continue;
            boolean fits = true;
            for (int i = 0; i < a.length; i++) fits &= a[i] == null || wrap(m.getParameterTypes()[i]).isInstance(a[i]);
            if (!fits) continue;
            m.setAccessible(true);
            try { return m.invoke(target, a); } catch (java.lang.reflect.InvocationTargetException e) { throw e.getCause(); }
        }
        if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
        // A Node method that has no public match on the target and no default body throws here.
        // LuckPerms's own nodes implement every such method.
        throw new UnsupportedOperationException("The LuckPerms stand-in has no " + method);
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        return c == int.class ? Integer.class : c == long.class ? Long.class : c == boolean.class ? Boolean.class : c == double.class ? Double.class : c;
    }
}
