package main.walksy.lib.api.config.option;

/**
 * A confirmation prompt. Attach it to a boolean option with
 * {@link main.walksy.lib.api.config.option.builder.BooleanOptionBuilder#warning(Warning)}:
 * <pre>{@code
 * new Warning("Enable Teams", "Teams use groups and visibility that must be enabled.",
 *         () -> value = true, () -> value = false) }</pre>
 *
 * @param title     the prompt heading
 * @param message   the body text
 * @param onYes     runs when the user confirms
 * @param onNo      runs when the user cancels
 */
public record Warning(String title, String message, Runnable onYes, Runnable onNo) {
}
