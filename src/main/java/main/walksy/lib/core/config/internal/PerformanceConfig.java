/*
 * Builds the single Performance page, which has one Profiling group with a button that toggles the
 * performance monitor window. It shares the library's config file under the walksylib directory.
 */
package main.walksy.lib.core.config.internal;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.core.render.perf.PerformanceMonitorWindow;

/** Builds the <b>WalksyLib &rarr; Performance</b> page. */
public final class PerformanceConfig {
    public static final String CATEGORY = "Performance";

    private Config config;

    /** Built lazily on first use. */
    public Config config() {
        // The page is built on the first call and cached. Later calls return the same instance,
        // because nothing on this page depends on changing state.
        if (config == null) {
            config = Config.builder()
                    .path(PathUtils.ofLibraryDir("walksylib"))
                    .sharedFile()
                    .category(Category.builder(CATEGORY)
                            .library()
                            .group(OptionGroup.builder("Profiling")
                                    .option(Options.ofButton("Performance Monitor",
                                                    () -> PerformanceMonitorWindow.get().toggle())
                                            .build())
                                    .build())
                            .build())
                    .build();
        }

        return config;
    }
}
