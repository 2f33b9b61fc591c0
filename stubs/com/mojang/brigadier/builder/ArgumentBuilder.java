// Stand-in for com.mojang.brigadier.builder.ArgumentBuilder, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.function.Predicate;

/** Builds one tree node: its children ({@code then}), its command ({@code executes}) and requirement. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected Command<S> getCommand() { return command; }

    protected Predicate<S> getRequirement() { return requirement; }

    protected Collection<CommandNode<S>> getArguments() { return arguments.getChildren(); }

    public abstract CommandNode<S> build();
}
