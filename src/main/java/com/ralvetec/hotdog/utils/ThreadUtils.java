/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and creates new ones as
 * needed, so each task starts at once rather than waiting in a queue.
 */
package com.ralvetec.hotdog.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
