/*
 * Keeps one eagerly created instance that forwards to the application's request queue. initConfig
 * must run before getRequestQueue or addToRequestQueue, because until then mApplication is null
 * and both throw a NullPointerException.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eltelix.edu.parent.main.EleduApplication;

/**
 * Volley 请求队列：用的就是 EleduApplication 的那一个队列。
 * 与 EleduApplication.addToRequestQueue 不同，这里不改请求的 tag，调用者可以按自己的 tag cancelAll。
 */
public class EduVolleyManager {

    private static final EduVolleyManager instance = new EduVolleyManager();

    private EleduApplication mApplication;

    private EduVolleyManager() {
    }

    public static EduVolleyManager getInstance() {
        return instance;
    }

    public void initConfig(Context context) {
        // getApplicationContext lets any Context be passed, but the cast throws ClassCastException
        // unless the application object is an EleduApplication.
        mApplication = (EleduApplication) context.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        return mApplication.getRequestQueue();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
