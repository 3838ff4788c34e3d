// Stand-in for VolleyPlus's RequestFuture (not served): a listener pair whose get() waits for the answer.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private boolean done;
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<E>();
    }

    private RequestFuture() {
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        for (long left; !done && (left = end - System.currentTimeMillis()) > 0; ) {
            wait(left);
        }
        if (!done) {
            throw new TimeoutException();
        }
        return result();
    }

    private T result() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    /**
     * This always returns false and cancels nothing, and isCancelled is always false, unlike
     * Volley's RequestFuture, which cancels the request given to its setRequest while it is not
     * yet done.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized void onResponse(T response) {
        result = response;
        done = true;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        this.error = error;
        done = true;
        notifyAll();
    }
}
