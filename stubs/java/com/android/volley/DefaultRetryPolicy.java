// Stand-in for VolleyPlus's DefaultRetryPolicy (not served): timeout, retry count and backoff.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Unlike Volley's DefaultRetryPolicy, this stub has no getCurrentRetryCount or
 * getBackoffMultiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private int currentTimeoutMs;
    private int retries;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        retries++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (retries > maxRetries) {
            throw error;
        }
    }
}
