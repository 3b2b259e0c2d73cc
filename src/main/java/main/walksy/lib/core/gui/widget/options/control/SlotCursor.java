package main.walksy.lib.core.gui.widget.options.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import main.walksy.lib.api.config.value.ItemSpec;

import org.jetbrains.annotations.Nullable;

/**
 * Pick/drop cursor for slot grids whose cells are plain {@link ItemSpec} values rather than real
 * container slots. It tracks a carried stack (either a count taken from a bound source slot or a
 * loose stack), a press with its drag spread, and a deferred working copy of the slots.
 * <p><b>Deferred changes.</b> While a loose stack is carried, operations edit a session-owned working
 * copy ({@code pending}) instead of returning changes; {@code base} is the snapshot it started from.
 * Once nothing loose is carried, the settled copy is returned for the host to commit, and
 * {@link #validate} cancels the session if the host's slots no longer match the snapshot.
 */
public final class SlotCursor {

	/** Target rules of one operation over plain value cells. */
	public interface Rules {
		/** Whether {@code slot} accepts {@code stack}. */
		boolean accepts(int slot, ItemSpec stack);

		/** The most items of {@code stack} that {@code slot} may hold. */
		int limit(int slot, ItemSpec stack);
	}

	private final Set<Integer> spread = new LinkedHashSet<>();
	private int source = -1;
	private int count;
	private int button = -1;
	/** Non-null while the cursor holds a loose stack with no bound source slot. */
	@Nullable
	private ItemSpec loose;
	/** Deferred working copy (see class doc); {@code base} is its creation-time snapshot. */
	@Nullable
	private List<ItemSpec> pending;
	@Nullable
	private List<ItemSpec> base;

	/** Whether the cursor currently holds anything. */
	public boolean holding() {
		// Reads as loose, or (bound source and positive count).
		return loose != null || source >= 0 && count > 0;
	}

	/** Whether a press (and its drag spread) is in progress. */
	public boolean pressing() {
		return button >= 0;
	}

	/** The bound carried source slot (-1 when no source is bound). */
	public int source() {
		return source;
	}

	/** Whether the current drag spreads over more than one slot, including {@code slot}. */
	public boolean spreadsOver(int slot) {
		return spread.size() > 1 && spread.contains(slot);
	}

	/** Abandon the carry and any press, with no settlement. */
	public void cancel() {
		source = -1;
		count = 0;
		button = -1;
		spread.clear();
		loose = null;
		pending = null;
		base = null;
	}

	/** A copy of the carried stack: the loose stack, or the source stack sized to the carried count. */
	@Nullable
	public ItemSpec carried(List<ItemSpec> slots) {
		if (this.loose != null) return this.loose.copy();
		if (!holding()) return null;
		ItemSpec stack = slots.get(source);
		if (stack == null) return null;
		ItemSpec copy = stack.copy();
		copy.setCount(count);
		return copy;
	}

	/** Render-only view: the working copy while deferred, else a bound source shows the post-carry remainder. */
	@Nullable
	public ItemSpec shown(int slot, @Nullable ItemSpec stack) {
		if (pending != null) return slot < pending.size() ? pending.get(slot) : stack;
		if (stack != null && holding() && slot == source) {
			int left = stack.getCount() - count;
			if (left <= 0) return null;
			ItemSpec copy = stack.copy();
			copy.setCount(left);
			return copy;
		}
		return stack;
	}

	/** Re-base the session against the slots the host now holds. A deferred session cancels on any
	 * change from its snapshot; otherwise the session cancels when the bound source is empty, and the
	 * carried count is clamped to the source stack. */
	public void validate(List<ItemSpec> slots) {
		if (pending != null) {
			// A deferred session without a snapshot, or whose host slots differ from it, is
			// dropped.
			if (base == null || changed(base, slots)) cancel();
			return;
		}
		if (source < 0) return;
		ItemSpec stack = source < slots.size() ? slots.get(source) : null;
		if (stack == null) {
			cancel();
			return;
		}
		count = Math.min(count, stack.getCount());
		if (count <= 0) cancel();
	}

