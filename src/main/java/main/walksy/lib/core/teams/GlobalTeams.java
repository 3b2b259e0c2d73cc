/*
 * Holds the shared team names and each team's member usernames, and exposes them through one
 * lazily built config. In that config, a page list edits the names and each page edits that team's
 * players. When a team is renamed or removed, the change is applied to the local member map. It is
 * then passed on to the first team-list option found in each mod's config, so mod pages stay keyed
 * to the same team names.
 */
package main.walksy.lib.core.teams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.Mod;

public final class GlobalTeams {

	public static final String CATEGORY = "Teams";

	/**
	 * Member lists keyed by team name, kept in insertion order. A key left here after its name is
	 * dropped from names is never matched by teamOf.
	 */
	private final Map<String, List<String>> members = new LinkedHashMap<>();
	private List<String> names = new ArrayList<>();
	private Config config;

	public List<String> names() {
		return this.names;
	}

	public void setNames(final List<String> updated) {
		// Copies the input so later edits to the caller's list do not change the team order; null
		// becomes an empty list.
		this.names = updated == null ? new ArrayList<>() : new ArrayList<>(updated);
	}

	public List<String> members(final String team) {
		// Unknown teams get an immutable empty list; known teams get the stored list itself.
		return this.members.getOrDefault(team, List.of());
	}

	public String teamOf(final String player) {
		if (player == null) {
			return null;
		}
		// Matching ignores case and surrounding spaces, so " Steve " finds "steve". The first team
		// in names order that lists the player wins.
		final String wanted = player.trim().toLowerCase(Locale.ROOT);
		for (final String team : this.names) {
			for (final String member : this.members(team)) {
				if (member.trim().toLowerCase(Locale.ROOT).equals(wanted)) {
					return team;
				}
			}
		}
		return null;
	}

	public Config config() {
		// Built on the first call only.
		if (this.config == null) {
			final Config built = Config.builder()
				.path(PathUtils.ofGlobalDir("walksylib"))
				.sharedFile()
				.seedFrom(PathUtils.ofLibraryDir("walksylib"))
				.movedFrom(PathUtils.ofConfigDir("walksylib"))
				.category(Category.builder(CATEGORY)
					.library()
					.group(OptionGroup.builder(CATEGORY)
						.option(Options.ofPageList(CATEGORY, this::names, List.of(), this::setNames)
							.newEntryName("Team")
							.options(team -> List.of(
								Options.ofSelectionList("Players",
									() -> this.members(team),
									List.of(),
									players -> this.members.put(team, new ArrayList<>(players)),
									ListEntries.onlinePlayers())
									.description(OptionDescription.ofText(() ->
										"Pick from the players who are online, or type any username."))
									.build()))
							.description(OptionDescription.ofText(() ->
								"Teams are shared by every mod that uses them."))
							.onRenamed(this::rename)
							.onRemoved(this::remove)
							.build())
						.option(Options.ofModLinks("Used by").build())
						.build())
					.build())
				.build();
			// The field is assigned before load(), so any config() call made during loading
			// returns this instance instead of building a second one.
			this.config = built;
			built.load();
		}
		return this.config;
	}

	public void save() {
		// Does nothing until config() has built the config at least once.
		if (this.config != null) {
			this.config.save();
		}
	}

	public void rename(final String from, final String to) {
		// The moved list is re-inserted at the end of the map's order. If from had no entry, to is
		// left as it was.
		final List<String> moved = this.members.remove(from);
		if (moved != null) {
			this.members.put(to, moved);
		}
		for (final Option<?> option : this.teamOptions()) {
			option.renamePage(from, to);
		}
	}

	public void remove(final String name) {
		this.members.remove(name);
		for (final Option<?> option : this.teamOptions()) {
			option.removePage(name);
		}
	}

	public Map<Mod, Option<?>> usingMods() {
		final Map<Mod, Option<?>> found = new LinkedHashMap<>();
		// For each mod that has a config, only the first team-list option is kept, so each mod
		// maps to at most one option.
		for (final Mod mod : WalksyLib.getInstance().getModEntryPointList().getMods()) {
			if (!mod.hasConfig()) {
				continue;
			}
			mod.getConfig().options()
				.filter(Option::isTeamList)
				.findFirst()
				.ifPresent(option -> found.put(mod, option));
		}
		return found;
	}

	public String categoryOf(final Mod mod) {
		if (mod == null || !mod.hasConfig()) {
			return null;
		}
		for (final Category category : mod.getConfig().categories()) {
			// Returns the first category, in the config's order, that holds any team-list option.
			if (category.allOptions().anyMatch(Option::isTeamList)) {
				return category.name();
			}
		}
		return null;
	}

	private List<Option<?>> teamOptions() {
		// Copied into a list so callers loop over a fixed set of options.
		return new ArrayList<>(this.usingMods().values());
	}

}
