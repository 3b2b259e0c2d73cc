package main.walksy.lib.core.render.perf;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.render.ContentStratum;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.msdf.MsdfFont;

/**
 * The {@link UiProfiler} readings in a panel at the top left of the screen, drawn in the dev layer
 * above everything else while the window is open.
 */
public final class PerformanceMonitorWindow {
    private static final PerformanceMonitorWindow INSTANCE = new PerformanceMonitorWindow();
    private static final int BACKGROUND = 0xD0101014;
    private static final int TEXT = 0xFFE8E8EC;
    private static final float MARGIN = 8f;

    private boolean open;

    private PerformanceMonitorWindow() {
    }

    public static PerformanceMonitorWindow get() {
        return INSTANCE;
    }

    /** Opens or closes the window; the profiler records only while it is open. */
    public void toggle() {
        this.open = !this.open;
        UiProfiler.setEnabled(this.open);
    }

    /** Queues the window into the dev layer for this frame, when open. */
    public void extract(WLGraphics2D graphics) {
        if (!this.open) {
            return;
        }
        UiProfiler.begin(UiProfiler.Section.MONITOR);
        List<String> lines = lines();
        MsdfFont font = Type.CAPTION1.regular();
        float ui = WLScreen.uiScaleFactor();
        float size = Type.CAPTION1.size() * ui;
        float lineHeight = Type.CAPTION1.lineHeight() * ui;
        float margin = MARGIN * ui;
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, font.width(line, size));
        }
        ContentStratum stratum = WLRenderSystem.contentStratum();
        TextQueueMark mark = WLRenderSystem.textMark();
        stratum.beginDev();
        try {
            graphics.fill(margin, margin, margin * 3f + width, margin * 3f + lines.size() * lineHeight,
                    BACKGROUND, null);
            for (int i = 0; i < lines.size(); i++) {
                font.extract(graphics, lines.get(i), margin * 2f, margin * 2f + i * lineHeight, size, TEXT);
            }
        } finally {
            stratum.endDev();
            WLRenderSystem.markDevText(mark);
        }
        UiProfiler.end(UiProfiler.Section.MONITOR);
    }

    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format("Frame %.2f ms   peak %.2f ms   %.0f fps", UiProfiler.frameMs(), UiProfiler.peakMs(), UiProfiler.fps()));
        lines.add(String.format("WalksyLib %.2f ms   other %.2f ms", UiProfiler.libraryCpuMs(), UiProfiler.unattributedMs()));
        for (UiProfiler.Section section : UiProfiler.Section.values()) {
            lines.add(String.format("%s   %.2f ms", section.label(), UiProfiler.sectionMs(section)));
        }
        for (UiProfiler.Counter counter : UiProfiler.Counter.values()) {
            lines.add(String.format("%s   %.1f%s", counter.label(), UiProfiler.counter(counter) * counter.scale(), counter.unit()));
        }
        return lines;
    }
}
