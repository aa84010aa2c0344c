// Stand-in for the LuckPerms server plugin: an in-memory LuckPerms API (users, groups, inheritance, permission and
// suffix nodes with expiry, primary group) registered with LuckPermsProvider, saved to run/luckperms.json.
package net.luckperms.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.query.QueryOptions;

public final class StandInLuckPerms {
    private static StandInLuckPerms instance;

    private final Path file;
    private final Set<String> groups = new TreeSet<>(List.of("default"));
    private final Map<UUID, UserData> users = new LinkedHashMap<>();
    private final QueryOptions staticOptions = StandInProxy.of(QueryOptions.class, new Object());

    private StandInLuckPerms(Path file) { this.file = file; }

    /** Starts the stand-in with the data saved in the run folder and registers it. */
    public static StandInLuckPerms start(Path runDir) {
        instance = new StandInLuckPerms(runDir.resolve("luckperms.json"));
        instance.read();
        LuckPermsProvider.register(StandInProxy.of(LuckPerms.class, new Api()));
        return instance;
    }

    public static StandInLuckPerms get() { return instance; }

    // ---- the model ----

    public final class UserData {
        final UUID uuid;
        String username;
        String primaryGroup = "default";
        final Set<StandInNode> nodes = new LinkedHashSet<>();

        UserData(UUID uuid, String username) {
            this.uuid = uuid;
            this.username = username;
            nodes.add(new StandInNode("inheritance", "default", 0, true, null));
        }

        private List<StandInNode> live() {
            nodes.removeIf(StandInNode::expired);
            return new ArrayList<>(nodes);
        }

        public UUID getUniqueId() { return uuid; }
        public String getUsername() { return username; }
        public String getPrimaryGroup() { return primaryGroup; }

        /**
         * Sets any name, even one the user does not inherit. LuckPerms answers FAIL when the user
         * has no inheritance node for the group.
         */
        public DataMutateResult setPrimaryGroup(String group) {
            if (group.equalsIgnoreCase(primaryGroup)) return DataMutateResult.FAIL_ALREADY_HAS;
            primaryGroup = group.toLowerCase();
            return DataMutateResult.SUCCESS;
        }

        public Collection<Node> getNodes() { return live().stream().map(StandInNode::asNode).toList(); }

        public <T extends Node> Collection<T> getNodes(NodeType<T> type) {
            return getNodes().stream().filter(type::matches).map(type::cast).toList();
        }

        /**
         * Only direct inheritance nodes that are true and name a created group count, and the
         * options are ignored; LuckPerms also follows the groups' own parent groups.
         */
        public Collection<Group> getInheritedGroups(QueryOptions options) {
            Set<String> names = new LinkedHashSet<>();
            for (StandInNode n : live()) if (n.kind.equals("inheritance") && n.value && groups.contains(n.name)) names.add(n.name);
            return names.stream().map(g -> StandInProxy.of(Group.class, new GroupData(g))).toList();
        }

        /**
         * Every user gets the same static options here, where LuckPerms gives the user's current
         * contextual ones.
         */
        public QueryOptions getQueryOptions() { return staticOptions; }
        public NodeMap data() { return StandInProxy.of(NodeMap.class, new NodeMapData(this)); }

        @Override public boolean equals(Object o) { return o instanceof UserData u && u.uuid.equals(uuid); }
        @Override public int hashCode() { return uuid.hashCode(); }

        /** One line for `lp user NAME info`. */
        public String describe() {
            return username + ": primary=" + primaryGroup + " nodes=" + live();
        }
    }

    public static final class NodeMapData {
        private final UserData user;

        NodeMapData(UserData user) { this.user = user; }

        /** A copy, as the real API gives: changing it does not change the user. */
        public Collection<Node> toCollection() { return new ArrayList<>(user.getNodes()); }

        public DataMutateResult add(Node node) {
            return user.nodes.add((StandInNode) StandInProxy.unwrap(node)) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS;
        }

        public DataMutateResult remove(Node node) {
            return user.nodes.remove((StandInNode) StandInProxy.unwrap(node)) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        public void clear() { user.nodes.clear(); }

        public void clear(Predicate<? super Node> filter) { user.nodes.removeIf(n -> filter.test(n.asNode())); }
    }

