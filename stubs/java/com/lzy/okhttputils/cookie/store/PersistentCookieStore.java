// Stand-in for okhttputils 1.x's PersistentCookieStore (not served): cookies by host, kept in
// SharedPreferences of the context given to OkHttpUtils.init (in memory only before that).
package com.lzy.okhttputils.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> byHost = new HashMap<>();

    public PersistentCookieStore() {
        Context context = OkHttpUtils.getContext();
        prefs = context == null ? null : context.getSharedPreferences("okhttputils_cookie", Context.MODE_PRIVATE);
        if (prefs != null) {
            for (String host : prefs.getAll().keySet()) {
                HttpUrl url = HttpUrl.parse("http://" + host + "/");
                for (String s : prefs.getStringSet(host, new HashSet<String>())) {
                    Cookie cookie = url == null ? null : Cookie.parse(url, s);
                    if (cookie != null) {
                        cookies(host).put(cookie.name(), cookie);
                    }
                }
            }
        }
    }

    private Map<String, Cookie> cookies(String host) {
        Map<String, Cookie> map = byHost.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            byHost.put(host, map);
        }
        return map;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> map = cookies(url.host());
        Set<String> saved = new HashSet<>();
        for (Cookie cookie : list) {
            map.put(cookie.name(), cookie);
        }
        for (Cookie cookie : map.values()) {
            saved.add(cookie.toString());
        }
        if (prefs != null) {
            prefs.edit().putStringSet(url.host(), saved).apply();
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : cookies(url.host()).values()) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                list.add(cookie);
            }
        }
        return list;
    }
}
