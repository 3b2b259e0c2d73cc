/*
 * Builds the two-page log view from the changes the logger recorded this session, and keeps the
 * result until the logger's revision moves. config() compares that revision with the one last
 * built and only then calls build(). build() sorts the changes into Mods and WalksyLib lists by
 * their library flag, and category() turns each list into a group of buttons. Clicking a change
 * copies it to the clipboard through copy().
 */
package main.walksy.lib.core.config.internal;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.AvailabilityMode;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.utils.log.InternalLog;

import net.minecraft.client.Minecraft;

/**
 * The logs page: this session's changes, split into mod changes and WalksyLib's own.
 */
public final class LogsConfig {
    public static final String CATEGORY = "WalksyLib";
    public static final String PAGE = "Logs";

    private static final String MODS_CATEGORY = "Mods";

    private Config config;
    private int builtRevision = -1;

    /** Rebuilt only when the logger's revision has changed. */
    public Config config() {
        // The revision is read before the changes are fetched and is stored as builtRevision, so
        // the next call can tell whether anything new was logged.
        int revision = WalksyLib.getLogger().revision();

        // The null check forces the first build even if the logger's revision happens to equal the
        // initial -1.
        if (config == null || builtRevision != revision) {
            builtRevision = revision;
            config = build(WalksyLib.getLogger().changes());
        }

        return config;
    }

    private Config build(List<InternalLog> changes) {
        List<InternalLog> mods = new ArrayList<>();
        List<InternalLog> walksyLib = new ArrayList<>();

        // A change flagged library() goes to the WalksyLib page, and any other change goes to
        // Mods. Each list keeps the order the logger returned.
        for (InternalLog change : changes) {
            (change.library() ? walksyLib : mods).add(change);
        }

        return Config.builder()
                .path(PathUtils.ofLibraryDir("walksylib"))
                .sharedFile()
                .category(category(MODS_CATEGORY, mods, "Anything you change in a mod's options is listed here"))
                .category(category("WalksyLib", walksyLib, "Changes to WalksyLib's own pages"))
                .build();
    }

    private Category category(String name, List<InternalLog> changes, String empty) {
        // The group title carries this page's own count. For example, three changes give "3
        // Changes This Session".
        OptionGroup.Builder group = OptionGroup.builder(heading(changes.size()));

        if (changes.isEmpty()) {
            // A greyed-out placeholder rather than a blank page.
            group.option(Options.ofButton("Nothing changed yet", () -> { })
                    .availability(() -> false, "", AvailabilityMode.GRAY_OUT)
                    .description(OptionDescription.ofText(() -> empty))
                    .build());
        } else {
            for (InternalLog change : changes) {
                // change::detail is passed as a supplier, so the description is read from the
                // change whenever it is asked for.
                group.option(Options.ofButton(change.summary(), () -> copy(change))
                        .description(OptionDescription.ofText(change::detail))
                        .build());
            }
        }

        return Category.builder(name).library()
                .group(group.build())
                .build();
    }

    private String heading(int count) {
        // No count is shown when nothing changed, and one change uses the singular form.
        if (count == 0) {
            return "This Session";
        }

        return count == 1 ? "1 Change This Session" : count + " Changes This Session";
    }

    /** Puts a change on the clipboard. */
    private void copy(InternalLog change) {
        var client = Minecraft.getInstance();
        // If there is no client or keyboard handler, nothing is copied. Otherwise the clipboard
        // gets the detail, two spaces, then the summary.
        if (client != null && client.keyboardHandler != null) {
            client.keyboardHandler.setClipboard(change.detail() + "  " + change.summary());
        }
    }
}
