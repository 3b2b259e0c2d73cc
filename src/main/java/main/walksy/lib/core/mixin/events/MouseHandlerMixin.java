/*
 * Relays mouse buttons, scrolling and file drops to WalksyLib and its events. Each hook runs
 * before vanilla handles the input and cannot stop it.
 */
package main.walksy.lib.core.mixin.events;

import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void walksylib$onButton(int button, boolean pressed, int modifiers, CallbackInfo ci) {
        // The pressed flag becomes an action code, 1 for press and 0 for release, the form both
        // receivers below take.
        int action = pressed ? 1 : 0;
        // WalksyLib's own mouse handler is updated before listeners run, so they see its state
        // with this click applied.
        WalksyLib.getInstance().getMouseHandler().onButton(button, action);
        WalksyLibEvents.MOUSE_BUTTON_INPUT.invoker().button(button, action, modifiers);
    }

    // The event takes the wheel's (vertical) amount first, then the horizontal offset.
    @Inject(method = "onScroll", at = @At("HEAD"))
    private void walksylib$onScroll(double scrollX, double scrollY, CallbackInfo ci) {
        WalksyLibEvents.MOUSE_SCROLL_INPUT.invoker().scroll(scrollY, scrollX);
    }

    @Inject(method = "onDrop", at = @At("HEAD"))
    private void walksylib$onFileDrop(List<Path> paths, int failedCount, CallbackInfo ci) {
        // WalksyLib's handler gets only the paths; the count of files that failed goes only to
        // listeners.
        WalksyLib.getInstance().onFileDrop(paths);
        WalksyLibEvents.FILE_DROP.invoker().dropFile(paths, failedCount);
    }
}
