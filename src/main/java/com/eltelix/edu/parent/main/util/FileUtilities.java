/*
 * Answers whether a path names an existing file or directory, using java.io.File only.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;

import java.io.File;

public class FileUtilities {

    /**
     * 本地文件是否存在
     */
    public static boolean exists(Context context, String path) {
        return new File(path).exists();
    }
}
