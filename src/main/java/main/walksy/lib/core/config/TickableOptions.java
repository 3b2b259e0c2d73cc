package main.walksy.lib.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.value.Tickable;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.mods.ModEntryPointList;

/**
 * Ticks every {@link Tickable} option value in every registered config source.
 */
public final class TickableOptions {

    /**
     * Suppliers are asked on every tick, so a config built after collect is still picked up.
     */
    private final List<Supplier<Config>> sources = new ArrayList<>();

    /**
     * The values already ticked in the current pass, compared by identity, so a value reached through
     * more than one config is ticked only once.
     */
    private final Set<Tickable> ticked = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Rebuilds the source list from the mods in {@code modEntryPointList}.
     */
    public void collect(ModEntryPointList modEntryPointList) {
        // Replaces the whole list, including sources added through add.
        sources.clear();
        for (Mod mod : modEntryPointList.getMods()) {
            sources.add(mod::getConfig);
        }
    }

    /**
     * Adds one more config source; a later {@link #collect} drops it again.
     */
    public void add(Supplier<Config> source) {
        sources.add(source);
    }

    public void tick() {
        // Cleared at the start of every pass, so each value is ticked once per pass, not once
        // ever.
        ticked.clear();

        for (Supplier<Config> source : sources) {
            final Config config = source.get();
            // A source with no config yet is skipped, not treated as an error.
            if (config == null) continue;

            config.options().forEach(option -> {
                final Object value = option.getValue();
                // add returns false for a value already ticked in this pass through another
                // config.
                if (value instanceof Tickable tickable && ticked.add(tickable)) {
					tickable.tick();
				}
            });
        }
    }
}
