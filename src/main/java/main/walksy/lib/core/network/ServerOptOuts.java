package main.walksy.lib.core.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.toast.WLToast;

import net.fabricmc.loader.api.ModContainer;

import org.jetbrains.annotations.Nullable;

/**
 * The client's opt-out surface: every {@link Mod} that registered a non-empty
 * {@link ServerOptOut}, the handshake payload describing them, and the enforcement that
 * lands on each snapshot.
 *
 * <p>The server sends the full disabled set on every change, so a snapshot is applied
 * whole and the player is told what changed.
 */
public final class ServerOptOuts {
	/** How long a notice toast stays up. */
	private static final float NOTICE_SECONDS = 8.0f;
	/** Icon size for the notice toast. */
	private static final int ICON_TEXTURE_SIZE = 32;
	/**
	 * Notices are coalesced: at most one per mod per cooldown, with later transitions
	 * arriving as a single follow-up once it lapses. The snapshot keeps the full current
	 * set, so the follow-up reports all of them.
	 */
	private static final int NOTICE_COOLDOWN_TICKS = 40;
	/**
	 * Keyed by the mod id from the container metadata. The insertion order is the order used by
	 * hello, all() and apply.
	 */
	private final Map<String, Registered> registered = new LinkedHashMap<>();
	/** Ticks counted so far; the notifier's clock. */
	private int currentTick;

	/** A registration plus the state last shown, for the notifier to coalesce against. */
	private static final class Registered {
		private final Mod mod;
		private final ServerOptOut optOut;
		/** The server's reasons for lifted restrictions, by feature id ({@code ""} for the
		 *  whole mod); cleared after each announcement. */
		private final Map<String, String> liftReasons = new LinkedHashMap<>();
		/** What was last shown. */
		private ServerOptOut.Shown shown = ServerOptOut.Shown.NOTHING;
		/** Tick of the last notice sent for this mod. */
		private int lastNoticeTick;
		/** Whether any notice has been sent yet this session. */
		private boolean noticed;
		/** A coalesced notice waiting for the cooldown to lapse. */
		private boolean pending;

		private Registered(Mod mod, ServerOptOut optOut) {
			this.mod = mod;
			this.optOut = optOut;
		}
	}

	/** A registered mod and its current state. */
	public record Row(String modId, String displayName, ServerOptOut optOut) {}

	public void register(Mod mod) {
		ModContainer container = mod.getContainer();
		Config config = mod.getConfig();
		// A mod with no container, no config or nothing declared is left out, so it never appears
		// in the hello.
		if (container == null || config == null || config.serverOptOut().isEmpty()) return;
		// The first registration for an id wins; a later one with the same id is ignored.
		registered.putIfAbsent(container.getMetadata().getId(), new Registered(mod, config.serverOptOut()));
	}

	/** @return whether anything registered, which is when the control channel is worth declaring */
	public boolean any() {
		return !registered.isEmpty();
	}

	/** @return a mod's opt-out state, or {@code null} for one that never registered */
	@Nullable
	public ServerOptOut of(String modId) {
		Registered found = registered.get(modId);
		return found == null ? null: found.optOut;
	}

	/** @return whether the server currently disables the whole mod; {@code false} when it never registered */
	public boolean isModDisabled(String modId) {
		ServerOptOut optOut = of(modId);
		return optOut != null && optOut.isModDisabled();
	}

	/** @return whether the server currently disables a feature; {@code false} when it never registered */
	public boolean isFeatureDisabled(String modId, String feature) {
		ServerOptOut optOut = of(modId);
		return optOut != null && optOut.isFeatureDisabled(feature);
	}

	/** @return every registered mod with its current state, in registration order */
	public List<Row> all() {
		List<Row> rows = new ArrayList<>(registered.size());
		for (Map.Entry<String, Registered> entry : registered.entrySet()) {
			rows.add(new Row(entry.getKey(), entry.getValue().mod.getDisplayName(), entry.getValue().optOut));
		}
		return rows;
	}

	/** Build the handshake answer from the current registrations. */
	ServerHelloPayload hello() {
		List<ServerHelloPayload.Entry> mods = new ArrayList<>(registered.size());
		for (Map.Entry<String, Registered> entry : registered.entrySet()) {
			ServerOptOut optOut = entry.getValue().optOut;
			mods.add(new ServerHelloPayload.Entry(
				entry.getKey(),
				entry.getValue().mod.getDisplayName(),
				optOut.allowsWholeMod(),
				List.copyOf(optOut.features())));
		}
		return new ServerHelloPayload(mods);
	}

	/**
	 * Apply a received snapshot. A registered mod absent from the payload has nothing
	 * disabled. Each mod is then announced, so the player sees what changed.
	 */
	void apply(ServerControlPayload payload) {
		// Lift reasons are read into the registrations first, so the notices sent below
		// can find them.
		Map<String, ServerControlPayload.Entry> byMod = new LinkedHashMap<>();
		// If the payload repeats a mod id, the last entry wins.
		for (ServerControlPayload.Entry e : payload.entries()) byMod.put(e.modId(), e);
		for (ServerControlPayload.Lifted l : payload.lifted()) {
			Registered found = registered.get(l.modId());
			// Lifts for unregistered mods and lifts with a blank reason are dropped. The notice
			// then falls back to its default text.
			if (found == null || l.reason().isBlank()) continue;
			// An empty feature means a whole-mod lift, which is kept only when the mod allows
			// whole-mod opt-out.
			boolean declared = l.feature().isEmpty()
				? found.optOut.allowsWholeMod()
				: found.optOut.features().contains(l.feature());
			if (declared) found.liftReasons.put(l.feature(), l.reason());
		}

		// The loop runs over registered mods, not payload entries, so a mod left out of the
		// payload is cleared. Entries for unregistered mods are ignored.
		for (Map.Entry<String, Registered> entry : registered.entrySet()) {
			ServerControlPayload.Entry e = byMod.get(entry.getKey());
			if (e == null) {
				// Not in the snapshot: nothing is disabled for this mod.
				entry.getValue().optOut.apply(entry.getKey(), false, "", Map.of());
			} else {
				Map<String, String> listed = new LinkedHashMap<>();
				for (ServerControlPayload.Feature f : e.features()) listed.put(f.id(), f.reason());
				entry.getValue().optOut.apply(entry.getKey(), e.disableMod(), e.reason(), listed);
			}
			// Every mod is announced, changed or not; announce returns early when the shown state
			// already matches.
			announce(entry.getValue());
		}
	}

