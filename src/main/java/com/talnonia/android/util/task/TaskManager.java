/*
 * Runs Runnable tasks on a cached thread pool shared through one process-wide instance.
 * getInstance creates that instance on first use, with a second null check under the class lock.
 * submitPool is synchronized on the instance, ignores null tasks, and creates a new pool whenever
 * the current one is missing or shut down before submitting.
 */
package com.talnonia.android.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TaskManager, runs tasks on a shared cached thread pool
 */

public class TaskManager {

    private static TaskManager mManager = null;

    private ExecutorService pool;

    public static TaskManager getInstance() {
        if (mManager == null) {
            synchronized (TaskManager.class) {
                if (mManager == null) {
                    mManager = new TaskManager();
                }
            }
        }

        return mManager;
    }

    private TaskManager() {
    }

    private ExecutorService getPoolInstance() {

        // create new pool, if missing or shut down
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newCachedThreadPool();
        }

        return pool;
    }

    /**
     * start task
     */
    public synchronized void submitPool(Runnable run) {
        if(run == null){
            return;
        }
        getPoolInstance().submit(run);
    }
}
