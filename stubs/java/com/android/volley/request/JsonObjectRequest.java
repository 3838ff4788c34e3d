// Stand-in for VolleyPlus's JsonObjectRequest (not served): optional JSON body, JSON object answer.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Unlike Volley, this stub lacks the constructor that picks GET or POST from whether jsonRequest
 * is null.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject jsonRequest;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.jsonRequest = jsonRequest;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        return jsonRequest == null ? null : jsonRequest.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parseResponse(InputStream body, int length, String charset) throws Exception {
        return new JSONObject(new String(readAll(body), charset));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
