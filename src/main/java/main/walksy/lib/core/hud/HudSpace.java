package main.walksy.lib.core.hud;

import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.api.hud.HudPlacement;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.Minecraft;

/**
 * The runtime placement of one {@link HudElement}: where, how big.
 *
 * <p><b>Anchored positioning.</b> Position is stored as an anchor plus pixel offsets:
 * {@code screenX = floor((screenW - width) * anchorX) + offsetX}, clamped so the element stays
 * on-screen. Offsets are kept at half-pixel precision.
 *
 * <p>Anchors snap to the three detents 0, 0.5 and 1.
 *
 * <p>The legacy {@code {x, y}} schema (raw screen-fraction coordinates) is still READ, applied
 * against the current resolution the first time the placement is used with a real screen size.
 */
public final class HudSpace implements HudPlacement {

	private String id;
	private final String name;
	private final HudElement element;

	private float anchorX = 0.5f;
	private float anchorY = 0.5f;
	private float offsetX;
	private float offsetY;
	private float scale = 1f;

	/** Offsets within this many pixels of the anchored position snap to exactly {@code 0}. */
	private static final float SNAP = 2.5f;

	/** Loaded legacy {@code {x, y}} screen fractions, resolved against the live resolution on first use. */
	private boolean legacy;
	private float legacyX;
	private float legacyY;

	private static final float MIN_SCALE = 0.25f;
	private static final float MAX_SCALE = 8f;

	/** {@code id} is {@code null} until it is bound to an option or registered by a mod. */
	public HudSpace(String id, String name, HudElement element) {
		this.id = id;
		this.name = name;
		this.element = element;
		this.offsetX = element.defaultOffsetX();
		this.offsetY = element.defaultOffsetY();
	}

	@Override
	public String id() {
		return id;
	}

	public boolean isBound() {
		return id != null;
	}

	/** Called by {@link HudSpaces} when the element is given an id. */
	void bind(String id) {
		this.id = id;
	}

	public String name() {
		return name;
	}

	/** @see HudElement#visible() */
	@Override
	public boolean visible() {
		return element.visible();
	}

	/** The element this placement positions and draws. */
	public HudElement element() {
		return element;
	}

	/** The render scale multiplier. */
	public float scale() {
		return scale;
	}

	/** Sets the render scale, clamped to {@link #MIN_SCALE}..{@link #MAX_SCALE} and snapped to {@link HudElement#scaleStep()}. */
	public void setScale(float scale) {
		float step = element.scaleStep();
		float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		if (step > 0f) {
			// Rounds to the nearest step. Math.max(step, ...) keeps a value that rounds to zero at
			// one step, and Math.min re-applies the upper bound because rounding can go past it.
			// With step 0.5, 0.3 becomes 0.5 and 7.9 becomes 8.
			clamped = Math.min(MAX_SCALE, Math.max(step, Math.round(clamped / step) * step));
		}
		this.scale = clamped;
		// This also runs while a saved scale is loaded, which is why HudSpaces.applySaved restores
		// the dirty flag afterwards.
		WalksyLib.getInstance().getHudSpaces().markDirty();
	}

	public float anchorX() {
		resolveLegacy();
		return anchorX;
	}

	public float anchorY() {
		resolveLegacy();
		return anchorY;
	}

	public float offsetX() {
		resolveLegacy();
		return offsetX;
	}

	public float offsetY() {
		resolveLegacy();
		return offsetY;
	}

	public boolean isDefault() {
		resolveLegacy();
		// Exact float comparison holds because reset and the constructor assign these very values.
		return anchorX == 0.5f && anchorY == 0.5f
				&& offsetX == element.defaultOffsetX()
				&& offsetY == element.defaultOffsetY()
				&& scale == 1f;
	}

	public void reset() {
		// Clearing the legacy flag makes the next save write the anchored fields, not a stale
		// fraction.
		legacy = false;
		legacyX = 0;
		legacyY = 0;
		anchorX = 0.5f;
		anchorY = 0.5f;
		offsetX = element.defaultOffsetX();
		offsetY = element.defaultOffsetY();
		scale = 1f;
		WalksyLib.getInstance().getHudSpaces().markDirty();
	}

