/*
 * Keeps one setting's value per team and falls back to a shared default for teams with no value.
 * Each factory method builds a function that makes a config Option for one team. That option's
 * getter and setter call get and set with that team, so edits made in the UI land in the values
 * map. Renaming or removing a team moves or drops its stored value.
 */
package main.walksy.lib.core.teams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.WLColor;

public final class TeamOption<T> {

	private final String name;
	private final T defaultValue;
	/**
	 * A team without a key here reads as defaultValue.
	 */
	private final Map<String, T> values = new LinkedHashMap<>();
	private final Function<String, Option<T>> optionFactory;
	private OptionDescription description;

	/**
	 * The factory receives this instance and returns a team-to-Option function, so its lambdas can
	 * call get and set on the finished object.
	 */
	private TeamOption(final String name, final T defaultValue,
	                   final Function<TeamOption<T>, Function<String, Option<T>>> factory) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.optionFactory = factory.apply(this);
	}

	/**
	 * Example: optionFor("Red") builds a boolean option that shows get("Red") and writes edits
	 * back through set("Red", value).
	 */
	public static TeamOption<Boolean> ofBoolean(final String name, final boolean defaultValue) {
		// self.description is read inside the per-team lambda, so a description set after
		// construction still applies to options built later by optionFor.
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofBoolean(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value))
				.description(self.description)
				.build());
	}

	public static <T extends Number> TeamOption<T> ofNumber(final String name,
	                                                        final T defaultValue,
	                                                        final T min,
	                                                        final T max,
	                                                        final T increment) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofNumber(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value))
				.range(min, max, increment)
				.description(self.description)
				.build());
	}

	public static TeamOption<String> ofString(final String name, final String defaultValue) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofString(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value))
				.description(self.description)
				.build());
	}

	public static TeamOption<WLColor> ofColor(final String name, final WLColor defaultValue) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofColor(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value))
				.description(self.description)
				.build());
	}

	public static <E extends Enum<E>> TeamOption<E> ofEnum(final String name,
	                                                       final E defaultValue,
	                                                       final Class<E> type) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofEnum(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value),
					type)
				.description(self.description)
				.build());
	}

	public static TeamOption<List<String>> ofStringList(final String name,
	                                                    final List<String> defaultValue) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofStringList(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value))
				.description(self.description)
				.build());
	}

	public static TeamOption<List<String>> ofSelectionList(final String name,
	                                                       final List<String> defaultValue,
	                                                       final ListEntries entries) {
		return new TeamOption<>(name, defaultValue, self -> team ->
			Options.ofSelectionList(name,
					() -> self.get(team),
					defaultValue,
					value -> self.set(team, value),
					entries)
				.description(self.description)
				.build());
	}

	public TeamOption<T> description(final OptionDescription description) {
		this.description = description;
		return this;
	}

	public T get(final String team) {
		final T value = this.values.get(team);
		// A stored null reads as the default. After set("Red", null), get("Red") returns
		// defaultValue, yet "Red" still appears in storedTeams.
		return value == null ? this.defaultValue : value;
	}

	public void set(final String team, final T value) {
		// A null team is ignored rather than stored as a null key.
		if (team == null) {
			return;
		}
		this.values.put(team, value);
	}

	public String name() {
		return this.name;
	}

	public T defaultValue() {
		return this.defaultValue;
	}

	public List<String> storedTeams() {
		// A snapshot in insertion order, so changing it does not affect the stored values.
		return new ArrayList<>(this.values.keySet());
	}

	public Option<T> optionFor(final String team) {
		// Builds a new Option on each call.
		return this.optionFactory.apply(team);
	}

	public void renameTeam(final String from, final String to) {
		// Equal names return early, so the entry is not removed and re-added at the end of the
		// order.
		if (from == null || to == null || from.equals(to)) {
			return;
		}
		final T moved = this.values.remove(from);
		// A value already stored under to is overwritten. If from had no value, to keeps its own.
		if (moved != null) {
			this.values.put(to, moved);
		}
	}

	public void removeTeam(final String team) {
		this.values.remove(team);
	}

}
