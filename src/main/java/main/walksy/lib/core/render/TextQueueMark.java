package main.walksy.lib.core.render;

/**
 * Opaque mark on a text buffer's overlay queues.
 */
public record TextQueueMark(int msdf, int bitmap) {
}
