package com.nordenia.stencil.lib.ui.gallery3d.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads the page viewer decodes its pages on.
 */
public class ThreadPool {
    private static final int THREADS = 2;

    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

    public void submit(Runnable job) {
        executor.execute(job);
    }
}
