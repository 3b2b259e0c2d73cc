package main.walksy.lib.api.config.option;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.builder.BooleanOptionBuilder;
import main.walksy.lib.api.config.option.builder.ColorOptionBuilder;
import main.walksy.lib.api.config.option.builder.CroppedTextureOptionBuilder;
import main.walksy.lib.api.config.option.builder.NumberOptionBuilder;
import main.walksy.lib.api.config.option.builder.OptionPageBuilder;
import main.walksy.lib.api.config.option.builder.PageListOptionBuilder;
import main.walksy.lib.api.config.option.builder.SimpleOptionBuilder;
import main.walksy.lib.api.config.option.builder.StringListOptionBuilder;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.ModLinks;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.Preview;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.hud.HudSpace;
import main.walksy.lib.core.teams.TeamOption;

import net.minecraft.resources.Identifier;

/**
 * The catalog of option helpers. {@link #ofBoolean}, {@link #ofNumber}, {@link #ofString}, {@link #ofSelectionList},
 * {@link #ofButton}, {@link #ofModLinks} and the rest each return a typed builder; chain what you need and finish
 * with {@code .build()}.
 *
 * <pre>
 * Options.ofBoolean("HUD", () -&gt; config().hudEnabled, true, v -&gt; config().hudEnabled = v).build();
 * Options.ofNumber("Opacity", () -&gt; config().opacity, 100, v -&gt; config().opacity = v).range(0, 100, 1).build();
 * </pre>
 */
public final class Options {
    /**
     * Only static helpers live here, so the constructor is private and never called.
     */
    private Options() {
    }

    public static BooleanOptionBuilder ofBoolean(String name, Supplier<Boolean> getter, boolean defaultValue,
                                                 Consumer<Boolean> setter) {
        return new BooleanOptionBuilder(name, getter, defaultValue, setter);
    }

    /**
     * NumberOptionBuilder rejects a null default, because its value type is read from the
     * default's runtime class.
     */
    public static <T extends Number> NumberOptionBuilder<T> ofNumber(String name, Supplier<T> getter, T defaultValue,
                                                                     Consumer<T> setter) {
        return new NumberOptionBuilder<>(name, getter, defaultValue, setter);
    }

    public static SimpleOptionBuilder<String> ofString(String name, Supplier<String> getter, String defaultValue,
                                                       Consumer<String> setter) {
        // The value type is passed explicitly because the generic type is erased at runtime.
        return new SimpleOptionBuilder<>(name, getter, defaultValue, setter, String.class);
    }

    /** A plain string list option. */
    public static StringListOptionBuilder ofStringList(String name, Supplier<List<String>> getter,
                                                       List<String> defaultValue, Consumer<List<String>> setter) {
        return new StringListOptionBuilder(name, getter, defaultValue, setter);
    }

    /** A string list option backed by the given {@link ListEntries}. */
    public static StringListOptionBuilder ofSelectionList(String name, Supplier<List<String>> getter,
                                                          List<String> defaultValue, Consumer<List<String>> setter,
                                                          ListEntries entries) {
        // This is the same builder as ofStringList, with the given entries attached.
        return new StringListOptionBuilder(name, getter, defaultValue, setter).entries(entries);
    }

    public static ColorOptionBuilder ofColor(String name, Supplier<WLColor> getter, WLColor defaultValue,
                                             Consumer<WLColor> setter) {
        return new ColorOptionBuilder(name, getter, defaultValue, setter);
    }

    /**
     * The value type comes from enumClass rather than from defaultValue.
     */
    public static <E extends Enum<E>> SimpleOptionBuilder<E> ofEnum(String name, Supplier<E> getter, E defaultValue,
                                                                    Consumer<E> setter, Class<E> enumClass) {
        return new SimpleOptionBuilder<>(name, getter, defaultValue, setter, enumClass);
    }

    /** A push button whose value is {@code action}; it has no setter. */
    public static SimpleOptionBuilder<Runnable> ofButton(String name, Runnable action) {
        // The getter always returns the same action. The setter is null, so nothing is written
        // back when the button is used.
        return new SimpleOptionBuilder<>(name, () -> action, action, null, Runnable.class);
    }

    /**
     * Registers a no-op button option together with its HUD element, using {@code name} for both the option and
     * the HUD space.
     */
    public static SimpleOptionBuilder<Runnable> ofHudSpace(String name, HudElement element) {
        // The option has no behaviour of its own; what it registers is the HUD space binding. The
        // name is used both as the option's name and as the HUD space's name.
        Runnable noop = () -> {
        };
        return new SimpleOptionBuilder<>(name, () -> noop, noop, null, Runnable.class).hudSpace(name, element);
    }

    /** The {@link HudSpace} form of {@link #ofHudSpace(String, HudElement)}: name and element come from the space. */
    public static SimpleOptionBuilder<Runnable> ofHudSpace(HudSpace space) {
        Runnable noop = () -> {
        };
        // hudSpace(space) also stores the handle, so hudSpace() on this builder returns the space
        // itself rather than null.
        return new SimpleOptionBuilder<>(space.name(), () -> noop, noop, null, Runnable.class).hudSpace(space);
    }

    /** A texture picker; the value is a Minecraft {@code Identifier}. */
    public static SimpleOptionBuilder<Identifier> ofTexture(String name, Supplier<Identifier> getter,
                                                            Identifier defaultValue, Consumer<Identifier> setter) {
        return new SimpleOptionBuilder<>(name, getter, defaultValue, setter, Identifier.class);
    }

