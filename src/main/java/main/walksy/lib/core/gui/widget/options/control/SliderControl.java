package main.walksy.lib.core.gui.widget.options.control;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.AbstractTextEditWidget;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * A reusable value slider: a rounded gray track, an accent fill sized to the live knob's centre x,
 * an accent knob with a press squash, and an optional value field at the right edge. It owns the
 * drag/snap/knob/focus state and the geometry; the host widget owns its bounds and interaction
 * dispatch, calling the event forwarders and {@link #extractInRow} from its own handlers.
 *
 * <p>Two presets via {@link Metrics}: {@link Metrics#row()} (the {@code OptionRowWidget} slider) and
 * {@link Metrics#popover()} (the compact table-row slider). All geometry comes from the metrics.
 */
public final class SliderControl {

	/** Geometry/colour settings for one slider presentation; see {@link #row()} and {@link #popover()}. */
	public record Metrics(float knobWidthRatio, float knobRestWidthRatio, float knobRestH, float knobPressH, float trackH, float valueReserve,
						  float valueGap, float fieldHeightRatio, float labelSize, float fieldTextSize, float fieldTextInset, int textColor, int maxFieldLength,
						  boolean allowDecimalAndSign, float fieldCapHeight) {

		/**
		 * Fraction of the text size treated as cap height when centring field text; used by the
		 * constructor that omits fieldCapHeight.
		 */
		public static final float DEFAULT_CAP_HEIGHT = 0.70f;

		public Metrics(float knobWidthRatio, float knobRestWidthRatio, float knobRestH, float knobPressH, float trackH, float valueReserve,
					   float valueGap, float fieldHeightRatio, float labelSize, float fieldTextSize, float fieldTextInset, int textColor, int maxFieldLength,
					   boolean allowDecimalAndSign) {
			this(knobWidthRatio, knobRestWidthRatio, knobRestH, knobPressH, trackH, valueReserve, valueGap, fieldHeightRatio, labelSize, fieldTextSize,
					fieldTextInset, textColor, maxFieldLength, allowDecimalAndSign, DEFAULT_CAP_HEIGHT);
		}

		public Metrics withFieldCapHeight(float capHeight) {
			return new Metrics(this.knobWidthRatio, this.knobRestWidthRatio, this.knobRestH, this.knobPressH, this.trackH, this.valueReserve,
					this.valueGap, this.fieldHeightRatio, this.labelSize, this.fieldTextSize, this.fieldTextInset, this.textColor,
					this.maxFieldLength, this.allowDecimalAndSign, capHeight);
		}

		/** The settings {@code OptionRowWidget} slider geometry: width-filling track, padded field text. */
		public static Metrics row() {
			return new Metrics(1.55f, 1.70f, 12f, 19f, 4f, 34f, 4f, 0.72f,
					0f, 11f, 4f, OptionRowWidget.LABEL_COLOR(), 16, true);
		}

		/** The compact table-row geometry: small bare track, ~28px field, digit-only text. */
		public static Metrics popover() {
			return new Metrics(1.55f, 1.70f, 10f, 17f, 4f, 28f, 4f, 0.56f, 9f, 9f, 3f, Theme.get().label(), 3, false);
		}
	}

	private final DoubleSupplier value;
	private final double min;
	private final double max;
	private final double increment;
	private final DoubleConsumer onChange;

	private final boolean hasField;
	private final DoubleFunction<String> formatter;
	private final Metrics metrics;
	private final float uiScale;

	/** Availability defaults to enabled. */
	private float availFade = 1f;

	/** Disabled-field dim: the value-field alpha passed to {@link AbstractTextEditWidget#setAlpha} fades to 40%
	 * with the whole slider, so its text dims instead of staying full-brightness inside a disabled slider. */
	private static final float DISABLED_FIELD_DIM = 0.40f;

	private final GlassStyle trackStyle;
	private final GlassStyle fillStyle;
	private final GlassStyle fieldStyle;
	private final LiquidKnob knob;
	private final ValueField field;

	private boolean dragging;
	/**
	 * Raw, unsnapped track position (0..1) under the mouse; only the value passed to onChange is
	 * snapped.
	 */
	private float dragT;

	/** Track hit/visual bounds in row-local space, refreshed by {@link #extractInRow}. */
	private float x0;
	private float x1;
	private float y;
	private float h;

	/**
	 * fadeKeyBase takes four keys: track +0, fill +1, knob +2, field +3.
	 */
	public SliderControl(DoubleSupplier value, double min, double max, double increment, long fadeKeyBase, DoubleConsumer onChange,
						 boolean hasField, DoubleFunction<String> formatter, Metrics metrics, float uiScale, Integer layerBase) {
		this.value = value;
		this.min = min;
		this.max = max;
		this.increment = increment;
		this.onChange = onChange;
		this.hasField = hasField;
		this.formatter = formatter;
		this.metrics = metrics;
		this.uiScale = uiScale;

		this.trackStyle = LiquidKnob.grayTrackStyle().fadeKey(fadeKeyBase);
		this.fillStyle = LiquidKnob.accentFillStyle().fadeKey(fadeKeyBase + 1);
		this.fieldStyle = SearchBar.defaultStyle().fadeKey(fadeKeyBase + 3);
		// With a layer base, track, fill, knob and field stack at base +0, +1, +2 and +3.
		if (layerBase != null) {
			this.trackStyle.layer(layerBase);
			this.fillStyle.layer(layerBase + 1);
			this.fieldStyle.layer(layerBase + 3);
		}
		// Without a layer base the knob uses a fixed default layer; otherwise it sits between fill and field.
		int knobLayer = layerBase != null ? layerBase + 2 : 12;
		this.knob = new LiquidKnob((float) value01(value.getAsDouble()), metrics.knobWidthRatio(), uiScale, fadeKeyBase + 2, knobLayer)
				.restWidthRatio(metrics.knobRestWidthRatio());
		// The field is null without hasField, so every field accessor below checks hasField first.
		this.field = hasField ? new ValueField() : null;
	}

	// ---- Value mapping & hit geometry ----

	private double value01(double v) {
		// A range where max is not above min maps every value to 0. Example: min 0, max 20, v 5
		// gives 0.25.
		return max > min ? Mth.clamp((v - min) / (max - min), 0.0, 1.0) : 0.0;
	}

	private double snap(double raw) {
		double clamped = Math.max(min, Math.min(max, raw));
		// A non-positive increment turns snapping off, leaving only the clamp.
		if (increment <= 0.0) return clamped;
		// Rounds to the nearest step counted from min. Example: min 0, increment 3, raw 8 gives 3
		// steps, so 9.
		long steps = Math.round((clamped - min) / increment);
		// Clamped again because the rounded step can pass max. Example: min 0, max 10, increment
		// 4, raw 10 gives 3 steps, so 12, clamped to 10.
		return Math.max(min, Math.min(max, min + steps * increment));
	}

	private double fromT(float t) {
		return snap(min + Mth.clamp(t, 0f, 1f) * (max - min));
	}

	/** Active knob travel, inset by the resting knob half-width, in row-local x. */
	private float travelMin() {
		// The knob centre stops half a resting knob width inside each track end. With row()
		// metrics at uiScale 1 that is 12 * 1.55 / 2 = 9.3 px.
		return x0 + metrics.knobRestH() * metrics.knobWidthRatio() * uiScale / 2f;
	}

	private float travelMax() {
		return x1 - metrics.knobRestH() * metrics.knobWidthRatio() * uiScale / 2f;
	}

	private float tAt(double mouseX) {
		float min = travelMin();
		float max = travelMax();
		// A mouse beyond either travel end pins t to 0 or 1, so dragging past the track commits
		// min or max.
		return Mth.clamp((float) ((mouseX - min) / (max - min)), 0f, 1f);
	}

	public boolean isOverTrack(double mouseX, double mouseY) {
		return mouseX >= x0 && mouseX <= x1 && mouseY >= y && mouseY <= y + h;
	}

	public boolean isOverField(double mouseX, double mouseY) {
		return hasField && mouseX >= field.getX() && mouseX < field.getX() + field.getWidth()
				&& mouseY >= field.getY() && mouseY < field.getY() + field.getHeight();
	}

	public boolean isDragging() {
		return dragging;
	}

	// ---- Drag lifecycle (hosts own the capture click + mouse forwarding) ----

	/** Begin a drag grabbed at {@code mouseX} (row-local) and commit the snapped value immediately. */
	public void startDrag(double mouseX) {
		this.dragging = true;
		this.dragT = tAt(mouseX);
		// The click itself already commits a value, before any movement.
		onChange.accept(fromT(dragT));
	}

	/** Update the in-flight drag's position and commit the snapped value. */
	public void dragTo(double mouseX) {
		dragT = tAt(mouseX);
		onChange.accept(fromT(dragT));
	}

	/** Drop the drag; the knob then follows the true value again. */
	public void release() {
		dragging = false;
	}

	// ---- Field interaction ----

	public boolean isFieldFocused() {
		return hasField && field.isFocused();
	}

	public void setFieldFocused(boolean focused) {
		if (hasField) field.setFocused(focused);
	}

	public void fieldClicked(MouseButtonEvent event, boolean doubleClick) {
		if (hasField) field.onClick(event, doubleClick);
	}

	public boolean fieldDragged(MouseButtonEvent event, double dragX, double dragY) {
		return hasField && field.mouseDragged(event, dragX, dragY);
	}

	public boolean fieldKeyPressed(KeyEvent event) {
		return hasField && field.keyPressed(event);
	}

	public boolean fieldCharTyped(CharacterEvent event) {
		return hasField && field.charTyped(event);
	}

	// ---- Rendering ----

	/** Gray track, then the knob, then the accent fill sized to the knob's centre x. */
	private void extractTrackFillKnob(WLGraphics2D graphics, float dt, float x0, float trackY, float trackX1, float trackH, float alpha) {
		graphics.glass().dimensions(x0, trackY, (trackX1 - x0), trackH)
				.cornerRadius(trackH / 2f)
				.style(trackMaterial().scaled(uiScale).opacity(alpha))
				.extract();

		// While dragging, the knob follows the raw mouse position, not the snapped value, so it
		// moves smoothly between increments.
		float knobTarget = dragging ? dragT : (float) value01(value.getAsDouble());
		knob.extract(graphics, dt, knobTarget, dragging, dragging, travelMin(), travelMax(), trackY + trackH / 2f,
				metrics.knobRestH() * uiScale, metrics.knobPressH() * uiScale, alpha);

		// The fill's right edge is the knob's live on-screen centre x; its left edge is fixed at the track start.
		float fillW = travelMin() + (travelMax() - travelMin()) * Mth.clamp(knob.position01(), 0f, 1f) - x0;
		graphics.glass().dimensions(x0, trackY, Math.max(0f, fillW), trackH)
				.cornerRadius(trackH / 2f)
				.style(fillMaterial().scaled(uiScale).opacity(alpha))
				.extract();
	}

	/** Sets the inactive availability fade applied to the track, fill, and knob. */
	public void setAvailability(float amount) {
		this.availFade = Math.max(0f, Math.min(1f, amount));
		this.knob.setAvailability(this.availFade);
	}

	/** Track material that lerps from the inactive build to the active material with availability;
	 * fully active returns the cached instance so active frames add no allocation. */
	private GlassStyle trackMaterial() {
		// Values within 0.001 of fully active or fully inactive skip the lerp.
		if (this.availFade >= 0.999f) return this.trackStyle;
		GlassStyle off = GlassStyle.inactive(this.trackStyle).tint(Theme.get().trackFillSolid(), Theme.tintAlpha(0.90f));
		GlassStyle blend = this.availFade <= 0.001f ? off : GlassStyle.lerp(off, this.trackStyle, this.availFade);
		// The blended style keeps the cached style's layer and fade key, so it stacks and fades in
		// the same slot.
		blend.layer(this.trackStyle.getLayer());
		if (this.trackStyle.hasFadeKey()) blend.fadeKey(this.trackStyle.getFadeKey());
		return blend;
	}

	private GlassStyle fillMaterial() {
		if (this.availFade >= 0.999f) return this.fillStyle;
		GlassStyle off = GlassStyle.inactive(this.fillStyle).tint(Theme.get().trackFillSolid(), Theme.tintAlpha(0.90f));
		GlassStyle blend = this.availFade <= 0.001f ? off : GlassStyle.lerp(off, this.fillStyle, this.availFade);
		blend.layer(this.fillStyle.getLayer());
		if (this.fillStyle.hasFadeKey()) blend.fadeKey(this.fillStyle.getFadeKey());
		return blend;
	}

	/**
	 * Extract track + field for a row occupying {@code [x0, x1] x [rowY, rowY + rowHeight]}.
	 *
	 * @param alpha the row's effective alpha, already combined by the host
	 */
	public void extractInRow(WLGraphics2D graphics, float dt, float x0, float x1, float rowY, float rowHeight, float alpha,
							 int mouseX, int mouseY, float delta) {
		// Example: x1 200 with row() metrics at uiScale 1 ends the track at 166. The field then
		// starts at 170 (gap 4) and is 30 px wide.
		float trackX1 = x1 - metrics.valueReserve() * uiScale;
		float trackH = metrics.trackH() * uiScale;
		float trackY = rowY + (rowHeight - trackH) / 2f;
		// Track hit and fill geometry ends at the field start: the field owns its own band, so
		// a click/drag inside it hits the field rather than seeking the slider.
		this.x0 = x0;
		this.x1 = trackX1;
		this.y = rowY;
		this.h = rowHeight;

		extractTrackFillKnob(graphics, dt, x0, trackY, trackX1, trackH, alpha);

		// Value field at the right edge.
		float fieldX0 = trackX1 + metrics.valueGap() * uiScale;
		float fieldX1 = x1;
		float fieldH = rowHeight * metrics.fieldHeightRatio();
		float fieldY0 = rowY + (rowHeight - fieldH) / 2f;
		extractField(graphics, mouseX, mouseY, delta, fieldX0, fieldY0, fieldX1 - fieldX0, fieldH, alpha);
	}

	private void extractField(WLGraphics2D graphics, int mouseX, int mouseY, float delta,
							  float fieldX0, float fieldY0, float fieldW, float fieldH, float alpha) {
		if (!hasField) return;
		field.setX(Math.round(fieldX0));
		field.setY(Math.round(fieldY0));
		field.setWidth(Math.round(fieldW));
		field.setHeight(Math.round(fieldH));
		// While focused, the text is not overwritten, so a value being typed is not replaced each
		// frame.
		if (!field.isFocused()) field.setValue(formatter.apply(value.getAsDouble()));
		// Dim the field's alpha with the slider's availability so the text fades with the track.
		field.setAlpha(alpha * (DISABLED_FIELD_DIM + (1f - DISABLED_FIELD_DIM) * availFade));
		graphics.widget(field, mouseX, mouseY, delta);
	}

	// ---- Value field ----

	/** The slider's value {@link AbstractTextEditWidget}: glass container, caret/selection, vertically centred text. */
	private final class ValueField extends AbstractTextEditWidget {

		ValueField() {
			// The bounds are placeholders; extractField sets the real position and size every
			// frame.
			super(0, 0, 1, 1);
			setMaxLength(metrics.maxFieldLength());
		}

		@Override
		protected void insertText(String raw) {
			StringBuilder filtered = new StringBuilder(raw.length());
			boolean allowDecimalAndSign = metrics.allowDecimalAndSign();
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				// With popover() metrics only digits pass, so '.' and '-' are dropped from typed
				// or pasted text.
				if (Character.isDigit(c) || (allowDecimalAndSign && (c == '.' || c == '-'))) filtered.append(c);
			}
			super.insertText(filtered.toString());
		}

		@Override
		protected void onTextChanged() {
			// Every text change that parses commits at once, snapped and clamped into [min, max].
			String text = getValue().replaceAll("[^0-9.+-]", "");
			// Partial entries such as "-" or "." are left uncommitted, keeping the last value
			// until a number forms.
			if (text.isEmpty() || text.equals("-") || text.equals(".") || text.equals("-.")) return;
			double parsed;
			try {
				parsed = Double.parseDouble(text);
			} catch (NumberFormatException ignored) {
				return;
			}
			onChange.accept(snap(parsed));
		}

		@Override
		protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float partialTicks) {
			// Nothing to draw once the field has fully faded out.
			float alpha = Math.max(0f, Math.min(1f, getAlpha()));
			if (alpha <= 0.001f) {
				return;
			}

			float dt = WLRenderSystem.frameDeltaSeconds();
			extractFieldGlass(graphics, fieldStyle, alpha, uiScale, dt);

			float inset = metrics.fieldTextInset() * uiScale;
			float textStartX = getX() + inset;
			float innerWidth = Math.max(4f, getWidth() - inset * 2f);
			// Text size is capped at 55% of the field height, so short fields shrink the text.
			float size = Math.min(metrics.fieldTextSize() * uiScale, getHeight() * 0.55f);

			String visible = layoutText(textStartX, innerWidth, size);
			// Visually centre the cap height in the fixed-height field.
			float capHeight = size * metrics.fieldCapHeight();
			float baseline = getY() + getHeight() / 2f + capHeight * 0.5f;
			float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size);
			if (!visible.isEmpty()) {
				Fonts.SFPRO_DISPLAY.extract(graphics, visible, textStartX, textTop, size, ColorUtils.withAlpha(metrics.textColor(), alpha));
			}
			extractCaretAndSelection(graphics, "", textStartX, size, alpha, uiScale);
		}

		@Override
		public boolean keyPressed(KeyEvent event) {
			if (handleCommonKeyPress(event)) return true;
			if (!isFocused() || !active) return false;
			// These key codes leave the field.
			switch (event.key()) {
				case 40, 41, 88 -> {
					setFocused(false);
					return true;
				}
			}
			return false;
		}

	}

}
