package main.walksy.lib.core.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.serialization.JsonFiles;
import main.walksy.lib.core.render.WLGraphics2D;

/**
 * The set of {@link HudSpace}s, keyed by id.
 *
 * <p>Layouts persist under the {@code "hud"} key of WalksyLib's own library file. Each element
 * persists as a flat {@code { "anchorX", "anchorY", "offsetX", "offsetY", "scale" }} (or the
 * legacy {@code { "x", "y", "scale" }}) keyed by its id.
 *
 * <p><b>Two ways an element gets a placement.</b>
 * <ul>
 *   <li><b>Option-bound</b>: an {@link Option} carrying a {@link HudElement} gets a
 *       {@link HudSpace} in {@link #registerFrom}, with the id {@code "modId:saveKey:hudName"}.</li>
 *   <li><b>Self-registered</b>: a caller registers an element with its own id through
 *       {@link #register}.</li>
 * </ul>
 */
public final class HudSpaces {

	private static final String KEY = "hud";

	/**
	 * Insertion order sets both the draw order and the order of entries in the saved file.
	 */
	private final Map<String, HudSpace> spaces = new LinkedHashMap<>();
	/** Elements created via {@link #create} but not yet given to an option, for leak detection. */
	private final List<HudSpace> created = new ArrayList<>();
	private boolean dirty;
	private boolean loaded;
	private JsonObject saved;

	/** WalksyLib's own library file. */
	private static Path file() {
		return PathUtils.ofLibraryDir("walksylib");
	}

	/**
	 * Creates an UNBOUND {@link HudSpace}. An option picks it up when it is passed to
	 * {@code Options.ofHudSpace} or {@code OptionBuilder#hudSpace}; until then it is tracked so
	 * {@link #warnUnregistered} can report it.
	 */
	public HudSpace create(String name, HudElement element) {
		HudSpace space = new HudSpace(null, name, element);
		// create is not a synchronized method, so only the shared list is guarded.
		synchronized (this) {
			created.add(space);
		}
		return space;
	}

	/**
	 * Logs an error for any {@link #create created} element that never joined an option.
	 * Unregistered, it is not listed in Edit HUD, not rendered, and its position is not
	 * saved.
	 */
	public synchronized void warnUnregistered() {
		for (HudSpace space : created) {
			if (!space.isBound()) {
				WalksyLib.getLogger().err("HUD element \"" + space.name()
						+ "\" was created with HudSpaces.create(...) but never given to an option,"
						+ " so nothing registered it: it is not in Edit HUD, it is not drawn and"
						+ " its position is not saved. Pass it to Options.ofHudSpace(space), or to"
						+ " OptionBuilder#hudSpace(space) on an option you already have.");
			}
		}
		// Each created element is reported at most once. Clearing also drops the list's references
		// to the spaces.
		created.clear();
	}

	/**
	 * Draws every visible HUD element whose mod the server has not disabled. Nothing is drawn
	 * while the HUD editor is open.
	 */
	public synchronized void renderAll(WLGraphics2D graphics) {
		if (HudEditScreen.isOpen()) {
			return;
		}
		ensureLoaded();
		for (HudSpace space : spaces.values()) {
			if (!space.element().visible()) {
				continue;
			}
			if (WalksyLib.getInstance().getServerOptOuts().isModDisabled(ownerOf(space.id()))) {
				continue;
			}
			space.render(graphics, false);
		}
	}

	/**
	 * The mod a HUD space id is scoped to. Ids are {@code "modId:..."}, so this is the first
	 * segment. A bare id with no colon is used whole.
	 */
	private static String ownerOf(String id) {
		if (id == null) {
			return "";
		}
		int colon = id.indexOf(':');
		return colon < 0 ? id : id.substring(0, colon);
	}

	/**
	 * Registers a HUD element under {@code id} and returns its {@link HudSpace}. A new id loads its
	 * saved placement; an id already registered keeps its current placement.
	 */
	public synchronized HudSpace register(String id, String name, HudElement element) {
		ensureLoaded();
		HudSpace existing = spaces.get(id);
		// A re-register replaces the instance in the map. Callers still holding the old HudSpace
		// no longer affect rendering or saving.
		HudSpace space = new HudSpace(id, name, element);
		if (existing != null) {
			// A re-register keeps the placement the element is live at, not the saved file.
			space.setAnchored(existing.anchorX(), existing.anchorY(), existing.offsetX(), existing.offsetY());
			space.setScale(existing.scale());
		} else {
			applySaved(space);
		}
		spaces.put(id, space);
		return space;
	}

	/**
	 * Scans a {@link Config} and registers a placement for every {@link Option} carrying a
	 * {@link HudElement}.
	 */
	public void registerFrom(String modId, Config config) {
		if (config == null) {
			return;
		}
		// Not synchronized as a whole: each option takes the lock separately in registerOption.
		config.options().forEach(option -> registerOption(modId, option));
	}

