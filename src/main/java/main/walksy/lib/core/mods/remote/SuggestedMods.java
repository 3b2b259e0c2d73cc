package main.walksy.lib.core.mods.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import main.walksy.lib.core.WalksyLib;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Where the "Suggested mods" list comes from: every mod on Modrinth listed under the same author
 * as WalksyLib that isn't installed yet and has a release depending on WalksyLib.
 *
 * <p>Each suggestion is checked against the viewer's Minecraft version and the installed
 * WalksyLib release; only mods with a compatible file are <em>available</em>. The others are
 * <em>not updated</em>: they keep their details, summary and icon, plus an explanation, but have
 * nothing to install. Everything talks to Modrinth on a background thread.
 */
public final class SuggestedMods {

	public enum State {IDLE, LOADING, READY, FAILED}

	public enum Install {NONE, DOWNLOADING, INSTALLED, FAILED}

	private volatile State state = State.IDLE;
	private volatile String error = "";
	private volatile List<ModSuggestion> suggestions = List.of();

	/**
	 * This flag, not state, decides whether a load may start, so concurrent refresh calls start at
	 * most one thread.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	private final Map<String, Install> installState = new ConcurrentHashMap<>();
	private final Map<String, String> installError = new ConcurrentHashMap<>();
	private final Map<String, Identifier> icons = new ConcurrentHashMap<>();
	private final Set<String> iconsRequested = ConcurrentHashMap.newKeySet();

	public State state() {
		return state;
	}

	public String error() {
		return error;
	}

	public List<ModSuggestion> suggestions() {
		return suggestions;
	}

	public Install installState(ModSuggestion suggestion) {
		return installState.getOrDefault(suggestion.projectId(), Install.NONE);
	}

	public String installError(ModSuggestion suggestion) {
		return installError.getOrDefault(suggestion.projectId(), "");
	}

	/** Starts loading the list unless it is already loaded or loading. */
	public void ensureLoaded() {
		// FAILED and IDLE both start a new attempt, so reopening after a failure retries.
		if (state != State.READY && state != State.LOADING) refresh();
	}

