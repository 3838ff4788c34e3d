// Stand-in for Vitamio's utils.Log (not served): a debug line to android.util.Log, formatted when arguments are given.
package io.vov.vitamio.utils;

public class Log {
    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
