// Stand-in for Vitamio's LibsChecker (not served): playback uses the platform's player, so no native libraries are needed.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
