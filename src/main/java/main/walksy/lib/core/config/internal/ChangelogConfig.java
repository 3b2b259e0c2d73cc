package main.walksy.lib.core.config.internal;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.AvailabilityMode;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.remote.Changelog;
import main.walksy.lib.core.platform.WLClient;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Builds the <b>WalksyLib &rarr; Changelog</b> page out of whatever the Modrinth fetcher has.
 *
 * <p>Text goes through {@link #ascii} before it is shown, so only printable ASCII reaches the GUI.
 */
public final class ChangelogConfig {
    /**
     * Page name; the category built in build() uses it as its title.
     */
    public static final String PAGE = "Changelog";

    private static final String GROUP = "Recent Updates";
    private static final int MAX_CHANGELOG_LINES = 12;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)
            .withZone(ZoneId.systemDefault());

    private Config config;
    private int builtRevision = -1;

    /** One line of a version's changelog, already cleaned up. {@code heading} marks a section. */
    public record Note(boolean heading, boolean bullet, String text) {
    }

    /**
     * Turns one version's Markdown changelog into lines it is safe to show, keeping whether each
     * line was a heading or a bullet.
     */
    public List<Note> notes(String markdown) {
        List<Note> out = new ArrayList<>();

        for (String raw : markdown.split("\\R")) {
            String line = raw.strip();

            // Skips Markdown horizontal rules such as "---" or "* * *". It needs at least three
            // characters, so blank lines fall through and are dropped by the empty check below.
            if (line.matches("[-*_\\s]{3,}")) {
                continue;
            }

            // Checked before the marker is stripped. It needs whitespace after the hashes, so "##
            // Fixes" counts as a heading and "##Fixes" does not.
            boolean heading = line.matches("#{1,6}\\s+.*");
            // The heading marker is removed before the quote marker, so "## > x" becomes "> x" and
            // keeps its ">".
            line = line.replaceFirst("^#{1,6}\\s*", "").replaceFirst("^>\\s*", "");

            boolean bullet = false;
            // Runs after the quote marker is gone, so "> - item" still counts as a bullet.
            if (line.matches("[-*+]\\s+.*")) {
                line = line.replaceFirst("^[-*+]\\s+", "");
                bullet = true;
            }

            // Drop images, keep the link text without its target, then strip HTML tags and emphasis.
            line = line.replaceAll("!\\[[^\\]]*]\\([^)]*\\)", "");
            // Must run after image removal, or "![alt](src)" would leave "!alt". For example,
            // "[docs](url)" becomes "docs".
            line = line.replaceAll("\\[([^\\]]*)]\\([^)]*\\)", "$1");
            line = line.replaceAll("<[^>]+>", "");
            // Only doubled emphasis markers and backticks are removed. A single "*" or "_" is
            // kept.
            line = line.replaceAll("\\*\\*|__|~~|`", "");
            // Strips after ascii(), so a non-breaking space it turns into a plain space at either
            // end is trimmed too.
            line = ascii(line).strip();

            if (!line.isEmpty()) {
                // A line like "## - x" ends up a bullet, not a heading; bullet wins.
                out.add(new Note(heading && !bullet, bullet, line));
            }
        }

        return out;
    }

    /** A release's publish date, in this page's format. */
    public String formatDate(Changelog.Release release) {
        // Uses the system time zone, so the shown day can differ between machines for the same
        // release.
        return DATE.format(release.published());
    }

    /** Rebuilds the page only when the changelog's revision has changed. */
    public Config config() {
        // Revision is read after ensureLoaded(), so a change that call makes is picked up by this
        // rebuild check.
        WalksyLib.getInstance().getChangelog().ensureLoaded();

        int revision = WalksyLib.getInstance().getChangelog().revision();
        if (config == null || builtRevision != revision) {
            builtRevision = revision;
            config = build();
        }

        return config;
    }

    /** True once the changelog has a newer revision than the one this page was built from. */
    public boolean isStale() {
        // False before the first build, because there is no page to be stale yet.
        return config != null && builtRevision != WalksyLib.getInstance().getChangelog().revision();
    }

    private Config build() {
        OptionGroup.Builder group = OptionGroup.builder(GROUP);

        switch (WalksyLib.getInstance().getChangelog().state()) {
            // IDLE and LOADING share one greyed-out button with a no-op action.
            case IDLE, LOADING -> group.option(Options.ofButton("Loading...", () -> { })
                    .availability(() -> false, "", AvailabilityMode.GRAY_OUT)
                    .description(OptionDescription.ofText(() -> "Fetching WalksyLib's recent updates from Modrinth."))
                    .build());
            // The error text is read each time the description is shown, not when the page is
            // built.
            case FAILED -> group.option(Options.ofButton("Try Again",
                            WalksyLib.getInstance().getChangelog()::refresh)
                    .description(OptionDescription.ofText(() -> "Could not reach Modrinth: " + WalksyLib.getInstance().getChangelog().error()))
                    .build());
            case LOADED -> addReleases(group, WalksyLib.getInstance().getChangelog().releases());
        }

        return Config.builder()
                .path(PathUtils.ofLibraryDir("walksylib"))
                .sharedFile()
                .category(Category.builder(PAGE).library()
                        .group(group.build())
                        .build())
                .build();
    }

    private void addReleases(OptionGroup.Builder group, List<Changelog.Release> releases) {
        if (releases.isEmpty()) {
            group.option(Options.ofButton("No updates yet", () -> { })
                    .availability(() -> false, "", AvailabilityMode.GRAY_OUT)
                    .description(OptionDescription.ofText(() -> "WalksyLib has not published anything on Modrinth."))
                    .build());
            return;
        }

        // Empty when the walksylib container is missing, so then no release is marked
        // "(Installed)".
        String installed = installedVersion();

        for (Changelog.Release release : releases) {
            // Each release is a button that opens its version page.
            String label = release.versionNumber().equals(installed)
                    ? release.versionNumber() + "  (Installed)"
                    : release.versionNumber();

            // Built once per page build; the description lambda returns this same string.
            String description = describe(release);

            group.option(Options.ofButton(label,
                            () -> WLClient.openUri(WalksyLib.getInstance().getChangelog().versionUrl(release)))
                    .description(OptionDescription.ofText(() -> description))
                    .build());
        }

        group.option(Options.ofButton("View Full Changelog",
                        () -> WLClient.openUri(WalksyLib.getInstance().getChangelog().changelogUrl()))
                .build());
    }

    /** The version type, publish date, game versions, then the first lines of the changelog. */
    private String describe(Changelog.Release release) {
        StringBuilder text = new StringBuilder()
                .append(typeName(release.type())).append(", ")
                .append(DATE.format(release.published()));

        if (!release.gameVersions().isEmpty()) {
            text.append(", for Minecraft ").append(String.join(", ", release.gameVersions()));
        }

        List<String> lines = plainText(release.changelog());
        if (lines.isEmpty()) {
            text.append("\nNo changelog was written for this version.");
            return text.toString();
        }

        // Caps the preview at MAX_CHANGELOG_LINES. For example, 20 lines show 12 plus the "read
        // the rest" note; exactly 12 show no note.
        int shown = Math.min(lines.size(), MAX_CHANGELOG_LINES);
        for (int i = 0; i < shown; i++) {
            text.append('\n').append(lines.get(i));
        }

        if (lines.size() > shown) {
            text.append("\nClick to read the rest on Modrinth.");
        }

        return text.toString();
    }

    public String typeName(String type) {
        // Locale.ROOT keeps lowercasing independent of the user's locale. Any type other than beta
        // or alpha, including unknown ones, shows as "Release".
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "beta" -> "Beta";
            case "alpha" -> "Alpha";
            default -> "Release";
        };
    }

    /**
     * Reduces a Modrinth changelog to plain text: keeps the words and drops the Markdown and HTML
     * markup.
     *
     * <p>Bullet lines are returned with a leading {@code "- "}.
     */
    private List<String> plainText(String markdown) {
        List<String> lines = new ArrayList<>();

        // Same cleanup as notes(), but heading status is discarded and bullets are flattened to a
        // "- " prefix.
        for (String raw : markdown.split("\\R")) {
            String line = raw.strip();

            if (line.matches("[-*_\\s]{3,}")) {
                continue;
            }

            line = line.replaceFirst("^#{1,6}\\s*", "");
            line = line.replaceFirst("^>\\s*", "");

            boolean bullet = false;
            if (line.matches("[-*+]\\s+.*")) {
                line = line.replaceFirst("^[-*+]\\s+", "");
                bullet = true;
            }

            line = line.replaceAll("!\\[[^\\]]*]\\([^)]*\\)", "");
            line = line.replaceAll("\\[([^\\]]*)]\\([^)]*\\)", "$1");
            line = line.replaceAll("<[^>]+>", "");
            line = line.replaceAll("\\*\\*|__|~~|`", "");
            line = ascii(line).strip();

            if (!line.isEmpty()) {
                lines.add(bullet ? "- " + line : line);
            }
        }

        return lines;
    }

    /**
     * Keeps only printable ASCII, replacing common typographic characters (curly quotes, dashes,
     * bullets, ellipsis, non-breaking space, tab) with plain equivalents and dropping the rest.
     */
    private String ascii(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Works on UTF-16 chars, so both halves of a character outside the BMP are dropped.
            int c = text.charAt(i);
            // 0x20 to 0x7E is printable ASCII. Tab and other control characters fall through to
            // the switch.
            if (c >= 0x20 && c < 0x7F) {
                out.append((char) c);
            } else {
                switch (c) {
                    case '\u2018', '\u2019' -> out.append('\'');
                    case '\u201C', '\u201D' -> out.append('"');
                    case '\u2013', '\u2014', '\u2022' -> out.append('-');
                    case '\u2026' -> out.append("...");
                    case '\u00A0', '\t' -> out.append(' ');
                    default -> {
                        // Anything else outside printable ASCII is dropped.
                    }
                }
            }
        }
        return out.toString();
    }

    public String installedVersion() {
        // Returns an empty string rather than null when the walksylib container is not found.
        return FabricLoader.getInstance().getModContainer("walksylib")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }
}
