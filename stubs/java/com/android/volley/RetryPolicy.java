// Stand-in for VolleyPlus's RetryPolicy (not served).
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    int getCurrentTimeout();

    /** Prepares the next attempt, or throws error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
