// Stand-in for VolleyPlus's StringRequest (not served): the answer's body as text.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.InputStream;

public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected String parseResponse(InputStream body, int length, String charset) throws Exception {
        // An unknown charset name throws here, whereas Volley's StringRequest catches
        // UnsupportedEncodingException and decodes with the platform default charset.
        return new String(readAll(body), charset);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
