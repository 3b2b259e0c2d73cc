package main.walksy.lib.core.commands;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.hud.HudEditScreen;
import main.walksy.lib.core.network.ServerOptOut;
import main.walksy.lib.core.network.ServerOptOuts;
import main.walksy.lib.core.platform.WLClient;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class WalksyLibCommands {

	private static final String TITLE = "WalksyLib";
	private static final TextColor PASTEL_PINK = TextColor.fromRgb(0xFFB6C1);

	private WalksyLibCommands() {
	}

	/**
	 * Registers {@code /walksylib}, which opens the panel, {@code /walksylib server}, which lists
	 * what servers may switch off, and {@code /walksylib hud}, which opens the HUD editor.
	 */
	public static void register() {
		// Typing just /walksylib opens the panel; server and hud are children of the same root.
		WalksyLibClientCommands.register("walksylib", root -> root.executes(WalksyLibCommands::openPanel)
			.then(WalksyLibClientCommands.literal("server").executes(WalksyLibCommands::listServerOptOuts))
			.then(WalksyLibClientCommands.literal("hud").executes(WalksyLibCommands::openHud)));
	}

	/**
	 * The body of {@code /walksylib server}: the server opt-out table, as plain text.
	 */
	private static int listServerOptOuts(CommandContext<FabricClientCommandSource> context) {
		final List<ServerOptOuts.Row> rows = WalksyLib.getInstance().getServerOptOuts().all();

		if (rows.isEmpty()) {
			send(context, Component.literal("No installed mod lets servers switch it off").withStyle(ChatFormatting.WHITE));
			// An empty table still counts as success.
			return 1;
		}

		send(context, Component.literal("Servers can switch off:").withStyle(ChatFormatting.GRAY));

		for (ServerOptOuts.Row row : rows) {
			final ServerOptOut optOut = row.optOut();

			// The mod's header line carries its whole-mod state when servers may switch the whole mod off.
			final MutableComponent header = Component.literal("  " + row.displayName()).withStyle(ChatFormatting.WHITE);
			// The whole-mod state is added only when the whole mod may be switched off; the
			// feature lines below are listed either way.
			if (optOut.allowsWholeMod()) {
				header
					.append(Component.literal(" [whole mod: ").withStyle(ChatFormatting.DARK_GRAY))
					.append(stateLabel(optOut.isModDisabled()))
					.append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY))
					.append(reasonLabel(optOut.modReason()));
			}
			send(context, header);

			// Features are indented four spaces, under the mod's two-space header line.
			for (String feature : optOut.features()) {
				send(context, Component.literal("    " + feature + " ").withStyle(ChatFormatting.GRAY)
					.append(stateLabel(optOut.isFeatureDisabled(feature)))
					.append(reasonLabel(optOut.featureReason(feature))));
			}
		}

		return 1;
	}

	/**
	 * The server's reason, or nothing when it gave none.
	 */
	private static Component reasonLabel(String reason) {
		// The reason must not be null; an empty or whitespace-only reason adds nothing.
		return reason.isBlank()
			? Component.empty()
			: Component.literal(" - " + reason).withStyle(ChatFormatting.DARK_GRAY);
	}

	private static Component stateLabel(boolean disabled) {
		return disabled
			? Component.literal("off (server)").withStyle(ChatFormatting.RED)
			: Component.literal("on").withStyle(ChatFormatting.GREEN);
	}

	/**
	 * Opens the lib's own panel on its "All Mods" page, scheduled onto the client.
	 */
	private static int openPanel(CommandContext<FabricClientCommandSource> context) {
		// The parent is read inside the scheduled task, so it is whatever screen is current when
		// the task runs, not when the command was typed.
		WLClient.schedule(() -> {
			final Screen parent = WLClient.screen();
			final WalksyLibPanelScreen panel = new WalksyLibPanelScreen(parent, TITLE);
			panel.openOnAllMods();
			WLClient.setScreen(panel);
		});
		return 1;
	}

	/**
	 * Opens the {@link HudEditScreen}, or says so when no HUD element has been registered to move.
	 */
	private static int openHud(CommandContext<FabricClientCommandSource> context) {
		if (!HudEditScreen.hasAnything()) {
			send(context, Component.literal("No mod has registered a HUD element to move.").withStyle(ChatFormatting.WHITE));
			// Returns 0 because nothing was opened.
			return 0;
		}

		WLClient.schedule(() -> WLClient.setScreen(new HudEditScreen(WLClient.screen())));
		return 1;
	}

	private static void send(CommandContext<FabricClientCommandSource> context, Component message) {
		// The prefix is built fresh for every message because append changes the component it is
		// called on; a shared prefix would grow with each message.
		context.getSource().sendFeedback(prefix().append(message));
	}

	/**
	 * A bold pastel-pink "WalksyLib" followed by a white " | ".
	 */
	private static MutableComponent prefix() {
		return Component.empty()
			.append(Component.literal(TITLE).withStyle(Style.EMPTY.withColor(PASTEL_PINK).withBold(true)))
			.append(Component.literal(" | ").withStyle(ChatFormatting.WHITE));
	}
}
