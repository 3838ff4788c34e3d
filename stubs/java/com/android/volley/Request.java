// Stand-in for VolleyPlus's Request (not served): one HTTP exchange over HttpURLConnection, run by RequestQueue.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * Only GET to DELETE are mapped here; Volley's Method also defines DEPRECATED_GET_OR_POST
     * (-1), HEAD, OPTIONS, TRACE and PATCH, and in this stub those would fall outside
     * METHOD_NAMES.
     */
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** Kept for the callers; this stand-in has no cache. */
    public Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * Always null in this stub, whereas Volley's Request encodes the non-empty map returned by
     * getParams as the body.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Turns a 2xx answer's body into the result. */
    protected abstract T parseResponse(InputStream body, int length, String charset) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** Runs r on the main looper, where Volley delivers everything. */
    protected static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Performs the exchange on the calling (worker) thread, retrying timeouts as the policy allows. */
    T perform() throws VolleyError {
        while (true) {
            try {
                return performOnce();
            } catch (SocketTimeoutException e) {
                retryPolicy.retry(new VolleyError(e));
            } catch (VolleyError e) {
                throw e;
            } catch (Exception e) {
                throw new VolleyError(e);
            }
        }
    }

    private T performOnce() throws Exception {
        // "|" (the app joins ids with it) percent-encoded, the same to a server, as some refuse it raw
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
        try {
            c.setConnectTimeout(retryPolicy.getCurrentTimeout());
            c.setReadTimeout(retryPolicy.getCurrentTimeout());
            c.setUseCaches(false);
            c.setRequestMethod(METHOD_NAMES[method]);
            for (Map.Entry<String, String> h : getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            byte[] body = getBody();
            if (body == null && (method == Method.POST || method == Method.PUT)) {
                body = new byte[0];
            }
            if (body != null) {
                c.setDoOutput(true);
                if (c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", getBodyContentType());
                }
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = c.getResponseCode();
            // Any non-2xx status fails at once here, whereas Volley's BasicNetwork retries 401 and
            // 403 as auth failures under the retry policy.
            if (status < 200 || status > 299) {
                throw new VolleyError(new NetworkResponse(status));
            }
            String type = c.getContentType();
            int at = type == null ? -1 : type.indexOf("charset=");
            // Without a charset in Content-Type, this stub reads UTF-8, while Volley's
            // HttpHeaderParser falls back to ISO-8859-1 unless the request type passes its own
            // default.
            String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim();
            InputStream in = c.getInputStream();
            try {
                return parseResponse(in, c.getContentLength(), charset);
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
