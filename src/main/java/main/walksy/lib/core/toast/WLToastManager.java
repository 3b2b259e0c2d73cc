package main.walksy.lib.core.toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the live toast stack and the queue of toasts waiting for a free slot.
 * <strong>Threading:</strong> submissions and dismissal requests go through concurrent queues
 * and may come from any thread; they are drained on the render thread in {@link #beginFrame}.
 */
public final class WLToastManager {
	/** Layer for the toast background panel. */
	public static final int PANEL_LAYER = 1000;
	/** Layer for toast content, just above the panel. */
	public static final int CONTENT_LAYER = PANEL_LAYER + 1;

	/** Stack depth cap; further toasts queue behind anything beyond this. */
	public static final int MAX_VISIBLE = 4;

	/**
	 * The three ingress queues are written from any thread and polled only in drain() on the
	 * render thread.
	 */
	private final ConcurrentLinkedQueue<WLToast> incoming = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<WLToast> dismissedHandles = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<Object> dismissedIds = new ConcurrentLinkedQueue<>();
	/** Toasts that are showing or waiting - thread-safe so handles can read it off-thread. */
	private final Set<WLToast> showing = ConcurrentHashMap.newKeySet();
	/** Identifiers of in-flight toasts, for {@link #isShowing} lookups. */
	private final Set<Object> showingIds = ConcurrentHashMap.newKeySet();

	// Owned by the render thread.
	private final List<ToastCard> live = new ArrayList<>();
	/**
	 * FIFO: drain() promotes from the front, so toasts appear in submission order.
	 */
	private final List<WLToast> waiting = new ArrayList<>();

	/**
	 * Volatile so a request made on another thread is seen by the render thread.
	 */
	private volatile boolean dismissAllRequested;

	/**
	 * Submits a copy of the toast for display.  <strong>Thread-safe:</strong> may be called from any thread.
	 * Returns a handle for later dismissal.
	 */
	public ToastHandle submit(WLToast toast) {
		// The copy's identity is the handle key. Later edits to the caller's builder do not reach
		// it.
		WLToast copy = toast.copy();
		// Registered before enqueueing, so isShowing and queuedCount already count the toast when
		// submit returns.
		this.showing.add(copy);
		if (copy.getId() != null) this.showingIds.add(copy.getId());
		this.incoming.add(copy);
		return new ToastHandle(this, copy);
	}

	/** Shorthand for {@code submit(WLToast.of(title))}. */
	public ToastHandle submit(String title) {
		return submit(WLToast.of(title));
	}

	public ToastHandle submit(String title, String message) {
		return submit(WLToast.of(title, message));
	}

	public ToastHandle info(String title) {return submit(WLToast.of(title).info());}

	public ToastHandle info(String title, String message) {return submit(WLToast.of(title, message).info());}

	public ToastHandle success(String title) {return submit(WLToast.of(title).success());}

	public ToastHandle success(String title, String message) {return submit(WLToast.of(title, message).success());}

	public ToastHandle warning(String title) {return submit(WLToast.of(title).warning());}

	public ToastHandle warning(String title, String message) {return submit(WLToast.of(title, message).warning());}

	public ToastHandle error(String title) {return submit(WLToast.of(title).error());}

	public ToastHandle error(String title, String message) {return submit(WLToast.of(title, message).error());}

	/**
	 * Dismisses every live or waiting toast carrying the given id.  <strong>Thread-safe:</strong>
	 * drained on the render thread. A {@code null} id is ignored.
	 */
	public void dismiss(Object id) {
		if (id != null) this.dismissedIds.add(id);
	}

	/**
	 * Asks every live toast to begin dismissing and drops every waiting one.
	 * <strong>Thread-safe:</strong> drained on the render thread. Dropped waiting toasts still
	 * get their {@code onDismissed} callback.
	 */
	public void dismissAll() {
		this.dismissAllRequested = true;
	}

	/**
	 * Reports whether a toast with the given id is still showing or queued.  <strong>Thread-safe.</strong>
	 */
	public boolean isShowing(Object id) {
		return id != null && this.showingIds.contains(id);
	}

	/**
	 * Number of toasts currently in flight.  <strong>Thread-safe.</strong>
	 */
	public int queuedCount() {
		return this.showing.size();
	}

	// ---- internal API used by ToastHandle / ToastRenderer ---------------

	void dismissHandle(WLToast toast) {this.dismissedHandles.add(toast);}

	boolean isHandleShowing(WLToast toast) {return this.showing.contains(toast);}

	/**
	 * Drains the ingress queues, promotes waiting toasts into free slots, and returns the live
	 * card stack. Calling this advances the stack state as a side effect.
	 */
	List<ToastCard> beginFrame() {
		drain();
		return this.live;
	}

	/** Retires every gone card, firing {@code onDismissed} for each toast that fully left. */
	void endFrame() {
		retire();
	}

	private void drain() {
		for (WLToast toast = this.incoming.poll(); toast != null; toast = this.incoming.poll()) {
			// Same-id submissions update in place before reaching the queue; otherwise they would
			// stack.
			if (!replaceExisting(toast)) this.waiting.add(toast);
		}

		// Runs after incoming is drained, so toasts submitted before this frame's drain are
		// dropped too.
		if (this.dismissAllRequested) {
			// Cleared before acting, so a request arriving mid-drain is kept for the next frame.
			this.dismissAllRequested = false;
			for (ToastCard card : this.live) card.requestDismiss();
			// Dropped waiting toasts get their callback; live cards get theirs later, in retire().
			forget(this.waiting);
			this.waiting.clear();
		}

		for (Object next = this.dismissedIds.poll(); next != null; next = this.dismissedIds.poll()) {
			Object id = next;
			for (ToastCard card : this.live) {
				if (id.equals(card.id())) card.requestDismiss();
			}
			dropWaiting(toast -> id.equals(toast.getId()));
		}

		for (WLToast toast = this.dismissedHandles.poll(); toast != null; toast = this.dismissedHandles.poll()) {
			for (ToastCard card : this.live) {
				// Identity match: only the exact submitted copy counts, not another toast with
				// equal fields.
				if (card.spec() == toast) card.requestDismiss();
			}
			WLToast target = toast;
			dropWaiting(candidate -> candidate == target);
		}

		// Promotion runs last, so toasts dropped above are never promoted. Dismissing cards keep
		// their slot until endFrame() retires them, so at most MAX_VISIBLE cards stay live.
		while (this.live.size() < MAX_VISIBLE && !this.waiting.isEmpty()) {
			this.live.add(new ToastCard(this.waiting.removeFirst()));
		}
	}

	/**
	 * Re-submitting an id that's already showing or queued updates that toast in place instead
	 * of stacking. The replaced toast does not get its {@code onDismissed} callback.
	 */
	private boolean replaceExisting(WLToast toast) {
		Object id = toast.getId();
		if (id == null) return false;

		for (ToastCard card : this.live) {
			if (id.equals(card.id())) {
				// No callback for the replaced toast. Its id stays in showingIds because the
				// replacement, added in submit, still carries it.
				forget(card.spec(), false);
				card.replaceWith(toast);
				return true;
			}
		}
		for (int i = 0; i < this.waiting.size(); i++) {
			WLToast queued = this.waiting.get(i);
			if (id.equals(queued.getId())) {
				// The replacement keeps the queued toast's position in line.
				this.waiting.set(i, toast);
				forget(queued, false);
				return true;
			}
		}
		return false;
	}

	private void dropWaiting(Predicate<WLToast> match) {
		Iterator<WLToast> iterator = this.waiting.iterator();
		while (iterator.hasNext()) {
			WLToast queued = iterator.next();
			if (match.test(queued)) {
				// Removal goes through the iterator so the list is not modified mid-loop.
				iterator.remove();
				forget(queued, true);
			}
		}
	}

	private void retire() {
		Iterator<ToastCard> iterator = this.live.iterator();
		while (iterator.hasNext()) {
			ToastCard card = iterator.next();
			if (!card.isGone()) continue;

			iterator.remove();
			forget(card.spec(), true);
		}
	}

	private void forget(Iterable<WLToast> toasts) {
		for (WLToast toast : toasts) forget(toast, true);
	}

	private void forget(WLToast toast, boolean notify) {
		// Must come before stillCarries, or the scan would find this toast itself.
		this.showing.remove(toast);
		Object id = toast.getId();
		// Another in-flight toast may still carry the same id; keep it until none does.
		if (id != null && !stillCarries(id)) this.showingIds.remove(id);
		Runnable onDismissed = toast.getOnDismissed();
		// Callbacks run on the render thread, during drain() or retire().
		if (notify && onDismissed != null) onDismissed.run();
	}

	private boolean stillCarries(@Nullable Object id) {
		for (WLToast toast : this.showing) {
			if (id != null && id.equals(toast.getId())) return true;
		}
		return false;
	}
}
