package main.walksy.lib.core.mods.remote;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Fetches a file from the Modrinth CDN and writes it into the game's {@code mods/} folder.
 *
 * <p>Every file with a published SHA-1 is checked against it before it touches disk, downloads
 * are staged to a {@code .part} file and moved into place in one step, and a failed write leaves
 * nothing behind. The destination is always the resolved {@code mods/} directory joined with a
 * sanitised file name, so a hostile {@code fileName} can't walk out of it.
 */
public final class ModrinthDownload {
  private ModrinthDownload() {}

  /**
   * Downloads {@code url} and returns the bytes, refusing anything whose SHA-1 doesn't match
   * {@code sha1}. A {@code null} or empty {@code sha1} skips the check, for files Modrinth didn't
   * publish a hash for.
   */
  public static byte[] fetchVerified(String url, @Nullable String sha1) throws IOException, InterruptedException {
    // The host is checked before any network call, so a URL outside modrinth.com is never fetched
    // at all.
    if (!isModrinthCdn(url)) {
      throw new IOException("Refusing to download from an unexpected host");
    }
    byte[] bytes = ModrinthApi.bytes(url);
    // Compared ignoring case because sha1() always yields lowercase hex, while the published hash
    // may not be lowercase.
    if (sha1 != null && !sha1.isEmpty() && !sha1.equalsIgnoreCase(sha1(bytes))) {
      throw new IOException("Downloaded file did not match its published checksum");
    }
    return bytes;
  }

  /** The game's {@code mods/} directory, created if it doesn't exist yet. */
  public static Path modsDirectory() throws IOException {
    Path mods = FabricLoader.getInstance().getGameDir().resolve("mods");
    Files.createDirectories(mods);
    return mods;
  }

  /**
   * Writes {@code bytes} into {@code mods/} under a sanitised {@code fileName} and returns the
   * final path. A {@code .jar} extension is appended when missing.
   */
  public static Path writeToMods(byte[] bytes, String fileName) throws IOException {
    return writeStaged(modsDirectory().resolve(safeFileName(fileName)), bytes);
  }

  /**
   * Writes {@code bytes} to {@code target}: stages to {@code target + ".part"} then moves it over
   * the real name in one step, replacing any existing file. On failure the {@code .part} is
   * removed and {@code target} is untouched.
   *
   * @return {@code target}
   */
  public static Path writeStaged(Path target, byte[] bytes) throws IOException {
    // The part file sits beside the target in the same directory, so the real name never holds a
    // half-written file.
    Path part = target.resolveSibling(target.getFileName() + ".part");
    try {
      Files.write(part, bytes);
      // REPLACE_EXISTING lets a re-download under the same file name overwrite the earlier copy.
      Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
      return target;
    } catch (IOException e) {
      try {
        Files.deleteIfExists(part);
      } catch (IOException ignored) {
        // Best-effort cleanup; the original failure is what matters
      }
      // The original exception is rethrown after cleanup, and a failed delete is swallowed so it
      // can't mask it.
      throw e;
    }
  }

  /** Strips any directory component and guarantees a {@code .jar} extension. */
  public static String safeFileName(String raw) {
    // Keeps only the last path element, so "../../x.jar" becomes "x.jar".
    String name = Path.of(raw).getFileName().toString();
    // The extension test ignores case, so "Mod.JAR" is kept as it is while "mod" becomes
    // "mod.jar".
    return name.toLowerCase(Locale.ROOT).endsWith(".jar") ? name : name + ".jar";
  }

  /** True when {@code url} is a real host that is {@code cdn.modrinth.com} or under {@code .modrinth.com}. */
  private static boolean isModrinthCdn(String url) {
    try {
      String host = URI.create(url).getHost();
      return host != null
          && (host.equalsIgnoreCase("cdn.modrinth.com")
              || host.toLowerCase(Locale.ROOT).endsWith(".modrinth.com"));
    } catch (RuntimeException e) {
      // A malformed URL counts as a foreign host rather than throwing.
      return false;
    }
  }

  private static String sha1(byte[] bytes) throws IOException {
    byte[] digest;
    try {
      digest = MessageDigest.getInstance("SHA-1").digest(bytes);
    } catch (Exception e) {
      throw new IOException("SHA-1 is unavailable on this JVM", e);
    }
    StringBuilder hex = new StringBuilder(digest.length * 2);
    for (byte b : digest) {
      // Masking with 0xF stops negative bytes from sign-extending. Byte 0xAB gives "ab", and every
      // byte yields exactly two digits.
      hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return hex.toString();
  }
}