	/** Pick up half (rounded up) of the stack in {@code slot}. */
	public boolean pickHalf(List<ItemSpec> slots, int slot) {
		ItemSpec stack = slots.get(slot);
		if (stack == null) return false;
		source = slot;
		// Rounds up: 5 gives 3, 1 gives 1. The items stay in the source slot; shown() subtracts
		// them for display.
		count = (stack.getCount() + 1) / 2;
		return true;
	}

	/** Start a press with {@code button} over {@code slot}, beginning a new drag spread. */
	public void press(int button, int slot) {
		this.button = button;
		spread.clear();
		spread.add(slot);
	}

	/** Extend the drag spread with {@code slot} if it has room for the carried stack. The working copy
	 * is read while one exists. */
	public void dragOver(List<ItemSpec> slots, int slot, Rules rules) {
		if (!pressing()) return;
		// The spread never grows beyond the carried count, so every spread slot can get at least
		// one item.
		if (slot >= 0 && !spread.contains(slot) && spread.size() < carriedCount()) {
			if (roomIn(pending != null ? pending : slots, slot, rules) > 0) spread.add(slot);
		}
	}

	/** End the press: a spread over several slots distributes the carry, a single slot is a click.
	 * Returns the settled slots to commit, or null when nothing is to be committed. */
	@Nullable
	public List<ItemSpec> release(List<ItemSpec> current, Rules rules) {
		if (!pressing()) return null;
		int pressed = button;
		List<Integer> targets = new ArrayList<>(spread);
		// Press state clears before the holding check, so a release always ends the press, even
		// with nothing carried.
		button = -1;
		spread.clear();
		if (!holding()) return null;
		// Edits apply to a copy; current is left unmodified so settle can compare against it.
		List<ItemSpec> slots = copyOf(pending != null ? pending : current);
		if (targets.size() > 1) {
			distribute(slots, targets, pressed, rules);
		} else if (!targets.isEmpty()) {
			click(slots, targets.get(0), pressed, rules);
		}
		return settle(current, slots);
	}

	/** Abandon the carry, taking a bound carry's count out of its source slot. Returns the changed
	 * slots, or null when nothing changed. */
	@Nullable
	public List<ItemSpec> discard(List<ItemSpec> current) {
		if (!holding()) return null;
		List<ItemSpec> slots = copyOf(pending != null ? pending : current);
		if (loose == null) deduct(slots);
		cancel();
		return changed(current, slots) ? slots : null;
	}

	/** Settle a working copy after an operation: while a loose stack is still carried keep editing
	 * the working copy (snapshot = the slots before the first edit); otherwise return the settled
	 * copy for committing, or null when it matches {@code current}. */
	@Nullable
	private List<ItemSpec> settle(List<ItemSpec> current, List<ItemSpec> slots) {
		if (loose != null) {
			// The snapshot is taken only on the first deferred edit, so validate compares against
			// the slots the session started from.
			if (base == null) base = copyOf(current);
			pending = slots;
			return null;
		}
		pending = null;
		base = null;
		if (count <= 0) {
			source = -1;
			count = 0;
		}
		return changed(current, slots) ? slots : null;
	}

	private int carriedCount() {
		return loose != null ? loose.getCount() : count;
	}

	private void distribute(List<ItemSpec> slots, List<Integer> targets, int pressed, Rules rules) {
		List<Integer> eligible = new ArrayList<>();
		for (int slot : targets) if (roomIn(slots, slot, rules) > 0) eligible.add(slot);
		if (eligible.isEmpty()) return;
		// Button code 3 places one item per slot; otherwise the carry is split evenly.
		int each = pressed == 3 ? 1 : Math.max(1, carriedCount() / eligible.size());
		for (int slot : eligible) {
			if (carriedCount() <= 0) break;
			move(slots, slot, Math.min(each, Math.min(carriedCount(), roomIn(slots, slot, rules))));
		}
	}

