// Host stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource: not the real interface; only what WalksyLib calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

// Who runs a client command. The stand-in's chat is standard output: messages print as plain text.
public interface FabricClientCommandSource {
    default void sendFeedback(Component message) {
        System.out.println(message.getString());
    }

    default void sendError(Component message) {
        System.out.println(message.getString());
    }
}
