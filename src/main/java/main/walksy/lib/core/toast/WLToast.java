package main.walksy.lib.core.toast;

import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.core.render.texture.Icons;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Builder-style description of a single toast. Apps construct one via a static factory
 * ({@link #of}) and chain only the setters they care about; everything has a sensible
 * default so a one-liner like {@code WLToast.of("Saved").success()} works.
 * <p>
 * Optional body content can be attached with {@link #content(ToastContent)}, and
 * {@link #onDismissed(Runnable)} runs a callback once the toast is dismissed.
 */
public final class WLToast {
	/**
	 * Lower bound for toast lifetime: seconds(float) clamps anything smaller up to this value.
	 */
	public static final float STICKY = 0f;
	/** Default lifetime in seconds when none is specified. */
	static final float DEFAULT_SECONDS = 5.0f;

	private String title;
	private @Nullable String message;
	private @Nullable ToastIcon icon;
	private @Nullable ToastContent content;
	private ToastLevel level = ToastLevel.PLAIN;
	private @Nullable Integer accent;
	private float seconds = DEFAULT_SECONDS;
	private @Nullable Object id;
	private @Nullable Runnable onDismissed;

	/**
	 * Lazily resolved icon cache. icon(...) and level(...) clear the flag, so the cache never
	 * outlives the values it was built from.
	 */
	private @Nullable ToastIcon resolvedIcon;
	private boolean iconResolved;

	private WLToast(String title) {
		// A null title becomes "" so getTitle() never returns null.
		this.title = title == null ? "" : title;
	}

	/** A title-only toast, e.g. {@code WLToast.of("Settings reset")}. */
	public static WLToast of(String title) {
		return new WLToast(title);
	}

	/** A title plus body-text message. */
	public static WLToast of(String title, String message) {
		return new WLToast(title).message(message);
	}

	/** Sets the toast title. */
	public WLToast title(String value) {
		this.title = value == null ? "" : value;
		return this;
	}

	/** Sets a plain-text message rendered under the title. Cleared with {@code null} or blank text. */
	public WLToast message(@Nullable String value) {
		// Blank text collapses to null, so readers only need a null check to know whether there is
		// a message.
		this.message = value == null || value.isBlank() ? null : value;
		return this;
	}

	/** Forces a specific leading icon, overriding the level's default. */
	public WLToast icon(@Nullable ToastIcon value) {
		this.icon = value;
		// The cached icon may have come from the level default, so it must be resolved again.
		this.iconResolved = false;
		return this;
	}

	/** Convenience overload accepting a {@link Icons.Icon} glyph directly. */
	public WLToast icon(Icons.Icon value) {
		return icon(ToastIcon.glyph(value));
	}

	/** Convenience overload accepting an identifier and side length directly. */
	public WLToast icon(Identifier texture, int textureSize) {
		return icon(ToastIcon.texture(texture, textureSize));
	}

	/** Convenience overload accepting an item id (e.g. {@code "minecraft:diamond_sword"}). */
	public WLToast item(String itemId) {
		return icon(ToastIcon.item(itemId));
	}

	/** Convenience overload for a HUD element icon - see {@link ToastIcon#hud}. */
	public WLToast icon(HudElement element) {
		return icon(ToastIcon.hud(element));
	}

	/** Attaches body content to the toast. */
	public WLToast content(@Nullable ToastContent value) {
		this.content = value;
		return this;
	}

	/** Sets the semantic severity, also choosing the default icon and accent. */
	public WLToast level(ToastLevel value) {
		this.level = value == null ? ToastLevel.PLAIN : value;
		// The level supplies the default icon, so a cached icon that fell back to it is now stale.
		this.iconResolved = false;
		return this;
	}

	public WLToast info() {
		return level(ToastLevel.INFO);
	}

	public WLToast success() {
		return level(ToastLevel.SUCCESS);
	}

	public WLToast warning() {
		return level(ToastLevel.WARNING);
	}

	public WLToast error() {
		return level(ToastLevel.ERROR);
	}

	/** Overrides the tab colour, otherwise derived from the level. Cleared with {@code null}. */
	public WLToast accent(@Nullable Integer argb) {
		this.accent = argb;
		return this;
	}

	/** Sets how long the toast lives, in seconds; negative values are clamped to zero. */
	public WLToast seconds(float value) {
		this.seconds = Math.max(STICKY, value);
		return this;
	}

	/**
	 * Tags the toast with an identifier so it can be replaced or dismissed later - both via
	 * {@link WLToastManager#dismiss(Object)} and by re-submitting a new toast carrying the
	 * same id, which updates the existing toast in place rather than stacking.
	 */
	public WLToast id(@Nullable Object value) {
		this.id = value;
		return this;
	}

	/**
	 * Sets a callback that fires once the toast is dismissed or retires. It does not fire when
	 * the toast is replaced by a newer one carrying the same id.
	 */
	public WLToast onDismissed(@Nullable Runnable value) {
		this.onDismissed = value;
		return this;
	}

	// ---- non-chaining accessors used by the manager and renderer --------

	public String getTitle() {
		return title;
	}

	public @Nullable String getMessage() {
		return message;
	}

	/** Resolves the effective icon, falling back to the level's default when none is set. */
	public @Nullable ToastIcon resolveIcon() {
		if (!this.iconResolved) {
			// level.icon() may be null, and that null is cached too. The separate flag tells
			// "resolved to null" apart from "not yet resolved".
			this.resolvedIcon = this.icon != null ? this.icon : this.level.icon();
			this.iconResolved = true;
		}
		return this.resolvedIcon;
	}

	public @Nullable ToastContent getContent() {
		return content;
	}

	public ToastLevel getLevel() {return level;}

	/** Resolves the effective accent, falling back to the level's default when none is set. */
	public int resolveAccent() {
		// An explicit accent wins whether it was set before or after level(...).
		return this.accent != null ? this.accent : this.level.accent();
	}

	public float getSeconds() {return seconds;}

	public @Nullable Object getId() {return id;}

	public @Nullable Runnable getOnDismissed() {return onDismissed;}

	/** Snapshot used by the manager so callers can mutate their builder afterwards safely. */
	WLToast copy() {
		// Shallow snapshot: content, id and onDismissed are shared references. The icon cache is
		// not carried over, so the copy resolves its own icon on first use.
		WLToast copy = new WLToast(this.title);
		copy.message = this.message;
		copy.icon = this.icon;
		copy.content = this.content;
		copy.level = this.level;
		copy.accent = this.accent;
		copy.seconds = this.seconds;
		copy.id = this.id;
		copy.onDismissed = this.onDismissed;
		return copy;
	}
}
