package com.g1.cdq.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for executors.
 */
public class ConcurrentUtil {

    private static final long SHUTDOWN_TIMEOUT_SECONDS = 30;

    /**
     * Takes no new work, waits up to SHUTDOWN_TIMEOUT_SECONDS for the queued work to finish, then
     * stops whatever still runs. An interrupted wait stops the pool at once and keeps the interrupt.
     */
    public static void shutdown(ExecutorService executor) {
        // Must come first: without it the pool never finishes, so the wait below would always run
        // the full timeout.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Catching InterruptedException clears the flag; setting it again lets the caller see
            // the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
