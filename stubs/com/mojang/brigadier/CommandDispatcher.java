// Stand-in for com.mojang.brigadier.CommandDispatcher, the part the mod calls (see README: stubs/).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree, parses a typed line against it and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal's tree; a literal registered before is merged with it (children by name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Brigadier returns the newly built node. This returns the node kept in the tree, which
        // differs when the literal was merged.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** host */
    public RootCommandNode<S> getRoot() { return root; }

    /**
     * host: parses {@code input} (no leading '/') for {@code source} and runs the command reached.
     * Throws a CommandSyntaxException for an unknown or incomplete command or a bad argument.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), new LinkedHashMap<>(), null, 0, source);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            // Brigadier reports an unknown command at the reader's position, the start of the
            // line. Here it points after the first word, and the tests' expected messages rely on
            // that.
            if (parse.depth == 0) {
                // Points after the unknown word, so the message shows it.
                throw new CommandSyntaxException("Unknown command", input, input.split(" ", 2)[0].length());
            }
            throw new CommandSyntaxException("Incorrect argument for command", input, parse.reader.getCursor());
        }
        if (parse.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, parse.reader.getCursor());
        }
        return parse.command.run(new CommandContext<>(source, input, parse.arguments, parse.command));
    }

    /** One way through the tree: the values read, the command of the last node, where reading stopped. */
    private record Parse<S>(Map<String, Object> arguments, Command<S> command, StringReader reader,
                            List<CommandSyntaxException> errors, int depth) {
        boolean complete() { return !reader.canRead(); }
    }

    /** A word equal to a usable literal child is that literal only; otherwise the argument children. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            // Brigadier picks a literal by name before checking use, so an unusable literal hides
            // the arguments. Here it is skipped, and the arguments may still match.
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, Map<String, Object> arguments,
                                Command<S> command, int depth, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> found = new ArrayList<>();
        for (CommandNode<S> child : relevantNodes(node, original, source)) {
            StringReader reader = original.copy();
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                found.add(parseNodes(child, reader, childArguments, child.getCommand(), depth + 1, source));
            } else {
                found.add(new Parse<>(childArguments, child.getCommand(), reader, List.of(), depth + 1));
            }
        }
        if (found.isEmpty()) return new Parse<>(arguments, command, original, errors, depth);
        // Prefer a way that read the whole line, then one without errors; otherwise registration order.
        found.sort(Comparator.comparing((Parse<S> p) -> !p.complete()).thenComparing(p -> !p.errors().isEmpty()));
        return found.get(0);
    }

    /**
     * host: the completions of the last token of {@code input} (no leading '/') for {@code source}:
     * literals and argument suggestions reachable there, filtered by what is typed of the token.
     */
    public List<String> getCompletions(String input, S source) {
        List<String> out = new ArrayList<>();
        collect(root, new StringReader(input), new LinkedHashMap<>(), source, out);
        return out;
    }

    private void collect(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source,
                         List<String> out) {
        int start = reader.getCursor();
        String typed = reader.getRemaining();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            StringReader r = reader.copy();
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            boolean parsed;
            try {
                child.parse(r, childArguments);
                parsed = true;
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && r.canRead()) {
                if (r.peek() == ' ') {
                    r.skip();
                    collect(child, r, childArguments, source, out);
                }
                continue;
            }
            // Here the token being typed starts at 'start' (read to the end, or not readable yet).
            if (!parsed && typed.indexOf(' ') >= 0) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(r.getString(), start);
            try {
                Suggestions suggestions =
                    child.listSuggestions(new CommandContext<>(source, r.getString(), arguments, null), builder).join();
                for (String text : suggestions.getList()) {
                    if (text.toLowerCase().startsWith(typed.toLowerCase()) && !out.contains(text)) out.add(text);
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                // a provider that fails offers nothing
            }
        }
    }
}
