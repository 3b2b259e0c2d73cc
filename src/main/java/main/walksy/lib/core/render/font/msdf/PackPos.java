/*
 * Holds a packed position as two ints.
 */
package main.walksy.lib.core.render.font.msdf;

record PackPos(int u0, int v0) {
}
