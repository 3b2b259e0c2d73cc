/*
 * Passes each key event to WalksyLib and then to KEY_INPUT listeners before vanilla handles the
 * key.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void walksylib$onKeyInput(int action, KeyEvent event, CallbackInfo ci) {
        // The argument orders differ: the library gets key, action, scancode; the event gets key,
        // scancode, modifiers, action.
        WalksyLib.getInstance().onKeyInput(event.key(), action, event.scancode());
        WalksyLibEvents.KEY_INPUT.invoker().key(event.key(), event.scancode(), event.modifiers(), action);
    }
}
