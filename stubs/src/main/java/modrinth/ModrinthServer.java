// Stand-in for Modrinth's API (api.modrinth.com/v2) and CDN (cdn.modrinth.com): not Modrinth; a small loopback server
// that serves the projects, versions, team members and files of a local folder, for what WalksyLib's ModrinthApi calls.
package modrinth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

/**
 * A Modrinth replacement on the loopback address, serving a folder read afresh on every request.
 *
 * <p>Folder layout:
 * <pre>
 * projects/*.json        Modrinth project objects (id, slug, title, description, project_type, icon_url, team),
 *                        one per file or an array of them
 * teams/&lt;team&gt;.json     the team's members: [{"user": {"id", "username"}, "role"}]
 * versions/*.json        Modrinth version objects (id, project_id, version_number, version_type, date_published,
 *                        game_versions, loaders, changelog, dependencies, files [{filename, primary}]),
 *                        one per file or an array of them
 * files/&lt;filename&gt;       the bytes of the files (jars, icons)
 * </pre>
 *
 * <p>Endpoints: {@code GET /v2/project/{idOrSlug}/version} (newest {@code date_published} first),
 * {@code GET /v2/version/{id}}, {@code GET /v2/project/{idOrSlug}/members}, {@code GET /v2/user/{idOrUsername}/projects}
 * and {@code GET /data/.../<filename>} (the bytes of {@code files/<filename>}). Unknown things answer 404.
 *
 * <p>Each version file without a {@code url} gets {@code http://cdn.modrinth.com:<port>/data/<project>/versions/<version>/<filename>},
 * and without {@code hashes} gets {@code sha1}/{@code sha512} (and {@code size}) computed from {@code files/<filename>}
 * when it exists; so a version that gives its own {@code hashes} or {@code url} publishes them as given.
 * A project {@code icon_url} without a scheme names a file in {@code files/} and becomes a CDN address.
 *
 * <p>The CDN host resolves to loopback only when the JVM is started with {@code -Djdk.net.hosts.file=<file>} naming a
 * file with the lines of {@link #HOSTS}; the client then finds the API at {@link #apiBase()} through the system
 * property {@code walksylib.modrinth.api}.
 */
public final class ModrinthServer implements AutoCloseable {

    /** The hosts-file lines a run needs: {@code -Djdk.net.hosts.file} replaces the system resolver entirely. */
    public static final String HOSTS = "127.0.0.1 localhost\n127.0.0.1 cdn.modrinth.com\n";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Path folder;

