// Stand-in for okhttputils 1.x's BaseRequest (not served): a URL and its headers, as an OkHttp request.
package com.lzy.okhttputils.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class BaseRequest {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public BaseRequest headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** An OkHttp GET of this URL with these headers. */
    public Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        return builder;
    }
}
