/*
 * A functional callback that receives the list of file paths and a window handle.
 */
package main.walksy.lib.api.event.impl;

import java.nio.file.Path;
import java.util.List;

@FunctionalInterface
public interface FileDropEvent {
    void dropFile(List<Path> paths, int windowHandle);
}