    public static final class GroupData {
        private final String name;

        GroupData(String name) { this.name = name; }

        public String getName() { return name; }
        @Override public boolean equals(Object o) { return o instanceof GroupData g && g.name.equals(name); }
        @Override public int hashCode() { return name.hashCode(); }
    }

    public UserData user(UUID uuid, String name) {
        UserData u = users.computeIfAbsent(uuid, id -> new UserData(id, name));
        if (name != null) u.username = name;
        return u;
    }

    public boolean createGroup(String name) { return groups.add(name.toLowerCase()); }

    // ---- the API objects ----

    public static final class Api {
        public UserManager getUserManager() { return StandInProxy.of(UserManager.class, new Users()); }
        public GroupManager getGroupManager() { return StandInProxy.of(GroupManager.class, new Groups()); }
        public ContextManager getContextManager() { return StandInProxy.of(ContextManager.class, new Contexts()); }
        public NodeBuilderRegistry getNodeBuilderRegistry() { return StandInProxy.of(NodeBuilderRegistry.class, new Builders()); }
    }

    public static final class Users {
        public CompletableFuture<User> loadUser(UUID uuid) { return CompletableFuture.completedFuture(getUser(uuid)); }
        public CompletableFuture<User> loadUser(UUID uuid, String name) { return CompletableFuture.completedFuture(StandInProxy.of(User.class, instance.user(uuid, name))); }
        /**
         * An unknown UUID gets a fresh user with no name instead of null, which LuckPerms gives
         * for a user that is not loaded.
         */
        public User getUser(UUID uuid) { return StandInProxy.of(User.class, instance.user(uuid, null)); }
        /**
         * Writes every user and group to the file before returning an already completed future;
         * LuckPerms saves only the given user, in the background.
         */
        public CompletableFuture<Void> saveUser(User user) { instance.save(); return CompletableFuture.completedFuture(null); }
    }

    public static final class Groups {
        public Group getGroup(String name) { return instance.groups.contains(name.toLowerCase()) ? StandInProxy.of(Group.class, new GroupData(name.toLowerCase())) : null; }
    }

    public static final class Contexts {
        public QueryOptions getStaticQueryOptions() { return instance.staticOptions; }
    }

    public static final class Builders {
        private static <B> B builder(Class<B> type, String kind) {
            StandInNode.Builder b = new StandInNode.Builder(kind);
            B proxy = StandInProxy.of(type, b);
            b.proxy = proxy;
            return proxy;
        }

        public PermissionNode.Builder forPermission() { return builder(PermissionNode.Builder.class, "permission"); }
        public InheritanceNode.Builder forInheritance() { return builder(InheritanceNode.Builder.class, "inheritance"); }
        public SuffixNode.Builder forSuffix() { return builder(SuffixNode.Builder.class, "suffix"); }
    }

    // ---- saving ----

    private record SavedNode(String kind, String name, int priority, boolean value, Long expiry) {}
    private record SavedUser(String uuid, String username, String primaryGroup, List<SavedNode> nodes) {}
    private record Saved(List<String> groups, List<SavedUser> users) {}

    public synchronized void save() {
        List<SavedUser> out = new ArrayList<>();
        for (UserData u : users.values())
            out.add(new SavedUser(u.uuid.toString(), u.username, u.primaryGroup, u.nodes.stream()
                    .map(n -> new SavedNode(n.kind, n.name, n.priority, n.value, n.expiry == null ? null : n.expiry.toEpochMilli())).toList()));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(new Saved(new ArrayList<>(groups), out)));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void read() {
        if (!Files.exists(file)) return;
        try {
            Saved s = new Gson().fromJson(Files.readString(file), new TypeToken<Saved>() {}.getType());
            groups.addAll(s.groups());
            for (SavedUser su : s.users()) {
                UserData u = user(UUID.fromString(su.uuid()), su.username());
                u.primaryGroup = su.primaryGroup();
                u.nodes.clear();
                for (SavedNode n : su.nodes()) u.nodes.add(new StandInNode(n.kind(), n.name(), n.priority(), n.value(), n.expiry() == null ? null : Instant.ofEpochMilli(n.expiry())));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