	private void click(List<ItemSpec> slots, int slot, int pressed, Rules rules) {
		boolean one = pressed == 3;
		if (loose != null) {
			clickLoose(slots, slot, one, rules);
			return;
		}
		if (slot == source) {
			// A one-item click on the source drops the carry by one; settle unbinds the source
			// once the count reaches 0.
			if (one) count--;
			else cancel();
			return;
		}
		ItemSpec moving = slots.get(source);
		ItemSpec there = slots.get(slot);
		if (moving == null) {
			cancel();
			return;
		}
		if (there != null && !moving.canStackWith(there)) {
			// A swap needs the slot to accept the whole carried count; otherwise nothing changes.
			if (!rules.accepts(slot, moving) || count > rules.limit(slot, moving)) return;
			if (count < moving.getCount()) {
				// Part of the source is placed; the displaced stack becomes the loose carry.
				ItemSpec placed = moving.copy();
				placed.setCount(count);
				moving.setCount(moving.getCount() - count);
				slots.set(slot, placed);
				loose = there;
				source = -1;
				count = 0;
				return;
			}
			// After this swap the source holds the displaced stack and the cursor carries all of
			// it, still bound to the source.
			if (rules.accepts(source, there) && there.getCount() <= rules.limit(source, there)) {
				slots.set(slot, moving);
				slots.set(source, there);
				count = there.getCount();
			}
			return;
		}
		move(slots, slot, Math.min(one ? 1 : count, roomIn(slots, slot, rules)));
	}

	private void clickLoose(List<ItemSpec> slots, int slot, boolean one, Rules rules) {
		ItemSpec there = slots.get(slot);
		if (!rules.accepts(slot, loose)) return;
		if (there != null && !loose.canStackWith(there)) {
			if (loose.getCount() <= rules.limit(slot, loose)) {
				slots.set(slot, loose);
				loose = there;
			}
			return;
		}
		move(slots, slot, Math.min(one ? 1 : loose.getCount(), roomIn(slots, slot, rules)));
	}

	/** How many carried items {@code slot} can still take. */
	private int roomIn(List<ItemSpec> slots, int slot, Rules rules) {
		// A bound carry has no room in its own source slot.
		if (loose == null && (slot == source || source < 0)) return 0;
		ItemSpec moving = loose != null ? loose : slots.get(source);
		if (moving == null || !rules.accepts(slot, moving)) return 0;
		ItemSpec there = slots.get(slot);
		if (there == null) return rules.limit(slot, moving);
		// Only stackable items add to an occupied slot. Example: limit 64 with 60 present leaves
		// room for 4.
		return moving.canStackWith(there) ? Math.max(0, rules.limit(slot, there) - there.getCount()) : 0;
	}

	private void move(List<ItemSpec> slots, int slot, int amount) {
		if (amount <= 0) return;
		ItemSpec item = loose != null ? loose : slots.get(source);
		ItemSpec there = slots.get(slot);
		if (there == null) {
			ItemSpec placed = item.copy();
			placed.setCount(amount);
			slots.set(slot, placed);
		} else {
			there.setCount(there.getCount() + amount);
		}
		if (loose != null) {
			if (loose.getCount() - amount <= 0) loose = null;
			else loose.setCount(loose.getCount() - amount);
			return;
		}
		// A bound carry leaves the source slot of the working copy, emptying it at zero, and the
		// carried count drops by the same amount.
		if (item.getCount() - amount <= 0) slots.set(source, null);
		else item.setCount(item.getCount() - amount);
		count -= amount;
	}

	private void deduct(List<ItemSpec> stacks) {
		ItemSpec stack = stacks.get(source);
		if (stack != null) {
			int left = stack.getCount() - count;
			if (left <= 0) stacks.set(source, null);
			else stack.setCount(left);
		}
	}

	private static List<ItemSpec> copyOf(List<ItemSpec> stacks) {
		List<ItemSpec> out = new ArrayList<>(stacks.size());
		for (ItemSpec stack : stacks) out.add(stack == null ? null : stack.copy());
		return out;
	}

	private static boolean changed(List<ItemSpec> base, List<ItemSpec> slots) {
		if (base.size() != slots.size()) return true;
		for (int index = 0; index < base.size(); index++) {
			ItemSpec before = base.get(index);
			ItemSpec after = slots.get(index);
			// Slots compare by equals, so stacks that are distinct objects but equal count as
			// unchanged.
			if (before == null ? after != null : !before.equals(after)) return true;
		}
		return false;
	}
}
