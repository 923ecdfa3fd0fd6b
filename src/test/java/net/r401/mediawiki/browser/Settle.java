package net.r401.mediawiki.browser;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper, loaders and AsyncTasks run until nothing is left to do.
 */
public final class Settle {
    /** Tasks handed to the pool and not yet finished, counted from the moment they are handed on. */
    private static AtomicInteger running = new AtomicInteger();

    private Settle() {
    }

    /**
     * Hands each AsyncTask and loader to the pool through a counter, as a pool whose worker has not
     * yet picked a task up looks idle.
     */
    public static void countTasks() {
        // A fresh counter on each call, so tasks from an earlier executor don't count here.
        final AtomicInteger counter = new AtomicInteger();
        running = counter;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            counter.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws does not hold the wait until
                    // the timeout.
                    counter.decrementAndGet();
                }
            });
        });
    }

    public static void all() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A stuck task ends the wait after 20 s instead of hanging the test.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Three quiet checks in a row, 20 ms apart, are needed because a finished task may post to
        // the main looper, which can start another task.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs whatever the last tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
