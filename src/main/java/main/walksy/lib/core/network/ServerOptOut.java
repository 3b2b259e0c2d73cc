package main.walksy.lib.core.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import main.walksy.lib.core.WalksyLib;

import org.jetbrains.annotations.Nullable;

/**
 * One mod's opt-out state in one session: what the mod declared as opt-outable, and what
 * the last control message from the server turned off.
 *
 * <p>A whole-mod kill disables every declared feature; otherwise only the listed features
 * that were declared here are disabled. Responses run only on transitions.
 */
public final class ServerOptOut {
	/** Longest feature id accepted by {@link #checkFeatureId}. */
	public static final int MAX_FEATURE_LENGTH = 64;

	/**
	 * Used with matches(), so the whole id must fit. For example, "Fly" fails because of the
	 * uppercase letter.
	 */
	private static final Pattern FEATURE_ID = Pattern.compile("[a-z0-9_.-]+");

	@Nullable
	private final ServerOptOutResponse modResponse;
	private final Map<String, ServerOptOutResponse> features;

	/**
	 * All three fields are replaced whole by apply. The listed map is swapped for a new
	 * unmodifiable map rather than changed in place.
	 */
	private volatile boolean modDisabled;
	private volatile String modReason = "";
	private volatile Map<String, String> listed = Map.of();

	public ServerOptOut(@Nullable ServerOptOutResponse modResponse, Map<String, ServerOptOutResponse> features) {
		this.modResponse = modResponse;
		// A copy, so later changes to the caller's map cannot alter what was declared.
		// LinkedHashMap keeps declaration order for features() and for the order in which
		// responses run.
		this.features = Collections.unmodifiableMap(new LinkedHashMap<>(features));
	}

	/** Validate a feature id before it can be declared. */
	public static String checkFeatureId(String feature) {
		// Rejects null, the empty string, and anything longer than 64 characters.
		if (feature == null || feature.isEmpty() || feature.length() > MAX_FEATURE_LENGTH
			|| !FEATURE_ID.matcher(feature).matches()) {
			throw new IllegalArgumentException("Server feature id \"" + feature
				+ "\" must be 1-" + MAX_FEATURE_LENGTH + " characters of a-z, 0-9, '_', '.' or '-'");
		}
		return feature;
	}

	/** True when nothing was declared. */
	public boolean isEmpty() {
		return modResponse == null && features.isEmpty();
	}

	/** Whether the whole mod can be turned off — the handshake flag. */
	public boolean allowsWholeMod() {
		return modResponse != null;
	}

	/** The feature ids the mod was declared with, in declaration order. */
	public Set<String> features() {
		return features.keySet();
	}

	/// Gates

	/** Whether the whole mod is turned off on this server. */
	public boolean isModDisabled() {
		return modDisabled;
	}

	/**
	 * Whether a declared feature is disabled here, either by a whole-mod kill or by the
	 * feature list.
	 */
	public boolean isFeatureDisabled(String feature) {
		// An undeclared feature is never reported as disabled, even under a whole-mod kill.
		return features.containsKey(feature) && (modDisabled || listed.containsKey(feature));
	}

	/** Whether anything is disabled at all. */
	public boolean isAnythingDisabled() {
		return modDisabled || !listed.isEmpty();
	}

	/** The server's reason for the whole-mod kill, as sent. */
	public String modReason() {
		return modReason;
	}

	/**
	 * The server's reason for losing a feature: the feature's own where one came with it,
	 * otherwise the whole mod's reason if the feature is disabled, otherwise empty.
	 */
	public String featureReason(String feature) {
		String own = listed.get(feature);
		// A blank reason of the feature's own falls through to the mod's reason. That reason is
		// empty unless the whole mod is off.
		if (own != null && !own.isBlank()) return own;
		// A feature taken down by the mod kill carries the mod's reason.
		return isFeatureDisabled(feature) ? modReason : "";
	}

	/// Enforcement

	/**
	 * Apply a control snapshot for one mod, running responses only on the transitions.
	 * Listed features that were never declared here are dropped.
	 */
	void apply(String modId, boolean disableMod, String modReason, Map<String, String> listed) {
		boolean wasModDisabled = modDisabled;
		// A whole-mod kill takes effect only when a mod response was declared. Without one,
		// disableMod is ignored, and features are disabled only when they are listed.
		boolean nowModDisabled = disableMod && modResponse != null;
		// Captured before any field changes, so the transitions below compare the old state with
		// the new one.
		Set<String> before = effectivelyDisabled();

		Map<String, String> kept = new LinkedHashMap<>();
		for (Map.Entry<String, String> feature : listed.entrySet()) {
			if (features.containsKey(feature.getKey())) {
				// A null reason is stored as "".
				kept.put(feature.getKey(), feature.getValue() == null ? "": feature.getValue());
			}
		}

		modDisabled = nowModDisabled;
		// The reason is kept only while the mod is disabled.
		this.modReason = nowModDisabled && modReason != null ? modReason: "";
		this.listed = Collections.unmodifiableMap(kept);

		// The mod response runs before any feature response.
		if (wasModDisabled != nowModDisabled) run(modId, null, modResponse, nowModDisabled);

		Set<String> after = effectivelyDisabled();
		// A feature already off stays quiet. For example, if feature a was listed before and the
		// mod kill now arrives, a's response is not called again.
		for (Map.Entry<String, ServerOptOutResponse> feature : features.entrySet()) {
			boolean now = after.contains(feature.getKey());
			if (now != before.contains(feature.getKey())) {
				run(modId, feature.getKey(), feature.getValue(), now);
			}
		}
	}

	Set<String> effectivelyDisabled() {
		Set<String> off = new LinkedHashSet<>();
		for (String feature : features.keySet()) if (isFeatureDisabled(feature)) off.add(feature);
		return off;
	}

	/** A throwing response is logged and does not stop the others. */
	private static void run(String modId, @Nullable String feature, @Nullable ServerOptOutResponse response, boolean disabled) {
		// A feature or mod declared without a response is skipped here.
		if (response == null) return;
		try {
			response.respond(disabled);
		} catch (RuntimeException e) {
			WalksyLib.getLogger().err(
				"Server opt-out response for " + modId + (feature == null ? "": " feature \"" + feature + "\"") + " threw: " + e);
		}
	}

	/**
	 * The server-disabled state the player was last shown, for the notifier to diff against.
	 * A whole-mod kill subsumes the feature list exactly as the gates do.
	 */
	record Shown(boolean modDisabled, Set<String> off) {
		static final Shown NOTHING = new Shown(false, Set.of());

		Shown {
			// Record equality compares these sets by content, so a different order does not count
			// as a change in announce.
			off = Collections.unmodifiableSet(new LinkedHashSet<>(off));
		}

		static Shown of(ServerOptOut optOut) {
			return new Shown(optOut.isModDisabled(), optOut.effectivelyDisabled());
		}

		/** Features off in this snapshot that were not off in {@code before}. */
		List<String> newlyOff(Shown before) {
			// Called with the arguments swapped, this also gives the features that came back on.
			return off.stream().filter(feature -> !before.off.contains(feature)).toList();
		}
	}
}
