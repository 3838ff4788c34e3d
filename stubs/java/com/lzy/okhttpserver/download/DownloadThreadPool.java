// Stand-in for okhttpserver's DownloadThreadPool (not served): the pool the downloads run on.
package com.lzy.okhttpserver.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "okhttpserver-download");
                t.setDaemon(true);
                return t;
            });

    /** At most this many downloads run at once. */
    public void setCorePoolSize(int size) {
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
