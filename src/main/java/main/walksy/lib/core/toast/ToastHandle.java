package main.walksy.lib.core.toast;

/**
 * Lets a posted toast be removed before its {@link WLToast#getSeconds() timed life} ends.
 */
public final class ToastHandle {

    private final WLToastManager manager;
    private final WLToast toast;

    /**
     * Both calls pass the stored toast to the manager. The handle itself keeps no other state.
     */
    public ToastHandle(WLToastManager manager, WLToast toast) {
        this.manager = manager;
        this.toast = toast;
    }

    /**
     * Asks the manager to dismiss this toast.
     */
    public void dismiss() {
        manager.dismissHandle(toast);
    }

    /**
     * Whether the manager reports this toast as showing.
     */
    public boolean isShowing() {
        return manager.isHandleShowing(toast);
    }
}