	/** Loads an anchored {@code {anchorX, anchorY, offsetX, offsetY}} placement. */
	void setAnchored(float anchorX, float anchorY, float offsetX, float offsetY) {
		this.legacy = false;
		// Loaded anchors are coarsened to the detents. Offsets are stored unclamped because
		// screenX and screenY clamp on every read.
		this.anchorX = snapAnchor(anchorX);
		this.anchorY = snapAnchor(anchorY);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** Loads a legacy {@code {x, y}} raw screen-fraction placement to resolve lazily. */
	void setLegacyFraction(float x, float y) {
		this.legacy = true;
		this.legacyX = x;
		this.legacyY = y;
	}

	/** Whether this space still holds an unresolved legacy {@code {x, y}} fraction. */
	boolean isLegacy() {
		return legacy;
	}

	float legacyX() {
		return legacyX;
	}

	float legacyY() {
		return legacyY;
	}

	/**
	 * Places the element's top-left at the given screen position. The pins are picked from the
	 * position: the nearest horizontal edge, or the centre pin, and likewise vertical.
	 */
	public void setScreenPosition(float screenX, float screenY) {
		legacy = false;
		float screenW = screenWidth();
		float screenH = screenHeight();
		float w = width();
		float h = height();
		// Clamp before picking the pin, so the anchor and offset describe where the element will
		// actually sit.
		screenX = onScreen(screenX, w, screenW);
		screenY = onScreen(screenY, h, screenH);
		anchorX = pickAnchor(screenX, w, screenW);
		anchorY = pickAnchor(screenY, h, screenH);
		// Rounded to the half-pixel, then snapped onto the pin when close enough.
		offsetX = snapToAnchor(subPixel(screenX - anchoredX(screenW, w)));
		offsetY = snapToAnchor(subPixel(screenY - anchoredY(screenH, h)));
		WalksyLib.getInstance().getHudSpaces().markDirty();
	}

	private static float snapToAnchor(float offset) {
		return Math.abs(offset) <= SNAP ? 0f : offset;
	}

	/** Rounds to the nearest half-pixel. */
	private static float subPixel(float offset) {
		// 3.3 becomes 3.5. Math.round rounds halves up, so -0.25 becomes 0.
		return Math.round(offset * 2f) / 2f;
	}

	/** Whether the element sits exactly on its anchored position, instead of floating off it. */
	public boolean isOnAnchorX() {
		resolveLegacy();
		return offsetX == 0f;
	}

	public boolean isOnAnchorY() {
		resolveLegacy();
		return offsetY == 0f;
	}

	/**
	 * Moves the element by a pixel delta from its exact current position, keeping the anchor and
	 * without snapping.
	 */
	public void nudge(float dx, float dy) {
		resolveLegacy();
		float screenW = screenWidth();
		float screenH = screenHeight();
		float w = width();
		float h = height();
		// No snapping here, so a one-pixel nudge near the pin is not pulled back onto it.
		float screenX = onScreen(anchoredX(screenW, w) + offsetX + dx, w, screenW);
		float screenY = onScreen(anchoredY(screenH, h) + offsetY + dy, h, screenH);
		// The offset is re-derived from the clamped position, so nudging past a screen edge does
		// not build up an offset that is never shown.
		offsetX = subPixel(screenX - anchoredX(screenW, w));
		offsetY = subPixel(screenY - anchoredY(screenH, h));
		WalksyLib.getInstance().getHudSpaces().markDirty();
	}

	/**
	 * Picks the pin for one axis: the start edge, the end edge, or the centre, whichever is
	 * closest. Ties resolve to the centre pin, then to the start edge.
	 */
	private static float pickAnchor(float position, float size, float screenSize) {
		float toStart = Math.abs(position);
		// The gap between the element's far edge and the screen's far edge.
		float toEnd = Math.abs(screenSize - size - position);
		float toCentre = Math.abs(position + size / 2f - screenSize / 2f);
		// Centre is tested first, so it wins any tie.
		if (toCentre <= toStart && toCentre <= toEnd) {
			return 0.5f;
		}
		return toStart <= toEnd ? 0f : 1f;
	}

	/** Clamps one axis so the element stays fully on-screen. */
	private static float onScreen(float position, float size, float screenSize) {
		float slack = screenSize - size;
		// If the element is larger than the screen, slack is negative and the range becomes
		// [slack, 0]. A 120-wide element on a 100-wide screen is held between -20 and 0.
		return Math.max(Math.min(0f, slack), Math.min(Math.max(0f, slack), position));
	}

	/** Coarsens an anchor to the three detents 0, 0.5 and 1. */
	private static float snapAnchor(float anchor) {
		// Anything up to 0.25 goes to 0, anything from 0.75 goes to 1, and the rest goes to 0.5.
		if (anchor <= 0.25f) {
			return 0f;
		}
		return anchor >= 0.75f ? 1f : 0.5f;
	}

	/**
	 * Converts a pending legacy {@code {x, y}} placement into anchored offsets against the live
	 * resolution, once the screen is larger than one pixel. Until then it stays pending.
	 */
	private void resolveLegacy() {
		if (!legacy) {
			return;
		}
		float screenW = screenWidth();
		float screenH = screenHeight();
		// screenWidth never returns less than 1, so 1 means no real window size is available yet.
		if (screenW <= 1 || screenH <= 1) {
			return;
		}
		legacy = false;
		// The fractions are the top-left position as a share of the GUI-scaled screen.
		// setScreenPosition marks the layout dirty, so the next save writes the anchored form.
		setScreenPosition(legacyX * screenW, legacyY * screenH);
	}

	/** The element's top-left in screen pixels. */
	@Override
	public float screenX() {
		resolveLegacy();
		float screenW = screenWidth();
		float w = width();
		// The stored offset may point off-screen after a resolution change. Only the returned
		// position is clamped; the offset is left as it was.
		return onScreen(anchoredX(screenW, w) + offsetX, w, screenW);
	}

	@Override
	public float screenY() {
		resolveLegacy();
		float screenH = screenHeight();
		float h = height();
		return onScreen(anchoredY(screenH, h) + offsetY, h, screenH);
	}

	private float anchoredX(float screenW, float w) {
		// Floor keeps the pin on whole pixels. A 0.5 anchor with 271 pixels of slack gives 135.
		return (float) Math.floor(anchorX * (screenW - w));
	}

	private float anchoredY(float screenH, float h) {
		return (float) Math.floor(anchorY * (screenH - h));
	}

	/** The rendered width in GUI pixels at the current {@link #scale()}, at least 1. */
	@Override
	public float width() {
		// The minimum of 1 stops a zero-size element from breaking the pin and clamp arithmetic.
		return Math.max(1f, element.width(scale));
	}

	@Override
	public float height() {
		return Math.max(1f, element.height(scale));
	}

	private static float screenWidth() {
		// The minimum of 1 keeps the size usable before the window reports one.
		return Math.max(1, Minecraft.getInstance().getWindow().getGuiScaledWidth());
	}

	private static float screenHeight() {
		return Math.max(1, Minecraft.getInstance().getWindow().getGuiScaledHeight());
	}

	public void render(WLGraphics2D graphics, boolean editing) {
		element.render(graphics, screenX(), screenY(), scale, editing);
	}
}
