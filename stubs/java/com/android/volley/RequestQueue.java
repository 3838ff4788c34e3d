// Stand-in for VolleyPlus's RequestQueue (not served): requests run on a small worker pool, answers
// delivered on the main looper; no cache.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final Set<Request<?>> current = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "volley-network");
        t.setDaemon(true);
        return t;
    });

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        executor.execute(() -> {
            T result = null;
            VolleyError error = null;
            if (!request.isCanceled()) {
                try {
                    result = request.perform();
                } catch (VolleyError e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new VolleyError(e);
                }
            }
            final T r = result;
            final VolleyError err = error;
            Request.postToMain(() -> {
                synchronized (current) {
                    current.remove(request);
                }
                if (request.isCanceled()) {
                    return;
                }
                if (err == null) {
                    request.deliverResponse(r);
                } else {
                    request.deliverError(err);
                }
            });
        });
        return request;
    }

    /** Cancelled requests get no callback. */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                // A null tag cancels nothing here, whereas Volley's RequestQueue.cancelAll throws
                // IllegalArgumentException for a null tag.
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }
}
