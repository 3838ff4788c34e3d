/*
 * Eager singleton with two executors. One is a cached pool that reuses idle threads or starts new
 * ones for parallel tasks. The other is a single worker thread that runs its tasks strictly in
 * submission order.
 */
package com.eltelix.edu.parent.im.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：addAsyncTask 并行执行，addSingleAsyncTask 在一个线程里按提交顺序执行。
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addAsyncTask(Runnable task) {
        pool.execute(task);
    }

    public void addSingleAsyncTask(Runnable task) {
        singlePool.execute(task);
    }
}
