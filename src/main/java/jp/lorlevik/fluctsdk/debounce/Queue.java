/*
 * Unbounded FIFO queue where every list change runs as a task on one single-thread worker, so
 * enqueue, drain and restore run one at a time in the order they were submitted. Enqueue appends
 * an item and then notifies its AddCallback on a separate pooled thread. Drain removes up to
 * maxCount items from the head and passes them, a flag that is true when items remain and a
 * Restorer to its callback on the worker thread. The Restorer posts a later task that puts the
 * given items back at the head.
 */
package jp.lorlevik.fluctsdk.debounce;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Queue<T> {
	interface AddCallback<T> {
		void onAdded(@NonNull T item);
	}

	interface Restorer<T> {
		void restore(@NonNull List<T> drainedItems);
	}

	interface DrainCallback<T> {
		void onDrained(@NonNull List<T> drainedItems, @NonNull boolean remaining, @NonNull Restorer<T> restorer);
	}

	class EnqueueTask implements Runnable {

		class NotifyTask implements Runnable {
            final EnqueueTask enqueueTask;

            NotifyTask(EnqueueTask enqueueTask) {
                this.enqueueTask = enqueueTask;
            }

            @Override
            public void run() {
				enqueueTask.callback.onAdded(enqueueTask.item);
			}
		}

		final Queue<T> queue;
		final T item;
		final AddCallback<T> callback;

		EnqueueTask(Queue<T> queue, T item, AddCallback<T> callback) {
			this.queue = queue;
			this.item = item;
			this.callback = callback;
		}

		@Override
		public void run() {
			queue.items.add(item);
			// The notification runs off the worker thread, so a slow callback does not hold up
			// later queue tasks.
			queue.callbackExecutor.execute(new NotifyTask(this));
		}
	}

	final private List<T> items = new ArrayList<>();
	final private ExecutorService worker = Executors.newSingleThreadExecutor();
	final private ExecutorService callbackExecutor = Executors.newCachedThreadPool();

	@NonNull final private Restorer<T> restorer = new Restorer<T>() {
		@Override
		public void restore(@NonNull final List<T> restored) {
			// Runs as a separate worker task, so when called from onDrained it takes effect only
			// after the current drain task ends. An empty list adds nothing.
			worker.execute(new Runnable() {
				@Override
				public void run() {
					if (restored.size() > 0) {
						items.addAll(0, restored);
					}
				}
			});
		}
	};

	void enqueue(@NonNull T item, @NonNull AddCallback<T> callback) {
		/*
		 * The queue has no size limit.
		 */
        worker.execute(new EnqueueTask(this, item, callback));
	}

	void drain(final int maxCount, final DrainCallback<T> callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int minimumCountOfElementsToGrab = Math.min(items.size(), maxCount);
				// The range is copied because subList is a view, and clearing it on the next line
				// removes the same items from items. With 5 items and maxCount 3, three are
				// drained and the has-more flag is true.
				List<T> drained = new ArrayList<>(items.subList(0, minimumCountOfElementsToGrab));
				items.subList(0, minimumCountOfElementsToGrab).clear();
				callback.onDrained(drained, !items.isEmpty(), restorer);
			}
		});
	}
}
