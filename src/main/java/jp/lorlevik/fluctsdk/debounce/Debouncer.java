package jp.lorlevik.fluctsdk.debounce;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Batches added items. Each add restarts the timer, and when it elapses at most maxBatchSize items
 * are handed to the filter.
 */
public class Debouncer<T> {
	/*
	 * The queue is backed by a plain, non-concurrent list.
	 *
	 * Only:
	 *
	 * - enqueuing
	 * - draining
	 * - restoring
	 *
	 * access the queue, and all of them run on the queue's single worker thread,
	 * so only one thread touches the list at a time.
	 *
	 * Enqueuing starts the timer after an item is added.
	 * Draining is triggered when the timer elapses.
	 * Restoring puts the items returned by the filter back at the head of the queue.
	 */
	private final Queue<T> queue = new Queue<>();
	private final Queue.AddCallback<T> itemAddedListener = new Queue.AddCallback<T>() {
		@Override
		public void onAdded(@NonNull T item) {
			restartTimer();
		}
	};

	private final DelayTimer.Callback timerCallback = new DelayTimer.Callback() {
		@Override
		public void onDelayElapsed(InterruptedException e) {
			flushBatch(e);
		}
	};

	@NonNull
	private final DelayTimer timer;
	@NonNull
	private final Filter<T> filter;
	private final int maxBatchSize;

	private void flushBatch(Exception e) {
		queue.drain(maxBatchSize, new Queue.DrainCallback<T>() {
			@Override
			public void onDrained(@NonNull List<T> drainedItems, @NonNull boolean hasMoreItems, @NonNull Queue.Restorer<T> restorer) {
				// The filter's result is the list of items to keep for a later tick, not the list
				// to emit.
				List<T> selected = filter.debounced(drainedItems);
				// The restore is posted to the worker before the restarted timer can post the next
				// drain. This means restored items are back at the head when that drain runs.
				restorer.restore(selected);
				if (selected.size() > 0 || hasMoreItems) {
					/*
					 * Items are still pending, so restart the timer to flush them
					 * without waiting for a new item to be added.
					 */
					timer.start();
				}
			}
		});
	}

	private void restartTimer() {
		timer.start();
	}

	public Debouncer(long debounceMillis, @NonNull Filter<T> filter, int maxBatchSize) {
		this.timer = new DelayTimer(debounceMillis, timerCallback);
		this.filter = filter;
		this.maxBatchSize = maxBatchSize;
	}

	public void add(@NonNull T item) {
		queue.enqueue(item, itemAddedListener);
	}

	public interface Filter<T> {
		@NonNull
		List<T> debounced(@NonNull List<T> candidates);
	}
}
