package main.walksy.lib.api.config.option;

/**
 * How an unavailable option should appear in the GUI.
 */
public enum AvailabilityMode {

    /**
     * The option stays visible but is drawn dimmed and cannot be edited
     */
    GRAY_OUT,
    /** The option is not drawn at all. */
    HIDE
}
