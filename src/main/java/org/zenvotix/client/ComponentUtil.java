package org.zenvotix.client;

import net.minecraft.class_2561;

/** Malý helper pro vytvoření textové komponenty. */
public final class ComponentUtil {
    private ComponentUtil() {}
    public static class_2561 text(String s) { return class_2561.method_43470(s); }
}