	/**
	 * Tick the notice throttle: a coalesced follow-up is delivered once the cooldown since
	 * the last notice has lapsed.
	 */
	void tick() {
		// The differences below stay correct across int wraparound, as long as the real gap is
		// under 2^31 ticks.
		this.currentTick++;
		for (Registered found : registered.values()) {
			if (found.pending && this.currentTick - found.lastNoticeTick >= NOTICE_COOLDOWN_TICKS) {
				announce(found);
			}
		}
	}

	/** Drop every server restriction; a session's opt-outs do not outlive its connection. */
	void reset() {
		for (Map.Entry<String, Registered> entry : registered.entrySet()) {
			// This runs the responses with false for anything that was disabled, so mods turn back
			// on when the player leaves.
			entry.getValue().optOut.apply(entry.getKey(), false, "", Map.of());
			// Reset without announcing, so leaving the server shows no "back on" toast.
			entry.getValue().shown = ServerOptOut.Shown.NOTHING;
			entry.getValue().liftReasons.clear();
			entry.getValue().pending = false;
			// Clearing this lets the first notice of the next session through at once.
			entry.getValue().noticed = false;
		}
	}

	/**
	 * Tell the player what changed since the last notice. The diff runs against what the
	 * player was shown, not against the previous payload, so changes made during the
	 * cooldown are reported together.
	 */
	private void announce(Registered found) {
		// The first notice is never held back. For example, a notice at tick 100 and a change at
		// tick 120 become pending, and tick() delivers them at tick 140.
		if (found.noticed && this.currentTick - found.lastNoticeTick < NOTICE_COOLDOWN_TICKS) {
			found.pending = true;
			return;
		}
		found.pending = false;
		ServerOptOut.Shown current = ServerOptOut.Shown.of(found.optOut);
		if (current.equals(found.shown)) {
			// Lift reasons are cleared even when nothing changed, so a stale reason cannot attach
			// to a later notice. The cooldown is not restarted.
			found.liftReasons.clear();
			return;
		}
		notifyPlayer(found, found.shown, current);
		// Lift reasons are used by one notice only.
		found.liftReasons.clear();
		found.shown = current;
		found.lastNoticeTick = this.currentTick;
		found.noticed = true;
	}

	/** Phrase one mod's change since the last notice as a toast. */
	private void notifyPlayer(Registered found, ServerOptOut.Shown before, ServerOptOut.Shown now) {
		String name = found.mod.getDisplayName();
		ServerOptOut optOut = found.optOut;
		List<String> newlyOff = now.newlyOff(before);
		List<String> newlyOn = before.newlyOff(now);

		WLToast toast;
		// Order of precedence: whole-mod kill, then newly disabled features, then the whole-mod
		// lift, then feature lifts.
		if (!before.modDisabled() && now.modDisabled()) {
			// The kill outranks the per-feature lines: the features it takes are covered by it.
			toast = WLToast.of("This server turned off " + name,
				optOut.modReason().isBlank() ? "It comes back on when you leave.": optOut.modReason())
				.warning();
		} else if (!newlyOff.isEmpty()) {
			toast = WLToast.of("This server turned off part of " + name,
				describe(newlyOff, optOut::featureReason, "Off here: ")).warning();
		} else if (before.modDisabled() && !now.modDisabled()) {
			// The whole-mod lift reason if one was given, otherwise whatever is still off.
			String why = found.liftReasons.getOrDefault("", "");
			toast = WLToast.of(name + " is back on",
				!why.isBlank() ? why
					: now.off().isEmpty() ? "The server lifted its restriction."
					: "Still off here: " + String.join(", ", now.off())).info();
		} else {
			// A missing lift reason comes back as null, which describe treats as blank.
			toast = WLToast.of("Back on in " + name, describe(newlyOn, found.liftReasons::get, "")).info();
		}
		if (found.mod.getModIcon() != null) toast.icon(found.mod.getModIcon(), ICON_TEXTURE_SIZE);
		// getContainer is non-null here because register skipped mods without one.
		WalksyLib.getInstance().getToastManager().submit(toast
			.id("walksylib:server-opt-out:" + found.mod.getContainer().getMetadata().getId())
			.seconds(NOTICE_SECONDS));
	}

	/** Format a list of feature ids with their reasons; no reason at all falls back to the plain join. */
	private static String describe(List<String> features, Function<String, String> reasons, String plainPrefix) {
		List<String> parts = new ArrayList<>(features.size());
		boolean anyReason = false;
		for (String feature: features) {
			String found = reasons.apply(feature);
			String reason = found == null ? "": found;
			anyReason |= !reason.isBlank();
			parts.add(reason.isBlank() ? feature: feature + ": " + reason);
		}
		// For example, with [a, b] and a reason only for b, the result is "a; b: reason". With no
		// reasons at all it is the prefix followed by "a, b".
		return anyReason ? String.join("; ", parts): plainPrefix + String.join(", ", features);
	}
}
