package com.nordenia.stencil.lib.core.executor;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the commands added to it one after the other on a background thread.
 */
@Singleton
public class Executor {

    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public void add(Runnable command) {
        queue.execute(command);
    }
}
