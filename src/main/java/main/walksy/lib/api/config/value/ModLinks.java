package main.walksy.lib.api.config.value;

/**
 * The value of a read-only "Used by" row: it carries nothing, the row lists the mods that use the
 * global teams.
 */
public final class ModLinks {

    /**
     * The only instance; the private constructor keeps it that way.
     */
    public static final ModLinks INSTANCE = new ModLinks();

    private ModLinks() {
    }
}
