package main.walksy.lib.api.config.option.builder;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.AvailabilityMode;
import main.walksy.lib.api.config.option.EntryNameRule;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Warning;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.api.hud.HudElements;
import main.walksy.lib.core.hud.HudSpace;

/** Base state shared by every option builder; each subclass adds its type-specific fields. */
public abstract class OptionBuilder<T, SELF extends OptionBuilder<T, SELF>> {
    /**
     * The name and getter must not be null. The setter may be null, for a read-only option, and
     * the default may be null.
     */
    private final String name;
    private String saveKey;
    private String hudName;
    private HudElement hudElement;
    private HudSpace hudSpaceHandle;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final T defaultValue;
    private OptionDescription description;
    /**
     * Unless configured otherwise, an option is always available and is greyed out when
     * unavailable.
     */
    private Supplier<Boolean> availability = () -> true;
    private AvailabilityMode availabilityMode = AvailabilityMode.GRAY_OUT;
    private Supplier<Boolean> visibility;
    private String availabilityHelper = "";
    private Runnable onChange;

    protected OptionBuilder(String name, Supplier<T> getter, T defaultValue, Consumer<T> setter) {
        this.name = Objects.requireNonNull(name, "option name");
        this.getter = Objects.requireNonNull(getter, "option getter");
        this.defaultValue = defaultValue;
        this.setter = setter;
    }

    public SELF description(OptionDescription description) {
        this.description = description;
        return self();
    }

    public SELF description(String text) {
        // The text is captured once. A null text clears the description.
        return description(text == null ? null : OptionDescription.ofText(() -> text));
    }

    public SELF onChange(Runnable onChange) {
        this.onChange = onChange;
        return self();
    }

    /** Gates on a {@code Supplier<Boolean>} condition, greyed out by default. */
    public SELF availability(Supplier<Boolean> condition, String availabilityHelper) {
        // With no mode given, the default is GRAY_OUT.
        return availability(condition, availabilityHelper, AvailabilityMode.GRAY_OUT);
    }

    public SELF availability(Supplier<Boolean> condition, AvailabilityMode mode) {
        // With no helper given, an empty helper string is stored.
        return availability(condition, "", mode);
    }

    public SELF availability(Supplier<Boolean> condition, String availabilityHelper, AvailabilityMode mode) {
        this.availability = condition;
        this.availabilityHelper = availabilityHelper;
        // A null mode becomes GRAY_OUT, so availabilityMode() never returns null.
        this.availabilityMode = mode == null ? AvailabilityMode.GRAY_OUT : mode;
        return self();
    }

    public SELF availabilityMode(AvailabilityMode mode) {
        this.availabilityMode = mode == null ? AvailabilityMode.GRAY_OUT : mode;
        return self();
    }

    /** Sets a per-option visibility condition. */
    public SELF visibility(Supplier<Boolean> visible) {
        this.visibility = visible;
        return self();
    }

    /** Per-option visibility gate, or null when none was set. */
    public Supplier<Boolean> visibility() {
        return visibility;
    }

    /**
     * Each call creates a new Option from the builder's current state.
     */
    public final Option<T> build() {
        return new Option<>(this);
    }

    /**
     * The value type this builder edits. The type-specific hooks below return null (or a neutral default) unless a
     * subclass overrides them.
     */
    public abstract Class<T> valueType();

    public Warning warning() {
        return null;
    }

    public T min() {
        return null;
    }

    public T max() {
        return null;
    }

    public T increment() {
        return null;
    }

    /** Whether the color editor exposes alpha controls. */
    public boolean alphaEditable() {
        return true;
    }

    /** Whether the color editor exposes chroma controls. */
    public boolean chromaEditable() {
        return true;
    }

    /** Fixed crop-source proportion, or {@code <= 0} for a free-form source crop. */
    public float cropAspect() {
        return 0.0f;
    }

    /** Optional entries for list-backed selectors; null means the option is not list-backed. */
    public ListEntries listEntries() {
        return null;
    }

