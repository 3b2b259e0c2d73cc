package main.walksy.lib.core.mods.remote;

import org.jetbrains.annotations.Nullable;

/**
 * One suggested mod, resolved against Modrinth.
 *
 * <p>Either {@link Status#AVAILABLE}, with everything needed to download it, or
 * {@link Status#NOT_UPDATED}, with a reason instead of a download.
 */
public final class ModSuggestion {

    /** Where a suggestion stands once resolved. */
    public enum Status {
        /** Can be fetched right now; carries everything needed to download it. */
        AVAILABLE,
        /** Not offered, for a reason carried in {@link #reason()} rather than a download. */
        NOT_UPDATED
    }

    private final String projectId;
    private final String slug;
    private final String title;
    private final String summary;
    @Nullable
    private final String iconUrl;
    private final Status status;

    // Present only when status == AVAILABLE, and null otherwise.
    @Nullable
    private final String versionNumber;
    @Nullable
    private final String fileName;
    @Nullable
    private final String downloadUrl;
    /**
     * May be null even for an AVAILABLE suggestion, since available() accepts a null sha1.
     */
    @Nullable
    private final String sha1;

    /**
     * Never null: available() passes an empty string, and notUpdated() passes the caller's reason.
     */
    private final String reason;

    /**
     * Private so only the two factories build instances; they keep the download fields consistent
     * with status.
     */
    private ModSuggestion(String projectId, String slug, String title, String summary,
                          @Nullable String iconUrl, Status status, @Nullable String versionNumber,
                          @Nullable String fileName, @Nullable String downloadUrl, @Nullable String sha1,
                          String reason) {
        this.projectId = projectId;
        this.slug = slug;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.status = status;
        this.versionNumber = versionNumber;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.sha1 = sha1;
        this.reason = reason;
    }

    /** Something downloadable, with everything needed to fetch it already attached. */
    static ModSuggestion available(String projectId, String slug, String title, String summary,
                                   @Nullable String iconUrl, String versionNumber, String fileName,
                                   String downloadUrl, @Nullable String sha1) {
        // An AVAILABLE suggestion always carries an empty reason.
        return new ModSuggestion(projectId, slug, title, summary, iconUrl, Status.AVAILABLE,
                versionNumber, fileName, downloadUrl, sha1, "");
    }

    /** A mod that is not offered, and why. Carries no download. */
    static ModSuggestion notUpdated(String projectId, String slug, String title, String summary,
                                    @Nullable String iconUrl, String reason) {
        // All four download fields are null here, which is what downloadUrl() and the rest return
        // for NOT_UPDATED.
        return new ModSuggestion(projectId, slug, title, summary, iconUrl, Status.NOT_UPDATED,
                null, null, null, null, reason);
    }

    /** Modrinth's project id. */
    public String projectId() {
        return this.projectId;
    }

    /** The project's URL segment. */
    public String slug() {
        return this.slug;
    }

    public String title() {
        return this.title;
    }

    public String summary() {
        return this.summary;
    }

    /** Modrinth's icon, when it has one. */
    @Nullable
    public String iconUrl() {
        return this.iconUrl;
    }

    public Status status() {
        return this.status;
    }

    /** Whether this can be fetched right now. */
    public boolean isAvailable() {
        return this.status == Status.AVAILABLE;
    }

    @Nullable
    public String versionNumber() {
        return this.versionNumber;
    }

    @Nullable
    public String fileName() {
        return this.fileName;
    }

    /** The jar itself. Null unless {@link #isAvailable()} is true. */
    @Nullable
    public String downloadUrl() {
        return this.downloadUrl;
    }

    @Nullable
    public String sha1() {
        return this.sha1;
    }

    /** Why the suggestion is not offered; empty for an available one. */
    public String reason() {
        return this.reason;
    }

    /** This mod's page on Modrinth. */
    public String pageUrl() {
        // Built from the slug alone and always under /mod/.
        return "https://modrinth.com/mod/" + this.slug;
    }
}
