// Stand-in for Vitamio's utils.StringUtils (not served): a time in milliseconds as mm:ss, or h:mm:ss from one hour.
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {
    public static String generateTime(long time) {
        long seconds = time / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
