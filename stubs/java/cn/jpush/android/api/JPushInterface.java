// Stand-in for the JPush client SDK's JPushInterface (not served; a push cloud): a stable registration
// id per install, tags kept on the device; no messages arrive from a cloud.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    /** The registration id is made when first asked for. */
    public static void init(Context context) {
    }

    public static synchronized String getRegistrationID(Context context) {
        String id = prefs(context).getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** Replaces the tags and reports success (0) to callback. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).commit();
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }
}
