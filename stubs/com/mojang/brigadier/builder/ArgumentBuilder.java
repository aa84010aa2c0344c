// Stand-in for Brigadier's ArgumentBuilder (com.mojang.brigadier.builder), the fluent base for building command nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collection;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>(); // holder, so then() merges like addChild
    private Command<S> command;
    private Predicate<S> requirement; // null until requires() is called

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) { return then(argument.build()); }

    public T then(CommandNode<S> node) {
        arguments.addChild(node);
        return getThis();
    }

    public Collection<CommandNode<S>> getArguments() { return arguments.getChildren(); }

    public T executes(Command<S> command) { this.command = command; return getThis(); }

    public Command<S> getCommand() { return command; }

    public T requires(Predicate<S> requirement) { this.requirement = requirement; return getThis(); }

    public Predicate<S> getRequirement() { return requirement != null ? requirement : s -> true; }

    /** The requirement as set by requires(), or null; nodes keep null so merging can tell "not set". */
    protected Predicate<S> explicitRequirement() { return requirement; }

    /** Builds the node and adds the collected children to it. */
    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : getArguments()) node.addChild(child);
        return node;
    }
}
