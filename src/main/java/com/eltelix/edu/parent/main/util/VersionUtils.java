/*
 * Each flag is true only when the device runs exactly API level 18, 14 or 10 respectively.
 */
package com.eltelix.edu.parent.main.util;

import android.os.Build;

public class VersionUtils {
    public static final boolean IS_JBMR2 = Build.VERSION.SDK_INT == 18;

    public static final boolean IS_ISC = Build.VERSION.SDK_INT == 14;

    public static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == 10;
}