    private ModrinthServer(HttpServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Serves {@code folder} on the loopback address at {@code port} (0 for any free port). */
    public static ModrinthServer start(Path folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ModrinthServer modrinth = new ModrinthServer(http, folder.toAbsolutePath());
        http.createContext("/", modrinth::handle);
        http.start();
        return modrinth;
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    /** The value for {@code walksylib.modrinth.api}. */
    public String apiBase() {
        // Both the API and the file addresses are plain http on this server's port, while
        // Modrinth's real API and CDN are served over https.
        return "http://localhost:" + port() + "/v2";
    }

    private String cdnBase() {
        return "http://cdn.modrinth.com:" + port() + "/data";
    }

    @Override
    public void close() {
        this.server.stop(0);
    }

    /** {@code main(folder [port])}: serves the folder until the process is stopped. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ModrinthServer <folder> [port]");
            System.exit(2);
        }
        ModrinthServer modrinth = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Modrinth stand-in serving " + modrinth.folder + " on loopback port " + modrinth.port());
        System.out.println("API base: " + modrinth.apiBase() + "   (-Dwalksylib.modrinth.api=" + modrinth.apiBase() + ")");
        System.out.println("Run the client with -Djdk.net.hosts.file=<file> holding:\n" + HOSTS.strip());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", error("method_not_allowed", "only GET is served"));
                return;
            }
            String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Object answer = route(parts);
            if (answer instanceof byte[] bytes) {
                send(exchange, 200, "application/octet-stream", bytes);
            } else if (answer instanceof JsonElement json) {
                send(exchange, 200, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", error("not_found", "the requested route does not exist"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", error("internal", String.valueOf(e)));
        }
    }

    /** A JSON answer, the bytes of a file, or null for 404. */
    private Object route(String[] p) throws IOException {
        // Any /data path ending in a file name serves that file, whatever project or version it
        // names, whereas Modrinth's CDN answers only at a file's own address.
        if (p.length >= 2 && p[0].equals("data")) return file(p[p.length - 1]);
        if (p.length < 3 || !p[0].equals("v2")) return null;
        if (p.length == 3 && p[1].equals("version")) {
            return versions().stream().filter(v -> p[2].equals(str(v, "id"))).findFirst().orElse(null);
        }
        if (p.length == 4 && p[1].equals("user") && p[3].equals("projects")) {
            JsonArray out = new JsonArray();
            boolean known = false;
            for (JsonObject project : projects()) {
                if (members(project).asList().stream().anyMatch(m -> isUser(m, p[2]))) {
                    known = true;
                    out.add(withIcon(project));
                }
            }
            // A user is known only through team files, so one in no team gets 404, whereas
            // Modrinth answers an existing user without projects with an empty array.
            return known ? out : null;
        }
        if (p.length == 4 && p[1].equals("project")) {
            JsonObject project = project(p[2]);
            if (project == null) return null;
            if (p[3].equals("members")) return members(project);
            if (p[3].equals("version")) {
                String id = str(project, "id");
                List<JsonObject> list = new ArrayList<>(versions().stream().filter(v -> id.equals(str(v, "project_id"))).toList());
                list.sort(Comparator.comparing((JsonObject v) -> published(v)).reversed());
                JsonArray out = new JsonArray();
                list.forEach(out::add);
                return out;
            }
        }
        return null;
    }

    private JsonObject project(String idOrSlug) throws IOException {
        for (JsonObject project : projects()) {
            if (idOrSlug.equals(str(project, "id")) || idOrSlug.equalsIgnoreCase(str(project, "slug"))) return project;
        }
        return null;
    }

    private List<JsonObject> projects() throws IOException {
        return objects("projects");
    }

    private List<JsonObject> versions() throws IOException {
        List<JsonObject> versions = objects("versions");
        for (JsonObject version : versions) {
            for (JsonElement element : arr(version, "files")) {
                if (element.isJsonObject()) fillFile(version, element.getAsJsonObject());
            }
        }
        return versions;
    }

    private void fillFile(JsonObject version, JsonObject file) throws IOException {
        String name = str(file, "filename");
        if (!file.has("url")) {
            file.addProperty("url", cdnBase() + "/" + str(version, "project_id") + "/versions/" + str(version, "id") + "/" + name);
        }
        byte[] bytes = file(name);
        if (bytes == null) return;
        if (!file.has("hashes")) {
            JsonObject hashes = new JsonObject();
            hashes.addProperty("sha1", digest("SHA-1", bytes));
            hashes.addProperty("sha512", digest("SHA-512", bytes));
            file.add("hashes", hashes);
        }
        if (!file.has("size")) file.addProperty("size", bytes.length);
    }

    private JsonObject withIcon(JsonObject project) {
        String icon = str(project, "icon_url");
        if (!icon.isEmpty() && !icon.contains(":")) project.addProperty("icon_url", cdnBase() + "/" + str(project, "id") + "/" + icon);
        return project;
    }

    private JsonArray members(JsonObject project) throws IOException {
        String team = str(project, "team");
        Path path = this.folder.resolve("teams").resolve(team + ".json");
        if (team.isEmpty() || !inside(path, "teams") || !Files.isRegularFile(path)) return new JsonArray();
        JsonElement root = JsonParser.parseString(Files.readString(path));
        return root.isJsonArray() ? root.getAsJsonArray() : new JsonArray();
    }

    private static boolean isUser(JsonElement member, String idOrName) {
        if (!member.isJsonObject() || !member.getAsJsonObject().has("user")) return false;
        JsonObject user = member.getAsJsonObject().getAsJsonObject("user");
        return idOrName.equals(str(user, "id")) || idOrName.equalsIgnoreCase(str(user, "username"));
    }

    /** Every JSON object in {@code <folder>/<dir>/*.json}, in file-name order; a file may hold one object or an array. */
    private List<JsonObject> objects(String dir) throws IOException {
        Path path = this.folder.resolve(dir);
        List<JsonObject> out = new ArrayList<>();
        if (!Files.isDirectory(path)) return out;
        try (Stream<Path> files = Files.list(path)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                JsonElement root = JsonParser.parseString(Files.readString(file));
                for (JsonElement element : root.isJsonArray() ? root.getAsJsonArray().asList() : List.of(root)) {
                    if (element.isJsonObject()) out.add(element.getAsJsonObject());
                }
            }
        }
        return out;
    }

    private byte[] file(String name) throws IOException {
        if (name.isEmpty()) return null;
        Path path = this.folder.resolve("files").resolve(name);
        return inside(path, "files") && Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }

    private boolean inside(Path path, String dir) {
        return path.normalize().getParent().equals(this.folder.resolve(dir).normalize());
    }

    private static Instant published(JsonObject version) {
        try {
            return Instant.parse(str(version, "date_published"));
        } catch (RuntimeException e) {
            return Instant.MIN;
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static JsonArray arr(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("description", description);
        return GSON.toJson(error).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
