/*
 * Static shortcuts that forward to main.util.ScreenUtil. getScreenWidth calls its getScreenWidth2
 * method, and dip2px passes its arguments through unchanged.
 */
package com.eltelix.edu.parent.util;

import android.content.Context;

/**
 * 与 main.util.ScreenUtil 同一件事，转给它做
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return com.eltelix.edu.parent.main.util.ScreenUtil.getScreenWidth2(context);
    }

    public static int dip2px(Context context, float dpValue) {
        return com.eltelix.edu.parent.main.util.ScreenUtil.dip2px(context, dpValue);
    }
}
