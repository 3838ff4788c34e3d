/*
 * Builds the shared Retrofit and OkHttp builders. config gives a Retrofit builder with Gson
 * conversion and RxJava call adaptation. getDefaultClinetBuilder gives a client with 60-second
 * timeouts and a logging interceptor. getProgressClinetBuilder adds a network interceptor on top
 * of that client, which swaps each request body for ProgressRequestBody so bytes are counted as
 * OkHttp writes them. Builders are returned, so callers can still add a base URL or more options
 * before build().
 */
package com.eltelix.edu.parent.http;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit / OkHttp 的配置
 */
public class RetrofitMgr {

    private static final String TAG = "RetrofitMgr";

    /**
     * Gson 转换，RxJava 返回 Observable
     */
    public static Retrofit.Builder config() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    /**
     * 60 秒超时；记录每个请求的地址和返回码，showBody 时也记录返回内容
     */
    public static OkHttpClient.Builder getDefaultClinetBuilder(final boolean showBody) {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // peekBody copies at most 64 KiB of the body without consuming it, so the
                        // converter downstream still reads the whole response.
                        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
                                + (showBody ? " " + response.peekBody(64 * 1024).string() : ""));
                        return response;
                    }
                });
    }

    /**
     * 同上，另把请求体写出的进度报给 listener
     */
    public static OkHttpClient.Builder getProgressClinetBuilder(boolean showBody, final ProgressRequestListener listener) {
        // Added as a network interceptor so the wrapped body is the one actually written to the
        // socket; bodiless requests such as GET pass through unchanged.
        return getDefaultClinetBuilder(showBody).addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (request.body() == null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder()
                        .method(request.method(), new ProgressRequestBody(request.body(), listener)).build());
            }
        });
    }

    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // Counts bytes on their way to the real sink and reports after each write, with done
            // true once the count reaches contentLength. E.g. a 20000-byte body written as 8192,
            // 8192 and 3616 reports 8192, 16384 and 20000, and done is true only on the last.
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.onRequestProgress(written, total, written == total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // Without this flush, bytes left in the Okio buffer would not reach the counting sink
            // and the final progress callback would not fire.
            buffered.flush();
        }
    }
}