	public void refresh() {
		// A call made while a load is running is dropped.
		if (!running.compareAndSet(false, true)) return;
		this.state = State.LOADING;
		this.error = "";

		Thread thread = new Thread(this::load, "WalksyLib Modrinth");
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private void load() {
		try {
			// The list is written before state becomes READY, so a reader that sees READY also
			// sees the new list.
			this.suggestions = resolve();
			this.state = State.READY;
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which catching InterruptedException cleared.
			Thread.currentThread().interrupt();
			this.state = State.FAILED;
			this.error = "Interrupted";
		} catch (Exception e) {
			WalksyLib.getLogger().err("Failed to load Modrinth suggestions: " + e);
			this.state = State.FAILED;
			this.error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
		} finally {
			// Cleared in every outcome so that a later refresh can start again.
			running.set(false);
		}
	}

	private List<ModSuggestion> resolve() throws IOException, InterruptedException {
		List<JsonObject> projects = ModrinthApi.authorProjects();
		// An account with no projects yields an empty, ready list rather than a failure.
		if (projects.isEmpty()) return List.of();

		String libraryId = findLibraryProjectId(projects);
		// Without the library's id no project can be tested for a dependency on it, so the whole
		// load fails.
		if (libraryId == null) throw new IOException("Could not find the WalksyLib project on Modrinth");

		Set<String> installed = installedNames();
		String gameVersion = ModrinthApi.gameVersion();
		String libraryVersion = installedLibraryVersion();

		List<ModSuggestion> found = new ArrayList<>();
		for (JsonObject project : projects) {
			String id = ModrinthApi.string(project, "id", "");
			String slug = ModrinthApi.string(project, "slug", id);
			String title = ModrinthApi.string(project, "title", slug);
			// Skips projects with no id, the library itself, and anything whose project_type isn't
			// "mod".
			if (id.isEmpty() || id.equals(libraryId) || !"mod".equals(ModrinthApi.string(project, "project_type", "")))
				continue;
			// Both slug and title are matched against installed ids and names, all normalised,
			// because a Fabric id need not equal the Modrinth slug.
			if (installed.contains(ModrinthApi.normalize(slug)) || installed.contains(ModrinthApi.normalize(title)))
				continue;

			// This costs one request per remaining project.
			List<JsonObject> versions = ModrinthApi.projectVersions(id);
			// A single release depending on the library qualifies the project, even if the release
			// for this client doesn't.
			if (versions.stream().noneMatch(v -> dependsOn(v, libraryId)))
				continue; // not a WalksyLib mod - another project on the same account

			String summary = ModrinthApi.string(project, "description", "");
			String iconUrl = ModrinthApi.stringOrNull(project, "icon_url");
			found.add(pick(id, slug, title, summary, iconUrl, versions, libraryId, libraryVersion, gameVersion));
		}

		// Sorted by title ignoring case. The returned list is immutable.
		found.sort((a, b) -> a.title().compareToIgnoreCase(b.title()));
		return List.copyOf(found);
	}

	/**
	 * Either a compatible file, or an explanation of why there isn't one. A mod that hasn't been
	 * updated yet is still returned - with its details, summary and icon, so the viewer can see
	 * what it is - just with nothing to install.
	 */
	private ModSuggestion pick(
			String id,
			String slug,
			String title,
			String summary,
			@Nullable String iconUrl,
			List<JsonObject> versions,
			String libraryId,
			String libraryVersion,
			String gameVersion
	) throws IOException, InterruptedException {
		List<JsonObject> forThisClient = new ArrayList<>();
		for (JsonObject version : versions) {
			if (ModrinthApi.isForThisClient(version, gameVersion)) forThisClient.add(version);
		}
		if (forThisClient.isEmpty())
			return ModSuggestion.notUpdated(
					id,
					slug,
					title,
					summary,
					iconUrl,
					"This mod hasn't been updated for Minecraft " + gameVersion + " yet."
			);

		// Newest first, by comparing the date_published strings. A release without a date compares
		// as "" and goes last.
		forThisClient.sort((a, b) -> ModrinthApi.string(b, "date_published", "")
				.compareTo(ModrinthApi.string(a, "date_published", "")));

		for (JsonObject version : forThisClient) {
			String pinned = pinnedLibraryVersion(version, libraryId);
			// A release pinned to another library version is passed over. One with no pin fits any
			// installed version.
			if (pinned != null && !pinned.equalsIgnoreCase(libraryVersion)) continue;

			JsonObject file = ModrinthApi.primaryFile(version);
			// A release with no primary file or no URL is skipped, and the next older one is
			// tried.
			if (file == null) continue;
			String url = ModrinthApi.stringOrNull(file, "url");
			String fileName = ModrinthApi.string(file, "filename", slug + ".jar");
			if (url == null) continue;

			return ModSuggestion.available(
					id,
					slug,
					title,
					summary,
					iconUrl,
					ModrinthApi.string(version, "version_number", "?"),
					fileName,
					url,
					ModrinthApi.sha1(file)
			);
		}
		// Reached when every release for this game version was pinned elsewhere or had no usable
		// file.
		return ModSuggestion.notUpdated(
				id,
				slug,
				title,
				summary,
				iconUrl,
				"This mod hasn't been updated for WalksyLib " + libraryVersion + " yet."
		);
	}

	/**
	 * The WalksyLib version a release is pinned to, or {@code null} when its dependency doesn't
	 * name a specific version.
	 */
	private @Nullable String pinnedLibraryVersion(JsonObject version, String libraryId)
			throws IOException, InterruptedException {
		for (JsonElement element : ModrinthApi.array(version, "dependencies")) {
			if (!element.isJsonObject()) continue;
			JsonObject dependency = element.getAsJsonObject();
			// Only the first dependency on the library is read.
			if (!libraryId.equals(ModrinthApi.stringOrNull(dependency, "project_id"))) continue;

			String versionId = ModrinthApi.stringOrNull(dependency, "version_id");
			// A dependency on the library without a version id counts as unpinned.
			if (versionId == null) return null;
			// Each pinned release examined costs one more request.
			JsonObject pinned = ModrinthApi.version(versionId);
			// A pinned version that can't be looked up is also treated as unpinned.
			return pinned == null ? null : ModrinthApi.string(pinned, "version_number", "");
		}
		return null;
	}

	private boolean dependsOn(JsonObject version, String projectId) {
		for (JsonElement element : ModrinthApi.array(version, "dependencies")) {
			if (element.isJsonObject() && projectId.equals(ModrinthApi.stringOrNull(element.getAsJsonObject(), "project_id")))
				return true;
		}
		return false;
	}

	private @Nullable String findLibraryProjectId(List<JsonObject> projects) {
		String wanted = ModrinthApi.normalize("walksylib");
		for (JsonObject project : projects) {
			String slug = ModrinthApi.normalize(ModrinthApi.string(project, "slug", ""));
			String title = ModrinthApi.normalize(ModrinthApi.string(project, "title", ""));
			if (!wanted.equals(slug) && !wanted.equals(title)) continue;
			// A match without an id returns null, which the caller reports as the library not
			// being found.
			return ModrinthApi.string(project, "id", null);
		}
		return null;
	}

	private Set<String> installedNames() {
		Set<String> names = new HashSet<>();
		for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
			// Both id and display name are stored, so either can match a project's slug or title.
			names.add(ModrinthApi.normalize(container.getMetadata().getId()));
			names.add(ModrinthApi.normalize(container.getMetadata().getName()));
		}
		return names;
	}

