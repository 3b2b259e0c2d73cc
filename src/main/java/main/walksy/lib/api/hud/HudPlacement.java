package main.walksy.lib.api.hud;

/**
 * Read-only placement of an on-screen layout element: its visibility, position and size.
 */
public interface HudPlacement {

    /**
     * Stable key identifying this placement.
     */
    String id();

    boolean visible();

    float screenX();

    float screenY();

    float width();

    float height();
}
