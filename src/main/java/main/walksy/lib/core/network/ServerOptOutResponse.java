package main.walksy.lib.core.network;

/**
 * What to do when the server disables or re-enables a whole mod or one of its features.
 *
 * <p>Runs once per transition, with {@code true} when the mod or feature is turned off and
 * {@code false} when it comes back on.
 */
@FunctionalInterface
public interface ServerOptOutResponse {
	/** Respond to the enforcement changing to the given state. */
	void respond(boolean disabled);
}