	private String installedLibraryVersion() {
		// Returns "" when the library isn't loaded, and then a release pinned to a named version
		// never matches.
		return FabricLoader.getInstance().getModContainer("walksylib")
				.map(c -> c.getMetadata().getVersion().getFriendlyString())
				.orElse("");
	}

	// ---- Icons ----

	/**
	 * The project's icon, or {@code null} while it downloads. Requested once per project; render a
	 * placeholder until it arrives and this starts returning the texture. Registered under
	 * {@code walksylib:modrinth/*}.
	 */
	public @Nullable Identifier icon(ModSuggestion suggestion) {
		Identifier ready = icons.get(suggestion.projectId());
		if (ready != null) return ready;

		String url = suggestion.iconUrl();
		// The add call is the once-per-project gate. The entry stays after a failed fetch, so that
		// icon is never requested again by this object.
		if (url == null || url.isEmpty() || !iconsRequested.add(suggestion.projectId())) return null;

		Thread thread = new Thread(() -> fetchIcon(suggestion, url), "WalksyLib icon " + suggestion.slug());
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		// The texture only shows up once the client thread has registered it, so callers keep
		// polling.
		return null;
	}

	/**
	 * Tries each candidate from {@link #iconCandidates} in turn and registers the first one that
	 * decodes as a texture on the client thread. {@link NativeImage} only reads png, so other
	 * formats go through ImageIO in {@link #decode}.
	 */
	private void fetchIcon(ModSuggestion suggestion, String url) {
		NativeImage image = null;
		for (String candidate : iconCandidates(url)) {
			try {
				// Any failure, in download or decode, moves on to the next candidate.
				image = decode(ModrinthApi.bytes(candidate));
			} catch (Exception e) {
				continue;
			}
			if (image != null) break;
		}
		if (image == null) {
			WalksyLib.getLogger().err("No usable icon for " + suggestion.slug() + " (" + url + ")");
			return;
		}

		final NativeImage decoded = image;
		// Texture registration is handed to the client thread through execute.
		Minecraft.getInstance().execute(() -> {
			try {
				Identifier id = Identifier.fromNamespaceAndPath("walksylib", "modrinth/" + ModrinthApi.normalize(suggestion.slug()));
				Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, decoded));
				// The id is published only after registration succeeds, so icon() never returns an
				// unregistered id.
				icons.put(suggestion.projectId(), id);
			} catch (Exception e) {
				// The image is closed here so its native memory isn't left allocated when
				// registration fails.
				decoded.close();
				WalksyLib.getLogger().err("Failed to register icon for " + suggestion.slug() + ": " + e);
			}
		});
	}

	/** For a {@code _<size>.webp} thumbnail, the full-size source in common formats first, then the thumbnail. */
	private List<String> iconCandidates(String url) {
		// For example, "x/icon_96.webp" gives "x/icon.png", "x/icon.jpeg", "x/icon.jpg",
		// "x/icon.gif" and then "x/icon_96.webp" itself.
		Matcher thumbnail = Pattern.compile("^(.*)_[0-9]+\\.webp$").matcher(url);
		if (!thumbnail.matches()) return List.of(url);

		String base = thumbnail.group(1);
		return List.of(base + ".png", base + ".jpeg", base + ".jpg", base + ".gif", url);
	}

	private @Nullable NativeImage decode(byte[] bytes) {
		// Only the first four signature bytes are checked, and a false match still falls through
		// to ImageIO.
		if (isPng(bytes)) {
			try {
				return NativeImage.read(bytes);
			} catch (IOException ignored) {
				// Not a readable png after all - fall through to ImageIO
			}
		}
		try {
			BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(bytes));
			// ImageIO returns null when it has no reader for the format.
			if (buffered == null) return null;

			int width = buffered.getWidth();
			int height = buffered.getHeight();
			NativeImage image = new NativeImage(width, height, false);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					image.setPixel(x, y, buffered.getRGB(x, y));
				}
			}
			return image;
		} catch (IOException | RuntimeException e) {
			// Any decode failure yields null, so the caller tries the next candidate.
			return null;
		}
	}

	private boolean isPng(byte[] bytes) {
		return bytes.length > 8
				&& (bytes[0] & 0xFF) == 0x89
				&& bytes[1] == 0x50
				&& bytes[2] == 0x4E
				&& bytes[3] == 0x47;
	}

	// ---- Installing ----

	/** Downloads a suggestion into the game's {@code mods/} folder. */
	public void install(ModSuggestion suggestion) {
		// A not-updated suggestion has nothing to install, and a second click while downloading is
		// ignored. INSTALLED and FAILED may both be installed again.
		if (!suggestion.isAvailable() || installState(suggestion) == Install.DOWNLOADING) return;

		installState.put(suggestion.projectId(), Install.DOWNLOADING);
		// Clears the message left by an earlier failed attempt.
		installError.remove(suggestion.projectId());

		Thread thread = new Thread(() -> {
			try {
				download(suggestion);
				installState.put(suggestion.projectId(), Install.INSTALLED);
			} catch (Exception e) {
				WalksyLib.getLogger().err("Failed to install " + suggestion.slug() + ": " + e);
				installState.put(suggestion.projectId(), Install.FAILED);
				// Falls back to the exception's class name when it has no message.
				installError.put(suggestion.projectId(), e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
			}
		}, "WalksyLib install " + suggestion.slug());
		thread.setDaemon(true);
		thread.start();
	}

	private void download(ModSuggestion suggestion) throws Exception {
		String url = suggestion.downloadUrl();
		if (url == null) throw new IOException("No download for this version");

		byte[] bytes = ModrinthDownload.fetchVerified(url, suggestion.sha1());
		// Without a file name, the slug plus ".jar" is used. writeToMods sanitises either one.
		ModrinthDownload.writeToMods(bytes, suggestion.fileName() == null ? suggestion.slug() + ".jar" : suggestion.fileName());
	}

	/** Forgets the fetched list and install states, so the next open shows a fresh list. */
	public void reset() {
		// Icons and requested icons are kept, so textures already registered are reused after a
		// reset.
		this.state = State.IDLE;
		this.error = "";
		this.suggestions = List.of();
		this.installState.clear();
		this.installError.clear();
	}
}
