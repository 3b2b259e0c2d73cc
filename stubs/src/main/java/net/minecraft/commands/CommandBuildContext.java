// Host stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: not the real interface; only what WalksyLib uses.
package net.minecraft.commands;

// The registries commands are built against; a type only here.
public interface CommandBuildContext {
}