    /** Whether list entries can be reordered. */
    public boolean isReorderable() {
        return false;
    }

    /** Whether duplicate rows are permitted in string lists. */
    public boolean allowsDuplicates() {
        return false;
    }

    public boolean isContainer() {
        return false;
    }

    public Map<String, List<Option<?>>> pages() {
        return null;
    }

    public Function<String, List<OptionGroup>> pageGroupFactory() {
        return null;
    }

    public Function<String, List<Option<?>>> pageFactory() {
        return null;
    }

    public String newEntryName() {
        return null;
    }

    public boolean isNamesOnly() {
        return false;
    }

    public boolean hasReadOnlyNames() {
        return false;
    }

    public java.util.function.Consumer<String> onPageRemoved() {
        return null;
    }

    public java.util.function.BiConsumer<String, String> onPageRenamed() {
        return null;
    }

    public EntryNameRule entryNameRule() {
        return EntryNameRule.NONE;
    }

    /** The config key this option saves to. */
    public final SELF saveKey(String saveKey) {
        this.saveKey = saveKey;
        return self();
    }

    public final String saveKey() {
        return saveKey;
    }

    /**
     * Registers the option as a HUD space called {@code name}, rendered by the built-in {@link HudElement} for its
     * value type ({@link HudElements#forValue}) over the current value.
     *
     * @throws IllegalArgumentException when the value type has no built-in renderer
     */
    public final SELF hudSpace(String name) {
        // The renderer is looked up when this method is called. It is given the getter, so it
        // renders the live value.
        HudElement element = HudElements.forValue(valueType(), getter());
        if (element == null) {
            throw new IllegalArgumentException("No built-in HUD renderer for " + valueType().getSimpleName()
                    + " — pass your own HudElement to hudSpace(name, element)");
        }
        return hudSpace(name, element);
    }

    /** {@link #hudSpace(String)} plus a render gate. */
    public final SELF hudSpace(String name, BooleanSupplier visibleWhen) {
        // Order matters: hudSpace(name) sets hudElement first and then it is wrapped. Doing it the
        // other way round would wrap null. This overload throws in the same cases as
        // hudSpace(name).
        hudSpace(name);
        this.hudElement = HudElements.when(visibleWhen, this.hudElement);
        return self();
    }

    /** {@link #hudSpace(String)} with your own {@link HudElement}. */
    public final SELF hudSpace(String name, HudElement element) {
        // This leaves hudSpaceHandle unchanged. If hudSpace(HudSpace) was called earlier,
        // hudSpace() still returns that space.
        this.hudName = name;
        this.hudElement = element;
        return self();
    }

    public final String hudName() {
        return hudName;
    }

    /** The renderer registered via {@link #hudSpace}, or null when this option isn't a HUD space. */
    public final HudElement hudElement() {
        return hudElement;
    }

    /** Binds this option to a declared {@link HudSpace}, taking its name and element. */
    public final SELF hudSpace(HudSpace space) {
        // This overwrites the name and element set by any earlier hudSpace call; the last call
        // wins.
        this.hudSpaceHandle = space;
        this.hudName = space.name();
        this.hudElement = space.element();
        return self();
    }

    /** The declared space behind this option, or null when wired by name via the other {@code hudSpace} overloads. */
    public final HudSpace hudSpace() {
        return hudSpaceHandle;
    }

    public final String name() {
        return name;
    }

    public final Supplier<T> getter() {
        return getter;
    }

    public final Consumer<T> setter() {
        return setter;
    }

    public final T defaultValue() {
        return defaultValue;
    }

    public final OptionDescription description() {
        return description;
    }

    public final Supplier<Boolean> availability() {
        return availability;
    }

    public final AvailabilityMode availabilityMode() {
        return availabilityMode;
    }

    public final String availabilityHelper() {
        return availabilityHelper;
    }

    public final Runnable onChange() {
        return onChange;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }
}
