// Stand-in for iknow.android.utils (not served here): runs tasks on worker threads, cancellable by id.
package iknow.android.utils.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on a cached pool, listing each until it ends so cancelAll can cancel it by id.
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<Task> TASKS = new ArrayList<>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(final Task task) {
        task.future = EXECUTOR.submit(() -> {
            try {
                if (!task.cancelled) {
                    task.execute();
                }
            } finally {
                synchronized (BackgroundExecutor.class) {
                    TASKS.remove(task);
                }
            }
        });
        TASKS.add(task);
    }

    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        for (Iterator<Task> it = TASKS.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (id.equals(task.id)) {
                task.cancelled = true;
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                }
                it.remove();
            }
        }
    }

    public abstract static class Task {
        private final String id;
        volatile boolean cancelled;
        Future<?> future;

        /**
         * Delay and serial are ignored here; the library honors both.
         */
        public Task(String id, long delay, String serial) {
            this.id = id == null ? "" : id;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public abstract void execute();
    }
}