	private synchronized void registerOption(String modId, Option<?> option) {
		HudElement element = option.getHudElement();
		if (element == null) {
			return;
		}
		String id = modId + ":" + option.getSaveKey() + ":" + option.getHudName();
		HudSpace held = option.getHudSpace();
		if (held == null) {
			option.bindHudSpace(register(id, option.getHudName(), element));
			return;
		}
		// An already-bound space is skipped, so scanning the same config twice neither rebinds it
		// nor reloads its saved placement.
		if (held.isBound()) {
			return;
		}
		ensureLoaded();
		// Bind before applySaved, because the saved entry is looked up by id.
		held.bind(id);
		applySaved(held);
		spaces.put(id, held);
	}

	/** Every HUD space, for whatever draws or edits them. */
	public synchronized List<HudSpace> all() {
		ensureLoaded();
		// A copy, so callers can iterate without holding the lock and cannot modify the map.
		return List.copyOf(spaces.values());
	}

	/** The spaces belonging to one mod: those whose id is prefixed {@code "modId:"}. */
	public List<HudSpace> forMod(String modId) {
		// Including the colon stops "mod" from matching ids of "modx".
		String prefix = modId + ":";
		List<HudSpace> mine = new ArrayList<>();
		for (HudSpace space : all()) {
			if (space.id() != null && space.id().startsWith(prefix)) {
				mine.add(space);
			}
		}
		return mine;
	}

	/** Only the spaces whose element is currently visible. */
	public List<HudSpace> visible() {
		List<HudSpace> shown = new ArrayList<>();
		for (HudSpace space : all()) {
			if (space.element().visible()) {
				shown.add(space);
			}
		}
		return shown;
	}

	/** Whether no element is registered at all (i.e. there is no HUD to edit). */
	public boolean isEmpty() {
		return all().isEmpty();
	}

	/** Flags layout as changed; persisted on the next {@link #save()}. */
	synchronized void markDirty() {
		dirty = true;
	}

	/** Writes all spaces' current layout to the library file, if anything changed. */
	public synchronized void save() {
		if (!dirty) {
			return;
		}
		// Cleared before writing, so a failed write is not retried until something marks the
		// layout dirty again.
		dirty = false;

		// The whole library file is re-read and only the "hud" key is replaced, so its other keys
		// are kept.
		JsonObject root = JsonFiles.read(file());
		if (root == null) {
			root = new JsonObject();
		}

		// Built only from spaces registered now. Saved entries for ids not registered this session
		// are dropped.
		JsonObject hud = new JsonObject();
		for (HudSpace space : spaces.values()) {
			JsonObject entry = new JsonObject();
			// isLegacy is checked directly because the anchor accessors would resolve the fraction
			// against the current resolution.
			if (space.isLegacy()) {
				// Untouched since load: keep the legacy fraction rather than guess a resolution.
				entry.addProperty("x", space.legacyX());
				entry.addProperty("y", space.legacyY());
			} else {
				entry.addProperty("anchorX", space.anchorX());
				entry.addProperty("anchorY", space.anchorY());
				entry.addProperty("offsetX", space.offsetX());
				entry.addProperty("offsetY", space.offsetY());
			}
			entry.addProperty("scale", space.scale());
			hud.add(space.id(), entry);
		}
		root.add(KEY, hud);

		JsonFiles.write(file(), root, "hud layout");
	}

	/** Loads the saved file lazily, once. A missing file is fine: defaults show. */
	private void ensureLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		// Read once. Later saves do not refresh this copy until reset.
		saved = JsonFiles.read(file());
	}

	private void applySaved(HudSpace space) {
		JsonElement hud = saved == null ? null : saved.get(KEY);
		if (hud == null || !hud.isJsonObject()) {
			return;
		}
		JsonElement entry = hud.getAsJsonObject().get(space.id());
		if (entry == null || !entry.isJsonObject()) {
			return;
		}
		JsonObject object = entry.getAsJsonObject();
		// setScale and setAnchored paths can call markDirty, so the flag is restored afterwards.
		boolean wasDirty = dirty;
		// Either key is taken as the anchored schema; only entries with neither are treated as
		// legacy.
		if (object.has("anchorX") || object.has("offsetX")) {
			// Current anchored schema; absent keys fall back to the centre anchor and a zero offset.
			space.setAnchored(number(object, "anchorX", 0.5f), number(object, "anchorY", 0.5f),
					number(object, "offsetX", 0f), number(object, "offsetY", 0f));
		} else {
			// Legacy raw screen-fraction schema {x, y}; resolved against the live resolution on first use.
			space.setLegacyFraction(number(object, "x", 0.5f), number(object, "y", 0.5f));
		}
		space.setScale(number(object, "scale", 1f));
		dirty = wasDirty; // load is not a change
	}

	private static float number(JsonObject object, String key, float fallback) {
		JsonElement element = object.get(key);
		try {
			// getAsFloat throws on non-numeric values such as objects or text, and the catch falls
			// back to the default.
			return (element == null || element.isJsonNull()) ? fallback : element.getAsFloat();
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Drops all registered spaces and the loaded file. */
	public synchronized void reset() {
		spaces.clear();
		created.clear();
		// The next access re-reads the file.
		loaded = false;
		dirty = false;
		saved = null;
	}
}
