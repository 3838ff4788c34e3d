// Stand-in for the project's MyStreamRequest on VolleyPlus (not served): a POST of raw bytes, text answer.
package com.android.volley.request;

import com.android.volley.Response;

import java.util.Collections;
import java.util.Map;

public class MyStreamRequest extends StringRequest {

    private final byte[] body;
    private Map<String, String> headers = Collections.emptyMap();

    public MyStreamRequest(String url, byte[] body, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.body = body;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
