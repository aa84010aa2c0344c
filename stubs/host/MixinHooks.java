// Stand-in for Fabric's mixin application, reduced to what the host can do without rewriting the target classes:
// at a target method's injection point it calls the @Inject handlers of the mod's mixin configs. An abstract
// mixin's code, which uses `this` as the target, is copied into a class of static methods whose first
// parameter is the target object.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinHooks {
    private record Handler(Class<?> target, String method, String at, Method handler, Object instance) {}

    private static List<Handler> handlers;

    private MixinHooks() {}

    private static JsonObject json(String resource) throws Exception {
        InputStream in = MixinHooks.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) return null;
        try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    private static synchronized List<Handler> handlers() {
        if (handlers != null) return handlers;
        handlers = new ArrayList<>();
        try {
            for (JsonElement c : json("fabric.mod.json").getAsJsonArray("mixins")) {
                JsonObject config = json(c.isJsonObject() ? c.getAsJsonObject().get("config").getAsString() : c.getAsString());
                JsonObject refmap = config.has("refmap") ? json(config.get("refmap").getAsString()) : null;
                for (String list : new String[]{"mixins", "server", "client"}) {
                    if (!config.has(list)) continue;
                    for (JsonElement m : config.getAsJsonArray(list)) add(config.get("package").getAsString() + "." + m.getAsString(), refmap);
                }
            }
        } catch (Exception e) {
            Host.print("[mixin] could not read the mixin configs: " + e);
        }
        return handlers;
    }

    /** The annotation of a class file member, visible at run time or not (Mixin's are not). */
    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, Class<?> type) {
        String desc = Type.getDescriptor(type);
        for (List<AnnotationNode> list : List.of(visible == null ? List.<AnnotationNode>of() : visible, invisible == null ? List.<AnnotationNode>of() : invisible))
            for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String name) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void add(String className, JsonObject refmap) throws Exception {
        Class<?> mixin;
        try { mixin = Class.forName(className); } catch (ClassNotFoundException | LinkageError e) { return; }
        ClassNode node = new ClassNode();
        try (InputStream in = MixinHooks.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        AnnotationNode mixinAnn = annotation(node.visibleAnnotations, node.invisibleAnnotations, Mixin.class);
        if (mixinAnn == null) return;
        Object instance = null;
        // A concrete mixin gets its own instance here, so `this` in its handlers is that object
        // and not the target, whereas Mixin merges the handler into the target class itself.
        if (!Modifier.isAbstract(mixin.getModifiers())) {
            Constructor<?> ctor = mixin.getDeclaredConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        } else {
            mixin = merged(node);
        }
        JsonObject mapped = refmap != null && refmap.getAsJsonObject("mappings").has(node.name)
                ? refmap.getAsJsonObject("mappings").getAsJsonObject(node.name) : null;
        for (MethodNode m : node.methods) {
            AnnotationNode inject = annotation(m.visibleAnnotations, m.invisibleAnnotations, Inject.class);
            if (inject == null) continue;
            Method h = null;
            for (Method c : mixin.getDeclaredMethods()) if (c.getName().equals(m.name) && Type.getMethodDescriptor(c).equals(m.desc)) h = c;
            h.setAccessible(true);
            // Only the @At value (such as HEAD or RETURN) is kept; its target, ordinal and other
            // settings are ignored here, unlike Mixin, which uses them to choose the exact point.
            String at = (String) value(((List<AnnotationNode>) value(inject, "at")).getFirst(), "value");
            for (String name : (List<String>) value(inject, "method")) {
                String target = mapped != null && mapped.has(name) ? mapped.get(name).getAsString() : name;
                // The descriptor after '(' is dropped, so a handler here matches every overload of
                // that name, while a Mixin selector with a descriptor picks just one.
                int cut = target.indexOf('(');
                for (Type t : (List<Type>) value(mixinAnn, "value"))
                    handlers.add(new Handler(Class.forName(t.getClassName()), cut < 0 ? target : target.substring(0, cut), at, h, instance));
            }
        }
    }

    /** The abstract mixin's methods as static ones taking the target object first, in a class of their own. */
    private static Class<?> merged(ClassNode mixin) {
        String name = "host/merged/" + mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        ClassNode out = new ClassNode();
        out.visit(mixin.version, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        // Only static fields are copied, so the instance fields that Mixin would add to the target
        // are left out.
        mixin.fields.stream().filter(f -> (f.access & Opcodes.ACC_STATIC) != 0).forEach(out.fields::add);
        for (MethodNode m : mixin.methods) {
            if (m.name.equals("<init>")) continue;
            if ((m.access & Opcodes.ACC_STATIC) == 0) m.desc = "(Ljava/lang/Object;" + m.desc.substring(1);
            m.access = (m.access | Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC) & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED);
            m.localVariables = null;
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(mixin.name)) {
                    if (call.getOpcode() != Opcodes.INVOKESTATIC) call.desc = "(Ljava/lang/Object;" + call.desc.substring(1);
                    call.owner = name;
                    call.setOpcode(Opcodes.INVOKESTATIC);
                    call.itf = false;
                } else if (insn instanceof FieldInsnNode field && field.owner.equals(mixin.name)) {
                    field.owner = name;
                } else if (insn instanceof InvokeDynamicInsnNode indy) {
                    for (int i = 0; i < indy.bsmArgs.length; i++)
                        if (indy.bsmArgs[i] instanceof Handle hd && hd.getOwner().equals(mixin.name))
                            indy.bsmArgs[i] = new Handle(Opcodes.H_INVOKESTATIC, name, hd.getName(), hd.getTag() == Opcodes.H_INVOKESTATIC ? hd.getDesc() : "(Ljava/lang/Object;" + hd.getDesc().substring(1), false);
                }
            }
            out.methods.add(m);
        }
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        out.accept(w);
        byte[] bytes = w.toByteArray();
        return new ClassLoader(MixinHooks.class.getClassLoader()) {
            Class<?> define() { return defineClass(name.replace('/', '.'), bytes, 0, bytes.length); }
        }.define();
    }

    /** Calls the handlers injected into `method` of the target's class at the point `at` with the callback info given, which it returns. */
    public static <C extends CallbackInfo> C inject(Object target, String method, String at, C ci, Object... args) {
        for (Handler h : handlers()) {
            if (!h.target.isInstance(target) || !h.method.equals(method) || !h.at.equals(at)) continue;
            Object[] full = new Object[args.length + (h.instance == null ? 2 : 1)];
            if (h.instance == null) full[0] = target;
            System.arraycopy(args, 0, full, h.instance == null ? 1 : 0, args.length);
            full[full.length - 1] = ci;
            try {
                h.handler.invoke(h.instance, full);
            } catch (ReflectiveOperationException e) {
                // A failing handler is printed and the other handlers still run, whereas with
                // Mixin the exception propagates out of the target method.
                Host.print("[mixin] " + h.handler + " failed: " + e.getCause());
            }
        }
        return ci;
    }
}
