// Stand-in for the Baidu push SDK's PushManager (not served; a push cloud): tags kept in memory.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static final Set<String> TAGS = new LinkedHashSet<>();

    public static synchronized List<String> listTags(Context context) {
        return new ArrayList<>(TAGS);
    }

    public static synchronized void setTags(Context context, List<String> tags) {
        TAGS.addAll(tags);
    }

    public static synchronized void delTags(Context context, List<String> tags) {
        TAGS.removeAll(tags);
    }
}
