/*
 * Wraps android.util.Base64 to give Base64 text as one string with no line breaks.
 */
package com.eltelix.edu.parent.main.util;

public class Base64 {

    /**
     * 不换行的 Base64 文本
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
