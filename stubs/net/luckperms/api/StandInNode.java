// Stand-in LuckPerms node: a permission, group inheritance or suffix, with an optional expiry.
package net.luckperms.api;

import java.time.Instant;
import java.util.Objects;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.SuffixNode;

public final class StandInNode {
    final String kind;          // permission, inheritance or suffix
    final String name;          // permission, group or suffix text
    final int priority;
    final boolean value;
    final Instant expiry;

    StandInNode(String kind, String name, int priority, boolean value, Instant expiry) {
        this.kind = kind; this.name = name; this.priority = priority; this.value = value; this.expiry = expiry;
    }

    Node asNode() {
        Class<? extends Node> type = switch (kind) { case "inheritance" -> InheritanceNode.class; case "suffix" -> SuffixNode.class; default -> PermissionNode.class; };
        return StandInProxy.of(type, this);
    }

    boolean expired() { return expiry != null && !expiry.isAfter(Instant.now()); }

    public String getKey() {
        return switch (kind) { case "inheritance" -> "group." + name; case "suffix" -> "suffix." + priority + "." + name; default -> name; };
    }

    public boolean getValue() { return value; }
    public boolean isNegated() { return !value; }
    public boolean hasExpiry() { return expiry != null; }
    public Instant getExpiry() { return expiry; }
    public String getGroupName() { return name; }
    public String getPermission() { return name; }
    public String getMetaValue() { return name; }
    public int getPriority() { return priority; }

    /**
     * Nodes here carry no contexts, unlike LuckPerms nodes, whose equality also compares their
     * context sets alongside key, value and expiry.
     */
    @Override public boolean equals(Object o) { return o instanceof StandInNode n && n.getKey().equals(getKey()) && n.value == value && Objects.equals(n.expiry, expiry); }
    @Override public int hashCode() { return getKey().hashCode(); }
    @Override public String toString() { return getKey() + (value ? "" : "=false") + (expiry == null ? "" : " until " + expiry); }

    /** The builder the API's static builder methods reach through the node builder registry. */
    public static final class Builder {
        private final String kind;
        private String name;
        private int priority;
        private boolean value = true;
        private Instant expiry;

        Builder(String kind) { this.kind = kind; }

        public Object permission(String p) { name = p; return self(); }
        public Object group(String g) { name = g.toLowerCase(); return self(); }
        public Object suffix(String s) { name = s; return self(); }
        public Object priority(Integer p) { priority = p; return self(); }
        public Object value(Boolean v) { value = v; return self(); }
        public Object expiry(Long epochSeconds) { expiry = Instant.ofEpochSecond(epochSeconds); return self(); }
        public Object expiry(java.time.temporal.TemporalAccessor at) { expiry = Instant.from(at); return self(); }
        public Object expiry(java.time.temporal.TemporalAmount d) { expiry = Instant.now().plus(d); return self(); }
        public Object clearExpiry() { expiry = null; return self(); }
        public Node build() { return new StandInNode(kind, name, priority, value, expiry).asNode(); }

        Object proxy;
        private Object self() { return proxy; }
    }
}
