package main.walksy.lib.core.mods.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import main.walksy.lib.core.WalksyLib;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModOrigin;

import org.jetbrains.annotations.Nullable;

/**
 * Removes old WalksyLib jars once a newer one is loaded.
 *
 * <p>Looks in {@code mods/} for jars of the tracked mod ids that are older than the version
 * currently loaded, and weren't loaded from, and deletes them. Never runs in a development
 * environment.
 */
public final class SupersededJars {
	private SupersededJars() {
	}

	/**
	 * Sweeps in the background; returns immediately. Call it once the loaded mods are known.
	 *
	 * @param modIds ids to sweep for
	 */
	public static void sweepAsync(Collection<String> modIds) {
		// With nothing to track, no thread is started.
		if (modIds.isEmpty()) return;

		// Old jars are never deleted in a development environment.
		if (FabricLoader.getInstance().isDevelopmentEnvironment()) return;

		// Snapshot, so later changes to the caller's collection don't reach the background thread.
		Set<String> tracked = Set.copyOf(modIds);
		Thread thread = new Thread(() -> sweep(tracked), "WalksyLib old jar sweep");
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	static void sweep(Set<String> modIds) {
		Path mods;
		try {
			mods = ModrinthDownload.modsDirectory();
		} catch (IOException e) {
			// Without a mods folder there is nothing to sweep, and nothing is logged.
			return;
		}

		List<Path> jars;
		try (Stream<Path> listing = Files.list(mods)) {
			// Collected eagerly so the directory stream is closed before any file is deleted.
			jars = listing.filter(SupersededJars::isJar).toList();
		} catch (IOException e) {
			WalksyLib.getLogger().err("Could not read the mods folder to clear out old jars: " + e);
			return;
		}

		for (Path jar : jars) {
			try {
				// Each jar is handled on its own, so an unexpected error skips only that jar and
				// the sweep continues.
				sweepOne(jar, modIds);
			} catch (RuntimeException e) {
				// Never touch a file we don't understand.
				WalksyLib.getLogger().err("Skipped " + jar.getFileName() + " while clearing out old jars: " + e);
			}
		}
	}

	private static void sweepOne(Path jar, Set<String> modIds) {
		JsonObject metadata = readModJson(jar);
		// Jars that aren't readable zips, or lack a JSON-object fabric.mod.json, are left alone.
		if (metadata == null) return;

		String id = string(metadata, "id");
		if (id == null || !modIds.contains(id)) return;
		if (!isWalksyLibMod(metadata, id)) return; // Someone else's mod that merely reuses the id.

		String version = string(metadata, "version");
		Version onDisk = version == null ? null : ModUpdate.parse(version);
		// A version that fails to parse leaves the jar in place.
		if (onDisk == null) return;

		ModContainer container = FabricLoader.getInstance().getModContainer(id).orElse(null);
		// Only ids loaded in this session are swept, since otherwise there is no loaded version to
		// compare with.
		if (container == null) return;

		Version loaded = container.getMetadata().getVersion();
		if (onDisk.compareTo(loaded) >= 0) return; // Not older than the loaded version.
		if (isLoadedFrom(container, jar)) return; // Fabric actually loaded this file, not another.

		try {
			Files.delete(jar);
			WalksyLib.getLogger().info(
					"Removed " + jar.getFileName() + ", superseded by " + id + " " + loaded.getFriendlyString()
			);
		} catch (IOException e) {
			// A failed delete is logged and the sweep moves on to the next jar.
			WalksyLib.getLogger().err("Could not remove the superseded " + jar.getFileName() + ": " + e);
		}
	}

	/** True when the jar is WalksyLib itself or declares a dependency on it. */
	private static boolean isWalksyLibMod(JsonObject metadata, String id) {
		if ("walksylib".equals(id)) return true;

		JsonElement depends = metadata.get("depends");

		// Only the object form of "depends" is read.
		return depends != null && depends.isJsonObject() && depends.getAsJsonObject().has("walksylib");
	}

	/**
	 * True when Fabric resolved {@code container} from this exact file, or when the container
	 * doesn't come from a plain path and so can't be ruled out.
	 */
	private static boolean isLoadedFrom(ModContainer container, Path jar) {
		// A mod not loaded from a plain path, such as a nested jar, can't be matched to this file,
		// so the jar is kept.
		if (container.getOrigin().getKind() != ModOrigin.Kind.PATH) return true;

		for (Path path : container.getOrigin().getPaths()) {
			try {
				if (Files.isSameFile(path, jar)) return true;
			} catch (IOException e) {
				// When isSameFile can't read a path, the normalised absolute paths are compared
				// instead.
				if (path.toAbsolutePath().normalize().equals(jar.toAbsolutePath().normalize())) return true;
			}
		}
		return false;
	}

	private static @Nullable JsonObject readModJson(Path jar) {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			ZipEntry entry = zip.getEntry("fabric.mod.json");
			if (entry == null) return null;

			try (InputStream in = zip.getInputStream(entry)) {
				// Read as UTF-8 regardless of the platform charset.
				JsonElement root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				return root.isJsonObject() ? root.getAsJsonObject() : null;
			}
		} catch (IOException | RuntimeException e) {
			// Any read or parse failure means the jar is treated as not a mod here.
			return null;
		}
	}

	private static @Nullable String string(JsonObject json, String key) {
		JsonElement element = json.get(key);
		// Non-primitive values, such as objects, arrays or JSON null, count as absent.
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}

	private static boolean isJar(Path path) {
		// The extension test ignores case, and directories are excluded.
		return Files.isRegularFile(path) && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar");
	}
}
