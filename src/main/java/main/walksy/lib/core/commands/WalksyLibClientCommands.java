package main.walksy.lib.core.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import main.walksy.lib.core.WalksyLib;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Client-command registration through one shared {@link ClientCommandRegistrationCallback} listener.
 *
 * <p>There is <b>one</b> listener per process, registered lazily on the first call. Every registration
 * adds a root literal to one shared list, and each time the callback fires every literal is added to
 * the dispatcher as its own root node. Two registrations of the same name are logged ({@code err}),
 * never thrown: both are registered under the same node and their trees merge.
 */
public final class WalksyLibClientCommands {

	/**
	 * Never cleared: every firing of the callback adds every registration made so far, in the
	 * order they were made.
	 */
	private static final List<Registration> REGISTRY = new ArrayList<>();
	private static final Set<String> CLAIMED = new LinkedHashSet<>();
	/**
	 * Guards against a second listener, which would add every root twice on each firing.
	 */
	private static boolean listenerRegistered;

	private WalksyLibClientCommands() {
	}

	/**
	 * Registers a client-side command root.
	 */
	public static void register(String name, Consumer<LiteralArgumentBuilder<FabricClientCommandSource>> body) {
		register(name, List.of(), body);
	}

	/**
	 * Registers a root with {@code aliases}. Each alias is a redirect to the root, so typing it runs
	 * the very same node.
	 */
	public static void register(String name, List<String> aliases, Consumer<LiteralArgumentBuilder<FabricClientCommandSource>> body) {
		// The alias list is copied, so later changes to the caller's list do not reach the
		// registration; a null alias throws here.
		REGISTRY.add(new Registration(name, List.copyOf(aliases), body));
		// The registration is stored before the name is claimed, so a duplicate name still
		// registers and only logs.
		claim(name);
		for (String alias : aliases) {
			claim(alias);
		}
		ensureListener();
	}

	/** A client-side literal, shorthand for {@link LiteralArgumentBuilder#literal}. */
	public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	/** A client-side argument, shorthand for {@link RequiredArgumentBuilder#argument}. */
	public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	private static void claim(String name) {
		if (!CLAIMED.add(name)) {
			// Never crash: the duplicate still registers under the same node, so its children merge in
			// and the command keeps working. Loudly, so the mods can be told apart.
			WalksyLib.getLogger().err("Client command /" + name + " is registered twice (the two trees will be merged)");
		}
	}

	private static void ensureListener() {
		if (listenerRegistered) return;
		listenerRegistered = true;
		// The list is walked when the callback fires, not when the listener is added, so a
		// registration made after this point still reaches the dispatcher.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			for (Registration registration : REGISTRY) {
				registration.addTo(dispatcher);
			}
		});
	}

	private record Registration(String name, List<String> aliases, Consumer<LiteralArgumentBuilder<FabricClientCommandSource>> body) {

		private void addTo(CommandDispatcher<FabricClientCommandSource> dispatcher) {
			final LiteralArgumentBuilder<FabricClientCommandSource> root = literal(name);
			// The body runs on a fresh builder each time the callback fires, so it must be able to
			// run more than once.
			body.accept(root);
			final LiteralCommandNode<FabricClientCommandSource> node = dispatcher.register(root);

			for (String alias : aliases) {
				// A redirect runs the same node, so the body is not copied and cannot drift out of sync.
				final var redirect = literal(alias).redirect(node);
				// A redirect on its own gives the bare alias nothing to run; copying the root's
				// command lets the alias work with no arguments after it.
				if (node.getCommand() != null) {
					redirect.executes(node.getCommand());
				}
				dispatcher.register(redirect);
			}
		}
	}
}
