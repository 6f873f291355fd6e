/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread. A slow task,
 * such as a blocking fetch, delays every task behind it.
 */
package app.appnext.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background executor.
 */
public class BackgroundExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
