// Stand-in for VolleyPlus's NetworkResponse (not served): a failed answer's status and body.
package com.android.volley;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