    /** A texture region picker. */
    public static CroppedTextureOptionBuilder ofCroppedTexture(String name, Supplier<CroppedTexture> getter,
                                                               CroppedTexture defaultValue, Consumer<CroppedTexture> setter) {
        return new CroppedTextureOptionBuilder(name, getter, defaultValue, setter);
    }

    /** An item inventory picker. */
    public static SimpleOptionBuilder<ItemInventory> ofInventory(String name, Supplier<ItemInventory> getter,
                                                                 ItemInventory defaultValue, Consumer<ItemInventory> setter) {
        return new SimpleOptionBuilder<>(name, getter, defaultValue, setter, ItemInventory.class);
    }

    /** A pixel-grid animation picker. */
    public static SimpleOptionBuilder<PixelGridAnimation> ofPixelGridAnimation(String name,
                                                                                Supplier<PixelGridAnimation> getter,
                                                                                PixelGridAnimation defaultValue,
                                                                                Consumer<PixelGridAnimation> setter) {
        return new SimpleOptionBuilder<>(name, getter, defaultValue, setter, PixelGridAnimation.class);
    }

    /**
     * A value option holding which page is shown; attach contents per page with
     * {@link OptionPageBuilder#page(String, Option...)}.
     */
    public static OptionPageBuilder ofPage(String name, Supplier<String> getter, String defaultValue,
                                           Consumer<String> setter) {
        return new OptionPageBuilder(name, getter, defaultValue, setter);
    }

    /**
     * A dynamic list of named sub-pages. Configure each page's options, naming, removal and rename callbacks through
     * the returned {@link PageListOptionBuilder}.
     */
    public static PageListOptionBuilder ofPageList(String name, Supplier<List<String>> getter,
                                                   List<String> defaultValue, Consumer<List<String>> setter) {
        return new PageListOptionBuilder(name, getter, defaultValue, setter);
    }

    /**
     * A pageList with one page per global team, each built by {@code perTeamOptions} from the team name.
     * Team names are read-only here.
     */
    public static PageListOptionBuilder ofTeams(Function<String, List<Option<?>>> perTeamOptions) {
        // The getter reads the global team names on every call, so the pages follow the current
        // teams. The default is an empty list and there is no setter.
        return new PageListOptionBuilder("Teams", () -> WalksyLib.getInstance().getGlobalTeams().names(), List.of(), null)
                .readOnlyNames()
                .options(perTeamOptions);
    }

    /** The group form of {@link #ofTeams(Function)}: each team's page is a list of {@link OptionGroup}s. */
    public static PageListOptionBuilder ofTeamGroups(Function<String, List<OptionGroup>> perTeamGroups) {
        return new PageListOptionBuilder("Teams", () -> WalksyLib.getInstance().getGlobalTeams().names(), List.of(), null)
                .readOnlyNames()
                .groups(perTeamGroups);
    }

    /**
     * {@link #ofTeams(Function)} built from {@link TeamOption}s: every team's page shows one option per
     * {@code perTeam} entry, and team renames and removals are forwarded to each of them.
     */
    public static PageListOptionBuilder ofTeams(TeamOption<?>... perTeam) {
        // List.of copies the array, so later changes to perTeam have no effect. It also throws if
        // any element is null.
        List<TeamOption<?>> settings = List.of(perTeam);
        return new PageListOptionBuilder("Teams", () -> WalksyLib.getInstance().getGlobalTeams().names(), List.of(), null)
                .readOnlyNames()
                .options(team -> {
                    // optionFor runs for every setting, in perTeam order, each time a team's page
                    // is built.
                    List<Option<?>> built = new ArrayList<>(settings.size());
                    for (TeamOption<?> setting : settings) built.add(setting.optionFor(team));
                    return built;
                })
                .onRenamed((from, to) -> settings.forEach(setting -> setting.renameTeam(from, to)))
                .onRemoved(team -> settings.forEach(setting -> setting.removeTeam(team)));
    }

    /** A read-only preview row. */
    public static SimpleOptionBuilder<Preview> ofPreview(String name, Preview preview) {
        // The getter always returns the same preview, and there is no setter.
        return new SimpleOptionBuilder<>(name, () -> preview, preview, null, Preview.class);
    }

    /** A read-only mod links row. */
    public static SimpleOptionBuilder<ModLinks> ofModLinks(String name) {
        // Every mod links row shares ModLinks.INSTANCE.
        return new SimpleOptionBuilder<>(name, () -> ModLinks.INSTANCE, ModLinks.INSTANCE, null, ModLinks.class);
    }

    /** A remappable key, named after the keybind itself (see {@link WLKeyMapping}). */
    public static SimpleOptionBuilder<WLKeyMapping> ofKeybind(WLKeyMapping keymapping) {
        // The option name is taken from keymapping.name().
        return ofKeybind(keymapping.name(), keymapping);
    }

    /**
     * The getter always returns this same mapping object. A setter therefore acts by rebinding the
     * mapping in place rather than replacing it.
     */
    public static SimpleOptionBuilder<WLKeyMapping> ofKeybind(String name, WLKeyMapping keymapping) {
        // Vanilla keys get no setter; other keys are rebound to the loaded key
        Consumer<WLKeyMapping> setter = keymapping.isVanilla()
                ? null
                : loaded -> keymapping.rebind(loaded.currentKey());
        return new SimpleOptionBuilder<>(name, () -> keymapping, keymapping, setter, WLKeyMapping.class);
    }
}
