// Stand-in for VolleyPlus's NetworkResponse (not served): a failed answer's status.
package com.android.volley;

public class NetworkResponse {

    public final int statusCode;

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
