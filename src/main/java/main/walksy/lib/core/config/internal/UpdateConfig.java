package main.walksy.lib.core.config.internal;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.AvailabilityMode;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.remote.ModUpdate;
import main.walksy.lib.core.platform.WLClient;

/**
 * The "a newer WalksyLib is out" page, with buttons to install the update or open it on Modrinth.
 */
public final class UpdateConfig {
    public static final String CATEGORY = "Update";

    private Config config;

    public Config config() {
        // Built once. The update object is captured here, but availability and description are
        // lambdas that read its current state each time.
        if (config == null) {
            ModUpdate update = WalksyLib.getInstance().getModUpdates().library();
            // Captured once for the greyed-out text only. The availability check itself reads
            // blockedReason() live.
            String blocked = update.blockedReason();

            config = Config.builder()
                    .path(PathUtils.ofLibraryDir("walksylib"))
                    .sharedFile()
                    .category(Category.builder(CATEGORY)
                            .library()
                            .group(OptionGroup.builder("WalksyLib " + update.latestVersion() + " is out")
                                    .option(Options.ofButton("Install " + update.latestVersion(), update::installLatest)
                                            .availability(() -> canInstall(update),
                                                    blocked == null ? "" : blocked, // the description says whether it is downloading or installed
                                                    AvailabilityMode.GRAY_OUT)
                                            .description(OptionDescription.ofText(() -> installDescription(update)))
                                            .build())
                                    .option(Options.ofButton("View On Modrinth", () -> WLClient.openUri(update.pageUrl()))
                                            .description(OptionDescription.ofText(() -> "Opens " + update.pageUrl() + " in your browser, to read the full changelog or download it yourself."))
                                            .build())
                                    .build())
                            .build())
                    .build();
        }

        return config;
    }

    boolean canInstall(ModUpdate update) {
        // Disabled while a download runs and after one finishes. NONE and FAILED leave it enabled,
        // so a failed install can be retried.
        return update.blockedReason() == null
                && update.installState() != ModUpdate.Install.DOWNLOADING
                && update.installState() != ModUpdate.Install.DONE;
    }

    /** What happened to the last install, or an empty string if none was started. */
    String statusText(ModUpdate update) {
        return switch (update.installState()) {
            case DOWNLOADING -> "Downloading...";
            // After a finished install, its note replaces the usual description.
            case DONE -> update.installNote();
            case FAILED -> "That did not work: " + update.installError();
            case NONE -> "";
        };
    }

    /**
     * The Install button's description: the install status if there is one, else the reason it is
     * blocked, else the running version, the changelog and what installing does.
     */
    String installDescription(ModUpdate update) {
        String status = statusText(update);
        // An install status takes priority over the blocked reason, which takes priority over the
        // default text.
        if (!status.isEmpty()) {
            return status;
        }

        String blocked = update.blockedReason();
        if (blocked != null) {
            return blocked;
        }

        // For example, "You are running 1.2. <changelog> Downloads it into your mods folder; ...",
        // with the changelog left out when it is empty.
        StringBuilder text = new StringBuilder("You are running ").append(update.currentVersion()).append('.');

        // The changelog can be empty.
        if (!update.changelog().isEmpty()) {
            text.append(' ').append(update.changelog());
        }

        text.append(" Downloads it into your mods folder; it loads the next time you start the game.");
        return text.toString();
    }
}
