package main.walksy.lib.core.config;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import main.walksy.lib.api.WalksyLibConfig;
import main.walksy.lib.api.config.Config;

/**
 * The process-wide home of every {@link Config}, whether an embedded mod's or the library's own.
 *
 * <p>It is keyed by the class of the {@link WalksyLibConfig} that defines the config, so a class is
 * defined at most once and every lookup for it resolves to the same instance.
 */
public final class ConfigRegistry {

	/**
	 * Concurrent, so lookups from more than one thread share one map.
	 */
	private static final Map<Class<?>, Config> CONFIGS = new ConcurrentHashMap<>();

	private ConfigRegistry() {
	}

	/**
	 * Returns the config already built for {@code definition}'s class, or defines it from
	 * {@code definition} the first time.
	 */
	public static Config getOrCreate(WalksyLibConfig definition) {
		// Keyed by class, not instance: a second instance of the same class gets the config built
		// from the first, and its define() is not called.
		return CONFIGS.computeIfAbsent(definition.getClass(), ignored -> definition.define());
	}

	/**
	 * Looks up the {@link Config} a {@link WalksyLibConfig} class describes.
	 *
	 * <p>If none was built yet, the class is instantiated through its no-argument constructor, once,
	 * and the result of its {@code define()} is cached.
	 *
	 * @throws IllegalStateException if the class cannot be instantiated or defined
	 */
	public static Config get(Class<? extends WalksyLibConfig> type) {
		// Shares the map with getOrCreate, so whichever of the two runs first for a class decides
		// its config.
		return CONFIGS.computeIfAbsent(type, ConfigRegistry::build);
	}

	private static Config build(Class<?> type) {
		try {
			final Constructor<?> constructor = type.getDeclaredConstructor();
			// Lets a private no-argument constructor be used.
			constructor.setAccessible(true);
			return ((WalksyLibConfig) constructor.newInstance()).define();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException(type.getName() + " must have a no-argument constructor to be looked up by class", e);
		}
	}
}
