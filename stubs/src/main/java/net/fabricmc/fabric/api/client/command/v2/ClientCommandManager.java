// Host stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.ClientCommandManager: not the real class; the stand-in's way to build and run client commands.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

// The game builds the client dispatcher when it joins a world; here the host (or a test) does it through refresh().
public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {
    }

    // A new dispatcher, filled once by every ClientCommandRegistrationCallback listener; it becomes the active one.
    public static synchronized CommandDispatcher<FabricClientCommandSource> refresh(CommandBuildContext registryAccess) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess);
        activeDispatcher = dispatcher;
        return dispatcher;
    }

    // The active dispatcher, or null before the first refresh.
    public static synchronized CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    // Runs a typed chat command line (a leading '/' is dropped) on the active dispatcher, building it first if there is none.
    // A syntax error is printed as the game would show it; returns the command's result, or 0 on an error.
    public static int execute(String line) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = getActiveDispatcher();
        if (dispatcher == null) {
            // Listeners get a null CommandBuildContext here, while the game always hands the
            // callback a real one.
            dispatcher = refresh(null);
        }
        String command = line.startsWith("/") ? line.substring(1) : line;
        FabricClientCommandSource source = new FabricClientCommandSource() {
        };
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
