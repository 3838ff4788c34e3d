// Stand-in for Crosswalk's XWalkCordovaView (not served): a frame around Android's own WebView (a WebView
// subclass can't be it, as its getSettings() returns XWalkSettings). Android exposes to pages only methods
// carrying @android.webkit.JavascriptInterface, so an object whose methods carry Crosswalk's annotation is
// added through a Bridge, and a script run after each page load gives the page the object's methods by name.
package org.crosswalk.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkCordovaView extends FrameLayout {
    private final WebView webView;
    private final Map<String, String> shims = new LinkedHashMap<>();

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkCordovaView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // as Cordova's engines do for pages loaded from file:///android_asset: they call the backend
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // as Crosswalk has it: pages keep what they share in localStorage
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                for (String js : shims.values()) {
                    view.evaluateJavascript(js, null);
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(webView.getSettings());
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        StringBuilder names = new StringBuilder();
        for (Method m : object.getClass().getMethods()) {
            if (m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                webView.addJavascriptInterface(object, name);
                return;
            }
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                names.append(names.length() == 0 ? "'" : ",'").append(m.getName()).append('\'');
            }
        }
        webView.addJavascriptInterface(new Bridge(object), name);
        // window[name] becomes an object with one function per method, each calling Bridge.invoke (kept as invoke)
        shims.put(name, "(function(b){if(!b||b.shim)return;var o={shim:1,invoke:function(m,a){return b.invoke(m,a);}};["
                + names + "].forEach(function(m){o[m]=function(){return b.invoke(m,JSON.stringify([].slice.call(arguments)));};});"
                + "window['" + name + "']=o;})(window['" + name + "']);");
    }

    /** What the page reaches: invoke(method, JSON array of arguments) runs the annotated method of that name. */
    public static class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String method, String argsJson) {
            try {
                JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
                for (Method m : target.getClass().getMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    if (!m.getName().equals(method) || types.length != args.length()
                            || !m.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = arg(args, i, types[i]);
                    }
                    m.setAccessible(true);
                    Object result = m.invoke(target, values);
                    return result == null ? null : String.valueOf(result);
                }
                throw new IllegalArgumentException("no method " + method + " with " + args.length() + " arguments");
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (JSONException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        private static Object arg(JSONArray args, int i, Class<?> type) throws JSONException {
            if (args.isNull(i)) {
                return null;
            } else if (type == int.class || type == Integer.class) {
                return args.getInt(i);
            } else if (type == long.class || type == Long.class) {
                return args.getLong(i);
            } else if (type == double.class || type == Double.class) {
                return args.getDouble(i);
            } else if (type == boolean.class || type == Boolean.class) {
                return args.getBoolean(i);
            }
            return args.getString(i);
        }
    }
}
