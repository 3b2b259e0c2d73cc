package main.walksy.lib.core.mods.remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import main.walksy.lib.core.WalksyLibConstants;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.jetbrains.annotations.Nullable;

/**
 * The few Modrinth API calls WalksyLib makes: project versions, single versions, the author's
 * projects and raw file bytes, plus the JSON helpers their callers read the answers with.
 *
 * <p>Safe to call from any thread. The API's base address is read from the
 * {@code walksylib.modrinth.api} system property, defaulting to Modrinth's own.
 */
public final class ModrinthApi {

    private static final String BASE_PROPERTY = "walksylib.modrinth.api";
    private static final String DEFAULT_BASE = "https://api.modrinth.com/v2";
    /**
     * Bounds both the connect and each whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(20);

    /** Redirects are not followed, so a download can't leave the host it was checked against. */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(TIMEOUT)
        .build();

    private ModrinthApi() {
    }

    /** Every version of a project, by id or slug, newest first as Modrinth lists them. */
    public static List<JsonObject> projectVersions(String slugOrId) throws IOException, InterruptedException {
        // Encoding keeps the slug or id within a single path segment.
        return objects(JsonParser.parseString(get("/project/" + encode(slugOrId) + "/version")));
    }

    /** One version by id, or {@code null} when Modrinth doesn't know it. */
    public static @Nullable JsonObject version(String versionId) throws IOException, InterruptedException {
        String body = getOrNull("/version/" + encode(versionId));
        if (body == null) return null;
        JsonElement root = JsonParser.parseString(body);
        // A body that is not an object is treated like an unknown version.
        return root.isJsonObject() ? root.getAsJsonObject() : null;
    }

    /** Every project of the user who owns the WalksyLib project, WalksyLib itself included. */
    public static List<JsonObject> authorProjects() throws IOException, InterruptedException {
        // The WalksyLib project is looked up by the library's namespace as its slug.
        List<JsonObject> members = objects(JsonParser.parseString(get("/project/" + WalksyLibConstants.NAMESPACE + "/members")));
        String author = null;
        for (JsonObject member : members) {
            JsonElement user = member.get("user");
            if (user == null || !user.isJsonObject()) continue;
            String id = stringOrNull(user.getAsJsonObject(), "id");
            // The first member with a user serves as the fallback author. Any owner replaces it,
            // so the last owner listed wins.
            if (author == null || "owner".equalsIgnoreCase(string(member, "role", ""))) author = id;
        }
        // A project with no readable members gives an empty list, not an error.
        if (author == null) return List.of();
        return objects(JsonParser.parseString(get("/user/" + encode(author) + "/projects")));
    }

    /** The raw bytes at {@code url}. */
    public static byte[] bytes(String url) throws IOException, InterruptedException {
        // The url is used as given, without the base property. URI.create throws
        // IllegalArgumentException on a malformed one.
        HttpResponse<byte[]> response = CLIENT.send(request(URI.create(url)), HttpResponse.BodyHandlers.ofByteArray());
        // Any status outside 2xx, 404 included, is an error here, unlike getOrNull.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Modrinth answered " + response.statusCode() + " for " + url);
        }
        return response.body();
    }

    /** The running game's version, as Modrinth lists game versions. */
    public static String gameVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("");
    }

    /** Whether {@code version} is built for {@code gameVersion} and the Fabric loader. */
    public static boolean isForThisClient(JsonObject version, String gameVersion) {
        // Exact, case-sensitive string matches on both lists.
        return strings(version, "game_versions").contains(gameVersion)
            && strings(version, "loaders").contains("fabric");
    }

    /** The version's primary file, or its first when none is marked, or {@code null} when it has none. */
    public static @Nullable JsonObject primaryFile(JsonObject version) {
        JsonObject first = null;
        for (JsonElement element : array(version, "files")) {
            if (!element.isJsonObject()) continue;
            JsonObject file = element.getAsJsonObject();
            if (first == null) first = file;
            JsonElement primary = file.get("primary");
            // A file marked primary wins at once, even when other files come before it.
            if (primary != null && primary.isJsonPrimitive() && primary.getAsBoolean()) return file;
        }
        return first;
    }

    /** The file's published SHA-1, or {@code null}. */
    public static @Nullable String sha1(JsonObject file) {
        JsonElement hashes = file.get("hashes");
        return hashes != null && hashes.isJsonObject() ? stringOrNull(hashes.getAsJsonObject(), "sha1") : null;
    }

    /** The string at {@code key}, or {@code fallback} when it is absent or not a string. */
    public static String string(JsonObject object, String key, @Nullable String fallback) {
        String value = stringOrNull(object, key);
        return value == null ? fallback : value;
    }

    public static @Nullable String stringOrNull(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Numbers and booleans come back as their string form. Objects, arrays and JSON null give
        // null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /** The strings of the array at {@code key}; empty when absent. */
    public static Collection<String> strings(JsonObject object, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement element : array(object, key)) {
            if (element.isJsonPrimitive()) out.add(element.getAsString());
        }
        return out;
    }

    /** The array at {@code key}; empty when absent. */
    public static Iterable<JsonElement> array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A fresh empty array, so callers can always iterate the result.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** Lower-cased with everything outside {@code [a-z0-9]} dropped, so names and slugs compare. */
    public static String normalize(String name) {
        // e.g. "Walksy's Lib-2" becomes "walksyslib2". Accented and other non-ASCII letters are
        // dropped as well.
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Like getOrNull, but a 404 becomes an IOException.
     */
    private static String get(String path) throws IOException, InterruptedException {
        String body = getOrNull(path);
        if (body == null) throw new IOException("Modrinth has nothing at " + path);
        return body;
    }

    private static @Nullable String getOrNull(String path) throws IOException, InterruptedException {
        // The property is read on every call, so a change takes effect at once. Paths all start
        // with '/' and are appended as they are.
        URI uri = URI.create(System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + path);
        HttpResponse<String> response = CLIENT.send(request(uri), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // A 404 means absent, not failed.
        if (response.statusCode() == 404) return null;
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Modrinth answered " + response.statusCode() + " for " + path);
        }
        return response.body();
    }

    private static HttpRequest request(URI uri) {
        return HttpRequest.newBuilder(uri)
            .timeout(TIMEOUT)
            .header("User-Agent", "WalksyLib/" + libraryVersion())
            .GET()
            .build();
    }

    private static String libraryVersion() {
        return FabricLoader.getInstance().getModContainer(WalksyLibConstants.NAMESPACE)
            .map(ModContainer::getMetadata)
            .map(metadata -> metadata.getVersion().getFriendlyString())
            .orElse("unknown");
    }

    /**
     * Anything but an array gives an empty list, and entries that are not objects are skipped.
     */
    private static List<JsonObject> objects(JsonElement root) {
        List<JsonObject> out = new ArrayList<>();
        if (root.isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray()) {
                if (element.isJsonObject()) out.add(element.getAsJsonObject());
            }
        }
        return out;
    }

    private static String encode(String segment) {
        // URLEncoder does form encoding, which turns a space into '+'. In a path a space must be
        // %20, e.g. "a b" becomes "a%20b".
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
